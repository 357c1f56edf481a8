/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and types
 * it, and the server checks it before GetPwdTwoActivity opens with the same number. The code link
 * checks network and phone, starts a 60-second TimeCount and calls RequestHelper.resetPwd1; a
 * failed or rejected request cancels the timer and re-enables the link. The next button validates
 * both fields, raises the progress overlay's ref count and calls RequestHelper.resetPwd2, whose
 * onFinish lowers it again. While running, TimeCount controls the link's text and clickability.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.CountDownTimerCanCancel;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 修改密码
 */
public class GetPwdOneActivity extends BaseActivity {

	private EditText edtphone, edtcode;
	private TextView code;
	private TimeCount mTimer;
	private Button step1next;
	private LinearLayout lin_getpwd_one_back;
	//刷新 loading页面
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Prefilled into the phone field; stays "" when no "mobile" extra is passed.
	 */
	private String mobile = "";
	/**
	 * 修改密码（第一步）
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd_one_activity);
		findView();
		setEditText();
	}
	
	/**
	 * 输入框选择监听
	 */
	public void setEditText() {
		// Each field clears its hint on focus and restores it on blur only when it is left blank
		// after trimming.
		edtphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText localEditText = (EditText) v;
					localEditText.setHint("");
				} else {
					if ("".equals(edtphone.getText().toString().trim()))
						edtphone.setHint("请输入手机号");
				}
			}
		});
		edtcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText localEditText = (EditText) v;
					localEditText.setHint("");
				} else {
					if ("".equals(edtcode.getText().toString().trim()))
						edtcode.setHint("请输入验证码");
				}
			}
		});
	}

	private void findView() {
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		lin_getpwd_one_back = (LinearLayout) findViewById(R.id.lin_getpwd_one_back);
		// 60 000 ms in total with a tick every 1 000 ms; this single timer is restarted by each
		// code request.
		mTimer = new TimeCount(60000, 1000);
		edtphone = (EditText) findViewById(R.id.username);
		edtcode = (EditText) findViewById(R.id.yanzm);
		code = (TextView) findViewById(R.id.txtyanzm);
		step1next = (Button) findViewById(R.id.step1next);
		try{
			// With no extra, getStringExtra yields null and toString throws; the empty catch
			// leaves mobile as "".
			mobile = getIntent().getStringExtra("mobile").toString().trim();
		}catch(Exception e){
			
		}
		edtphone.setText(mobile);
		lin_getpwd_one_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断网络
				if (!NetWorkUtils.checkNetState(GetPwdOneActivity.this)) {
					CommUtils.makeToast(GetPwdOneActivity.this, getResources()
							.getString(R.string.open_network));
					return;
				}
				// 验证手机号
				final String phone = edtphone.getText().toString().trim();
				if (!validatePhone(phone))
					return;
				// 发送验证码
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						GetPwdOneActivity.this);
				builder.setCancelable(false);
				builder.setTitle("提示");
				builder.setMessage("验证码发送成功");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								builder.create().dismiss();
							}
						});
				// The timer starts before the response arrives, so onTick disables the link while
				// the request is in flight.
				mTimer.start();
				RequestHelper.resetPwd1(GetPwdOneActivity.this, phone,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(content);
									// findValue returns the first "state" anywhere in the JSON
									// tree, and 1 means sent; a missing field or unparsable body
									// throws inside the try, is only logged, and leaves the timer
									// running.
									int state = jn.findValue("state").asInt();
									if (state == 1) {
										builder.create().show();
									} else {
										// The shared builder's message is overwritten before
										// showing, so one builder serves the success, failure and
										// network-error dialogs.
										builder.setMessage("验证码发送失败");
										builder.create().show();
										mTimer.cancel();
										code.setText("重新获取");
										code.setClickable(true);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								error.printStackTrace();
								builder.setMessage("网络连接失败");
								// Skips the dialog once the activity is finishing; the timer is
								// still cancelled and the link re-enabled.
								if (!isFinishing()) {
									builder.create().show();
								}
								mTimer.cancel();
								code.setText("重新获取");
								code.setClickable(true);
							}
						});
			}
		});

		step1next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断网络
				if (!NetWorkUtils.checkNetState(GetPwdOneActivity.this)) {
					CommUtils.makeToast(GetPwdOneActivity.this, getResources()
							.getString(R.string.open_network));
					return;
				}
				// 验证
				final String phone = edtphone.getText().toString().trim();
				String pwdone = edtcode.getText().toString().trim();
				if (!validatePhone(phone))
					return ;
				if ("".equals(pwdone)) {
					CommUtils.makeToast(GetPwdOneActivity.this, "请输入验证码");
					return ;
				}
				// 校验成功后跳转到GetPwdTwoActivity
				progressLayoutView.increaseProgressRef();
				RequestHelper.resetPwd2(GetPwdOneActivity.this, pwdone, phone,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(content);
									int retCode = jn.findValue("RetCode")
											.asInt();
									// RetCode 0 means the call went through and state gives the
									// verdict: 1 opens the next step, while 0, 2, -1 and 3 each
									// only show a toast and keep this screen; any other state
									// shows nothing.
									if (retCode == 0) {
										int state = jn.findValue("state")
												.asInt();
										if (state == 1) {
											Intent intent = new Intent(
													GetPwdOneActivity.this,
													GetPwdTwoActivity.class);
											// Forwards the trimmed, validated phone, and finishing
											// this screen removes it from the back stack.
											intent.putExtra("mobile", phone);
											startActivity(intent);
											GetPwdOneActivity.this.finish();
										} else if (state == 0) {
											CommUtils.makeToast(
													GetPwdOneActivity.this,
													"验证码不正确");
										} else if (state == 2) {
											CommUtils.makeToast(
													GetPwdOneActivity.this,
													"验证码已过期");
										} else if (state == -1) {
											CommUtils.makeToast(
													GetPwdOneActivity.this,
													"验证码无");
										} else if (state == 3) {
											CommUtils.makeToast(
													GetPwdOneActivity.this,
													"缓存服务器连接失败");
										}
									} else {
										// Any other RetCode is shown by passing the number itself
										// to makeToast.
										CommUtils.makeToast(
												GetPwdOneActivity.this, retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								CommUtils
										.makeToast(GetPwdOneActivity.this, "网络连接失败");
							}
							@Override
							public void onFinish() {
								progressLayoutView.decreaseProgressRef();
							}
						});
			}
		});
	}

	/**
	 * 验证手机号
	 */
	private boolean validatePhone(String phone) {
		// Empty input and a bad format get separate toasts; isMobileNO decides the format.
		if ("".equals(phone)) {
			CommUtils.makeToast(GetPwdOneActivity.this, "请输入手机号码");
			return false;
		}
		if (!CommUtils.isMobileNO(phone)) {
			CommUtils.makeToast(GetPwdOneActivity.this, "手机号格式有误");
			return false;
		}
		return true;
	}

	/**
	 * 从手机后退
	 */
	@Override
	public void onBackPressed() {
		// Finishes the activity directly instead of calling the default back handling.
		finish();
	}

	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimerCanCancel {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The timer can outlive the screen, so view updates are skipped once the activity is
			// finishing.
			if(!isFinishing()){
				code.setText("重新获取");
				code.setClickable(true);
			}
			
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if(!isFinishing()){
				code.setClickable(false);
				// Integer division truncates, e.g. 59 400 ms left shows 59 seconds.
				code.setText("剩余" + millisUntilFinished / 1000 + "秒");
			}else{
				// Stops further ticks once the activity is finishing, so no later callback touches
				// the views.
				cancel();
			}
			
			
		}
	}
}
