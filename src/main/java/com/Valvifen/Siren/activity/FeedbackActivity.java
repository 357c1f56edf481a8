/*
 * Trims the typed feedback and, if anything is left, posts it through RequestHelper.sendFeedback.
 * The JSON reply's RetCode decides whether the screen closes. The progress overlay is raised
 * before the request and lowered in the handler's onFinish, so each send adds one reference and
 * removes it again.
 */
package com.Valvifen.Siren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 意见反馈: sends the typed text to the shop (sendFeedback) for the logged-in user and closes
 * once the shop has taken it. Started by MoreActivity and MainActivity.
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mContentView;
	private ProgressLayoutView mProgressLayoutView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initView();
	}

	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		mContentView = (EditText) findViewById(R.id.feedback_content);
		ImageView backView = (ImageView) findViewById(R.id.back);
		Button sendView = (Button) findViewById(R.id.send);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mContentView.getText().toString().trim();
				// Trimming comes first, so text made only of spaces counts as empty and gets a
				// toast instead of a request.
				if ("".equals(content)) {
					CommUtils.makeToast(FeedbackActivity.this, "请输入反馈内容");
				} else {
					sendFeedback(content);
				}
			}
		});
	}

	private void sendFeedback(String content) {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.sendFeedback(this, content, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole reply for the first "RetCode" field and returns
					// null when there is none; the asInt call on that null throws, and the catch
					// below handles it.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						CommUtils.makeToast(FeedbackActivity.this, "感谢您的反馈");
						// The result is set before finish so that the calling screen receives
						// RESULT_OK.
						setResult(RESULT_OK);
						finish();
					} else {
						// A non-zero code goes to the int form of makeToast, and the screen stays
						// open with the text kept so the user can send again.
						CommUtils.makeToast(FeedbackActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that is not JSON or has no RetCode ends here.
					CommUtils.makeToast(FeedbackActivity.this, "反馈发送失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(FeedbackActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}
}
