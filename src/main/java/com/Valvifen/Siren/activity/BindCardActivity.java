/*
 * Binds a card to the account through the server, either by number alone through bindYouhuicard or
 * by number and password through bindGiftcard. Two tab images switch between the modes, and the
 * visibility of the password field is the only record of which mode is active: the bind button
 * reads it to choose the request. Both requests share one response handler, which closes the
 * screen with RESULT_OK when RetCode is 0.
 */
package com.Valvifen.Siren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class BindCardActivity extends BaseActivity {
	private ImageView iv_bind_coupon = null;
	private ImageView iv_bind_gif = null;
	private EditText cardnumView = null;
	private EditText cardpasswordView = null;
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Mode requested by the caller through the from extra. Only the value youhuicard opens on the
	 * number-only tab; any other value, or a missing one, opens with the password field shown.
	 */
	private String mFrom = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_card_activity);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		mFrom = getIntent().getExtras().getString("from");
		initView();
	}

	private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.back);
		iv_bind_coupon = (ImageView) findViewById(R.id.iv_bind_coupon);
		iv_bind_gif = (ImageView) findViewById(R.id.iv_bind_gif);
		cardnumView = (EditText) findViewById(R.id.cardnum);
		cardpasswordView = (EditText) findViewById(R.id.cardpassword);
		ImageView bindView = (ImageView) findViewById(R.id.bind);
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		if (mFrom != null && mFrom.equals("youhuicard")) {
			resetTab();
			iv_bind_coupon.setImageResource(R.drawable.bind_coupon_selected);
			iv_bind_gif.setImageResource(R.drawable.bind_gif_select);
		}else {
			resetTab();
			iv_bind_coupon.setImageResource(R.drawable.bind_coupon_select);
			iv_bind_gif.setImageResource(R.drawable.bind_gif_selected);
			cardpasswordView.setVisibility(View.VISIBLE);
		}
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		iv_bind_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resetTab clears both inputs and hides the password field, so switching tabs
				// discards anything typed; the gift tab then shows the password field again.
				resetTab();
				iv_bind_coupon
						.setImageResource(R.drawable.bind_coupon_selected);
				iv_bind_gif.setImageResource(R.drawable.bind_gif_select);
			}
		});

		iv_bind_gif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTab();
				iv_bind_coupon
						.setImageResource(R.drawable.bind_coupon_select);
				iv_bind_gif.setImageResource(R.drawable.bind_gif_selected);
                cardpasswordView.setVisibility(View.VISIBLE);
			}
		});
		
		// Built once and shared by both bind requests; its onFinish lowers the progress count that
		// is raised just before either request is sent.
		final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						CommUtils.makeToast(BindCardActivity.this, "绑定成功");
						BindCardActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						CommUtils.makeToast(BindCardActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(BindCardActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}

		};
		
		bindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Password visibility decides the request type: when it is visible, the number and
				// password go to bindGiftcard; when it is hidden, the number alone goes to
				// bindYouhuicard. Each path first rejects blank input with a toast.
				if (cardpasswordView.getVisibility() == View.VISIBLE) {
					String cardnum = cardnumView.getText().toString().trim();
					String cardpassword = cardpasswordView.getText().toString().trim();
					// Inputs are trimmed first, so a value made only of spaces counts as empty and
					// no request is made.
					if (cardnum.equals("")) {
						CommUtils.makeToast(BindCardActivity.this, "卡号不能为空");
					} else if (cardpassword.equals("")) {
						CommUtils.makeToast(BindCardActivity.this, "密码不能为空");
					} else {
						progressLayoutView.increaseProgressRef();
						RequestHelper.bindGiftcard(BindCardActivity.this, cardnum,cardpassword,handler);
					}
				} else {
					String cardnum = cardnumView.getText().toString().trim();
					if (cardnum.equals("")) {
						CommUtils.makeToast(BindCardActivity.this, "卡号不能为空");
					} else {
						progressLayoutView.increaseProgressRef();
						RequestHelper.bindYouhuicard(BindCardActivity.this, cardnum, handler);
					}
				}

				
			}
		});
	}

	private void resetTab() {
		cardnumView.setText("");
		cardpasswordView.setVisibility(View.GONE);
		cardpasswordView.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
