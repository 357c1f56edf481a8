/*
 * Shows a gift product passed in through the launching intent, lets the user edit a blessing
 * message of at most 50 characters and copy the product's code, then asks the server for a share
 * link and opens a share popup with it. onCreate fills every view from the product, so the product
 * must arrive in the extras. A send click runs getShareLink, which checks the message and sends
 * the order number and message; a success with a non-empty link passes it to shares. The progress
 * view is raised when the request starts and lowered when it finishes, and confirming the popup
 * closes the activity.
 */
package com.Valvifen.Siren.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.share.SharePopWindow;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnDoubleClickListener;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 类描述：赠送螃蟹页面
 */
public class PresentCrabActivity extends BaseActivity{

	private ImageView tvPresentBack ;
	private TextView  tvPresentCode ;
	private ProgressLayoutView mProgressLayoutView = null ;
	private TextView tvTitle ;
	private TextView tvContent ;
	private EditText etPresentTalk ;
	private TextView tvSentPresent ;
	private ClipboardManager mClipboard;
	/**
	 * Read from the extras in onCreate; the views, the clipboard text, the request's order number
	 * and the popup image all come from it.
	 */
	private Productids mProduct ;
	private ScrollView mScrollView ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_crab);

		// Gets a handle to the clipboard service.
		mClipboard = (ClipboardManager)

		getSystemService(Context.CLIPBOARD_SERVICE);

		Bundle bundle = getIntent().getExtras() ;
		if (bundle != null) {
			// The product is stored as a Serializable under the key defined by
			// OrderDetailActivity.
			mProduct = (Productids) bundle.getSerializable(OrderDetailActivity.PRODUCT);

		}

		mProgressLayoutView  		= (ProgressLayoutView) findViewById(R.id.progress_layout);
		tvPresentBack 				= (ImageView) findViewById(R.id.presentBack);
		tvPresentCode 				= (TextView) findViewById(R.id.presentCode);
		tvTitle 					= (TextView) findViewById(R.id.tvTitle);
		tvContent 					= (TextView) findViewById(R.id.tvContent);
		etPresentTalk 				= (EditText) findViewById(R.id.etPresentTalk) ;
		tvSentPresent 				= (TextView) findViewById(R.id.tvSentPresent) ;
		mScrollView 				= (ScrollView) findViewById(R.id.scrollview) ;

		// Each text view falls back to an empty string when its product value is empty, so no
		// stale layout text is left showing.
		if (StringUtil.isEmpty(mProduct.getTitle())) {
			tvTitle.setText("");
		} else {
			tvTitle.setText(mProduct.getTitle());
		}
		// The spec line needs both color and size; with color "Red" and size "L" it reads as the
		// label followed by "Red、L", and if either is empty it is blank.
		if (StringUtil.isEmpty(mProduct.getColorname()) || StringUtil.isEmpty(mProduct.getSize())) {
			tvContent.setText("");
		} else {
			tvContent.setText("规格： "+mProduct.getColorname()+"、"+mProduct.getSize());
		}
		if (StringUtil.isEmpty(mProduct.getYh_code())) {
			tvPresentCode.setText("");
		} else {
			tvPresentCode.setText(mProduct.getYh_code());
		}
		if (StringUtil.isEmpty(mProduct.getPresentTalk())) {
			etPresentTalk.setText("");
		} else {
			etPresentTalk.setText(mProduct.getPresentTalk());
		}


		etPresentTalk.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A paste that makes the text 60 characters long keeps only the first 50. The
				// setText call fires this watcher again, but the new length is 50, so it does not
				// loop. The cursor is then moved to the end.
				if (s.length() > 50) {
					CommUtils.makeToast(PresentCrabActivity.this,"最多输入50个字符");
					etPresentTalk.setText(s.subSequence(0, 50));
					etPresentTalk.setSelection(etPresentTalk.length());
					etPresentTalk.setSelected(true);
				}
			}
		});



		tvSentPresent.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				// Guards the share request, which reads the order number and image from the
				// product.
				if (mProduct == null) {
					CommUtils.makeToast(PresentCrabActivity.this,"未获取到分享的参数!");
					return;
				}

				getShareLink();
			}
		});

		tvPresentBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				PresentCrabActivity.this.finish();
			}
		});

		// A long press and a double tap both put the code on the clipboard with the same text and
		// toast.
		tvPresentCode.setOnClickListener(new OnDoubleClickListener(){

			@Override
			public boolean onLongClick(View v) {

				ClipData clip = ClipData.newPlainText(mProduct.getYh_code(), mProduct.getYh_code());
				mClipboard.setPrimaryClip(clip);

				CommUtils.makeToast(PresentCrabActivity.this,"已复制");
				// Returning false reports the long press as not consumed.
				return false;
			}

			@Override
			public void OnDoubleClick(View v) {

				ClipData clip = ClipData.newPlainText(mProduct.getYh_code(), mProduct.getYh_code());
				mClipboard.setPrimaryClip(clip);

				CommUtils.makeToast(PresentCrabActivity.this,"已复制");
			}
		});


		// Posting defers the scroll until after the current layout pass, so the page opens at the
		// top even when the prefilled message has moved focus down.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
				mScrollView.scrollTo(0, 0);
			}
		});

	}

	/**
	 * 获取分享链接
	 */
	private void getShareLink() {

		final String content = etPresentTalk.getText().toString();
		// This repeats the watcher's 50-character limit here. An empty message is rejected before
		// any request is made.
		if (content.length() > 50){
			CommUtils.makeToast(PresentCrabActivity.this, "最多输入50个字符");
			return;
		}
		if (content.length() == 0) {
			CommUtils.makeToast(PresentCrabActivity.this, "您忘记写祝福语了!");
			return;
		}

		// Sends the product's order number together with the message.
		RequestHelper.getShareLink(PresentCrabActivity.this, mProduct.getOrdernum_c(), content, new AsyncHttpResponseHandler() {


			@Override
			public void onStart() {
				// Paired with the decrease in onFinish, so the progress count stays balanced on
				// both success and failure.
				mProgressLayoutView.increaseProgressRef();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("tag", "response="+response);
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);

					// findValue searches the whole tree, not only the top level. A missing RetCode
					// is thrown inside the try and reported with a toast; a refusal carries no data,
					// which reads as an empty link, so its message is shown.
					int retCode = jn.findValue("RetCode").asInt();
					// path returns a missing node whose text is empty, so an absent data field
					// gives an empty link and the error toast rather than an exception.
					String shareLink = jn.path("data").asText();
					LogUtil.i("tag", "shareLink="+shareLink);

					if (retCode == 0) {
						if (StringUtil.isEmpty(shareLink)) {
							CommUtils.makeToast(PresentCrabActivity.this,"服务器分享的链接有问题!");
						}else{
							shares(shareLink);
						}
					}else{
						// For any non-zero code the server's own message is shown.
						CommUtils.makeToast(PresentCrabActivity.this,jn.findValue("message").asText());
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommUtils.makeToast(PresentCrabActivity.this,"服务器分享的链接有问题!");
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(PresentCrabActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}

	/**
	 * 分享弹出框
	 */
	private void shares(String shareLink) {

		// The share popup is anchored below this view.
		View parent = (View)findViewById(R.id.iv_down_image);

		String content = etPresentTalk.getText().toString();
		// The popup gets a fixed title, the typed message, the link and the product image;
		// confirming it finishes this activity.
		SharePopWindow	shareWindow = new SharePopWindow(this, true, new SharePopWindow.OnItemClickListener() {
			@Override
			public void onClickOKPop() {
				PresentCrabActivity.this.finish();
			}
		}, "我给你寄出了一份蟹礼", content, shareLink, mProduct.getImage());
		shareWindow.showAsDropDown(parent);

	}

}
