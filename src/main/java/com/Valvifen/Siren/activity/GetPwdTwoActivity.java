/*
 * Sets a new password for the mobile number passed in the launching intent, then signs in again
 * with that number and password. findView must run before setEditText, because the focus listeners
 * use the EditText fields that findView assigns. The reset request and the later login request
 * both raise the ProgressLayoutView reference count before they start and lower it in onFinish.
 * Both requests also write the session into the "siren" preferences. Back, whether from the key or
 * the back layout, reopens GetPwdOneActivity with the number instead of simply closing.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 重置密码页面
 */
public class GetPwdTwoActivity extends BaseActivity {
	/**
	 * Read once in findView from the "mobile" extra, trimmed, and reused for the reset call, the
	 * follow-up login and back navigation.
	 */
	private String mobile;
	/**
	 * Preferences file "siren" holds the session (user_id, user_token) and the flags HomeActivity
	 * reads to decide whether to set the push alias again.
	 */
	private SharedPreferences mSharedPreferences;
	
	private EditText password, password_again;
	private Button step2next;
	private LinearLayout lin_getpwd_two_back;
	private ProgressLayoutView mProgressLayoutView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd_two_activity);
		mSharedPreferences=getSharedPreferences("siren", Context.MODE_PRIVATE);
		findView();
		setEditText();
	}
	
	/**
	 * Clears each hint when its field gains focus and restores it on blur only when the trimmed
	 * text is empty, so a typed value never sits under a hint.
	 */
	public void setEditText () {
		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password.setHint("");
				} else {
					if ("".equals(password.getText().toString().trim())) {
						password.setHint("请输入密码");						
					}
				}
			}
		});
		
		password_again.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_again.setHint("");
				} else {
					if ("".equals(password_again.getText().toString().trim())) {
						password_again.setHint("请再次输入密码");						
					}
				}
			}
		});
	}

	private void findView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile").toString().trim();
		
		lin_getpwd_two_back = (LinearLayout)findViewById(R.id.lin_getpwd_two_back);
		password = (EditText)findViewById(R.id.password);
		password_again = (EditText)findViewById(R.id.password_again);
		step2next = (Button)findViewById(R.id.step2next);
		
		lin_getpwd_two_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		step2next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so leading or trailing spaces are never part of the
				// password that is sent.
				final String pwd1 = password.getText().toString().trim();
				final String pwd2 = password_again.getText().toString().trim();
				
				// Checks run in order and at most one toast is shown; for example "abc" and "abd"
				// pass both empty checks and stop at the mismatch branch.
				if ("".equals(pwd1)) {
					CommUtils.makeToast(GetPwdTwoActivity.this, "请输入新密码");
				} else if ("".equals(pwd2)) {
					CommUtils.makeToast(GetPwdTwoActivity.this, "请再次输入新密码");
				} else if (!pwd1.equals(pwd2)) {
					CommUtils.makeToast(GetPwdTwoActivity.this, "密码不一致");
				}else {
					// Raised before the request and lowered in onFinish, which runs after either
					// onSuccess or onFailure, so the count stays balanced.
					mProgressLayoutView.increaseProgressRef();
					RequestHelper.resetPwd3(GetPwdTwoActivity.this, mobile, pwd1, pwd2, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								// RetCode 0 only means the server took the request; "state" then
								// decides: 1 is success, 2 shows the server's "message", and
								// anything else shows a generic failure. A missing field throws
								// inside the try, and the exception is only printed.
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									int state = jn.findValue("state").asInt();
									if (state == 1) {
										CommUtils.makeToast(GetPwdTwoActivity.this, "修改密码成功,正在登录...");
										
										// Clears the stored session before signing in again:
										// user_id 0, an empty token, and setTagForUserId false, so
										// HomeActivity will register the push alias again on its
										// next create. commit writes synchronously.
										SharedPreferences.Editor editor =mSharedPreferences.edit();
										editor.putInt("user_id", 0);
										editor.putString("user_token", "");
										editor.putBoolean("isRefresh", false);
										editor.putBoolean("setTagForUserId", false);
										editor.commit();
										
										// pwd2 equals pwd1 at this point, because of the check
										// above.
										login(mobile, pwd2);
									}else if (state == 2) {
										CommUtils.makeToast(GetPwdTwoActivity.this, jn.path("message").asText().toString().trim());
									}else {
										CommUtils.makeToast(GetPwdTwoActivity.this, "重置密码失败");
									}
								}else {
									// The numeric code itself is passed to the toast helper.
									CommUtils.makeToast(GetPwdTwoActivity.this, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(GetPwdTwoActivity.this, "网络连接失败");
						}
						@Override
						public void onFinish() {
							mProgressLayoutView.decreaseProgressRef();
						}
					});
				}
			}
		});
	}
	
	/**
	 * On RetCode 0, stores the new user_id and token, sets isRefresh true and closes this screen.
	 * RetCodes 4 and 5 get specific messages, and any other code is shown as a number.
	 */
	public void login(String username,String password){
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.login(this,username, password, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if(retCode == 0) {
						int userId = jn.findValue("user_id").asInt();
						String userToken = jn.findValue("user_token").asText();
				    	SharedPreferences.Editor editor =mSharedPreferences.edit();
						editor.putInt("user_id",userId);
						editor.putString("user_token",userToken);
						editor.putBoolean("isRefresh", true);
						editor.commit();
						
						CommUtils.makeToast(GetPwdTwoActivity.this, "登录成功");
						finish();
					} else if(retCode == 4) {
						CommUtils.makeToast(GetPwdTwoActivity.this, "帐号不存在！");
					} else if(retCode == 5) {
						CommUtils.makeToast(GetPwdTwoActivity.this, "密码错误！");
					} else {
						CommUtils.makeToast(GetPwdTwoActivity.this, retCode);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(GetPwdTwoActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Sends the number back so the first step can show it again, then closes this screen.
		Intent intent = new Intent(GetPwdTwoActivity.this, GetPwdOneActivity.class);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		finish();
	}
}
