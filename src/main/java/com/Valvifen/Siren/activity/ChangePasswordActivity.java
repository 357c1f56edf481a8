/*
 * Lets a signed-in user change their password. Three fields are checked locally, then
 * RequestHelper.changePassword sends the trimmed values with the user_id from the private "siren"
 * SharedPreferences. On RetCode 0 the stored id and token are cleared and the activity logs in
 * again with the new password, using the stored user_name or first fetching it through
 * getUserName. It finishes only when that login succeeds. Each request increments the
 * ProgressLayoutView count before it starts and decrements it in its onFinish, so the indicator
 * stays up while any request, chained ones included, is pending.
 */
package com.Valvifen.Siren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Holds user_id, user_token and user_name and the isRefresh and setTagForUserId flags that the
     * three request flows read and write.
     */
    private SharedPreferences mSharedPreferences;
    private Button mChangePasswordBtn;
    private EditText mOldPasswordView;
    private TextView mOldPasswordErrorView;
    private EditText mNewPasswordView;
    private TextView mNewPasswordErrorView;
    private EditText mConfirmPasswordView;
    private TextView mConfirmPasswordErrorView;
    /**
     * Counting progress indicator; each increaseProgressRef here is matched by a
     * decreaseProgressRef in the same request's onFinish.
     */
    private ProgressLayoutView mProgressLayoutView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        mSharedPreferences = getSharedPreferences("siren", MODE_PRIVATE);
        initView();
        setEditText();
    }

    /**
     * onCreate calls this after initView, and a view holds only one focus listener, so these
     * replace the identical ones set there; each field drops its hint while focused and restores
     * it on blur only if the trimmed text is empty.
     */
    public void setEditText(){
        mOldPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mOldPasswordView.setHint("");
                } else {
                    if ("".equals(mOldPasswordView.getText().toString().trim())) {
                        mOldPasswordView.setHint("请输入旧密码");
                    }
                }
            }
        });
        mNewPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNewPasswordView.setHint("");
                } else {
                    if ("".equals(mNewPasswordView.getText().toString().trim())) {
                        mNewPasswordView.setHint("请输入新密码");
                    }
                }
            }
        });
        mConfirmPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mConfirmPasswordView.setHint("");
                } else {
                    if ("".equals(mConfirmPasswordView.getText().toString().trim())) {
                        mConfirmPasswordView.setHint("请再次输入新密码");
                    }
                }
            }
        });
    }

    /**
     * Binds the views and wires three groups of listeners: focus hints, watchers that hide every
     * error label on any edit, and the submit button that validates and starts the change request.
     */
    private void initView() {
        mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
        ImageView backView = (ImageView) findViewById(R.id.back);
        mOldPasswordView = (EditText) findViewById(R.id.old_pwd);
        mOldPasswordErrorView = (TextView) findViewById(R.id.old_pwd_error);
        mNewPasswordView = (EditText) findViewById(R.id.new_pwd);
        mNewPasswordErrorView = (TextView) findViewById(R.id.new_pwd_error);
        mConfirmPasswordView = (EditText) findViewById(R.id.confirm_pwd);
        mConfirmPasswordErrorView = (TextView) findViewById(R.id.confirm_pwd_error);
        mChangePasswordBtn = (Button) findViewById(R.id.confirm_btn);

        mOldPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mOldPasswordView.setHint("");
                } else {
                    if ("".equals(mOldPasswordView.getText().toString().trim())) {
                        mOldPasswordView.setHint("请输入旧密码");
                    }
                }
            }
        });
        mNewPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNewPasswordView.setHint("");
                } else {
                    if ("".equals(mNewPasswordView.getText().toString().trim())) {
                        mNewPasswordView.setHint("请输入新密码");
                    }
                }
            }
        });
        mConfirmPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mConfirmPasswordView.setHint("");
                } else {
                    if ("".equals(mConfirmPasswordView.getText().toString().trim())) {
                        mConfirmPasswordView.setHint("请再次输入新密码");
                    }
                }
            }
        });

        mOldPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit in any of the three fields hides all three labels, because an error may
                // belong to another field; for example, a mismatch shown under confirm clears when
                // the new password is edited.
                if (mOldPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mOldPasswordErrorView.setVisibility(View.GONE);
                }
                if (mNewPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mNewPasswordErrorView.setVisibility(View.GONE);
                }
                if (mConfirmPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mConfirmPasswordErrorView.setVisibility(View.GONE);
                }
            }
        });
        mNewPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOldPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mOldPasswordErrorView.setVisibility(View.GONE);
                }
                if (mNewPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mNewPasswordErrorView.setVisibility(View.GONE);
                }
                if (mConfirmPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mConfirmPasswordErrorView.setVisibility(View.GONE);
                }
            }
        });
        mConfirmPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOldPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mOldPasswordErrorView.setVisibility(View.GONE);
                }
                if (mNewPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mNewPasswordErrorView.setVisibility(View.GONE);
                }
                if (mConfirmPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mConfirmPasswordErrorView.setVisibility(View.GONE);
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mChangePasswordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing every label first means at most one error is visible after a click,
                // since the checks below stop at the first failure.
                if (mOldPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mOldPasswordErrorView.setVisibility(View.GONE);
                }
                if (mNewPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mNewPasswordErrorView.setVisibility(View.GONE);
                }
                if (mConfirmPasswordErrorView.getVisibility() == View.VISIBLE) {
                    mConfirmPasswordErrorView.setVisibility(View.GONE);
                }
                // The trimmed values are what get sent, so leading or trailing spaces never reach
                // the server.
                final String oldPassword = mOldPasswordView.getText().toString().trim();
                final String newPassword = mNewPasswordView.getText().toString().trim();
                final String confirmPassword = mConfirmPasswordView.getText().toString().trim();

                // Checks run in order: old empty, new empty, confirm empty, then mismatch; only
                // the first failing check shows its label.
                if (oldPassword.equals("")) {
                    mOldPasswordErrorView.setText("请输入密码！");
                    mOldPasswordErrorView.setVisibility(View.VISIBLE);
                } else if (newPassword.equals("")) {
                    mNewPasswordErrorView.setText("请输入密码！");
                    mNewPasswordErrorView.setVisibility(View.VISIBLE);
                } else if (confirmPassword.equals("")) {
                    mConfirmPasswordErrorView.setText("请输入密码！");
                    mConfirmPasswordErrorView.setVisibility(View.VISIBLE);
                } else if (!mNewPasswordView.getText().toString().equals(mConfirmPasswordView.getText().toString())) {
                    mConfirmPasswordErrorView.setVisibility(View.VISIBLE);
                    mConfirmPasswordErrorView.setText("新密码与确认密码不相同");
                } else { // 修改密码
                    // Raised before the request; the matching decrease is in onFinish, which runs
                    // after either success or failure.
                    mProgressLayoutView.increaseProgressRef();
                    // 0 is returned when no user_id is stored, and it is also the value written on
                    // logout below.
                    int userId = mSharedPreferences.getInt("user_id", 0);
                    RequestHelper.changePassword(ChangePasswordActivity.this, userId, oldPassword, newPassword, confirmPassword, new AsyncHttpResponseHandler() {
                        public void onSuccess(String response) {
                            try {
                                ObjectMapper om = new ObjectMapper();
                                JsonNode jn = om.readTree(response);
                                // Jackson's findValue returns null for a missing field, so a reply
                                // without RetCode throws here and lands in the catch, which only
                                // logs it and shows no toast.
                                int retCode = jn.findValue("RetCode").asInt();
                                if (retCode == 0) {
                                    // The old session is cleared before logging in again; if the
                                    // re-login then fails, user_id stays 0 and user_token stays
                                    // empty.
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    editor.putInt("user_id", 0);
                                    editor.putString("user_token", "");
                                    editor.putBoolean("isRefresh", false);
                                    editor.commit();
                                    CommUtils.makeToast(ChangePasswordActivity.this, "修改密码成功,正在登录...");

                                    // 登出后,直接登录
                                    String userName = mSharedPreferences.getString("user_name", "");
                                    // An empty stored name means it is unknown, so getUserName
                                    // fetches it and then calls login itself.
                                    if (!userName.equals("")) {
                                        login(userName, newPassword);
                                    } else {
                                        getUserName();
                                    }
                                } else if (retCode == 5) {
                                    // Code 5 carries its message text in the data field.
                                    CommUtils.makeToast(ChangePasswordActivity.this, jn.findValue("data").asText());
                                } else {
                                    // Any other code is shown by passing the number itself to
                                    // CommUtils.makeToast.
                                    CommUtils.makeToast(ChangePasswordActivity.this, retCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // This handler only shows a toast, so after a network error the stored
                        // session is left as it was.
                        public void onFailure(Throwable error, String content) {
                            CommUtils.makeToast(ChangePasswordActivity.this, "网络连接失败");
                        }

                        public void onFinish() {
                            mProgressLayoutView.decreaseProgressRef();
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs in and, on RetCode 0, stores the returned id and token, sets isRefresh true and
     * setTagForUserId false, and closes the activity; codes 4 and 5 get fixed messages and other
     * codes are shown as numbers.
     */
    public void login(final String username, String password) {
        // When this is called from the change request's onSuccess, the increase happens before
        // that request's onFinish decrease, so the count does not reach zero between the two
        // requests.
        mProgressLayoutView.increaseProgressRef();
        RequestHelper.login(ChangePasswordActivity.this, username, password, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn
                            .findValue("RetCode").asInt();
                    if (retCode == 0) {
                        int userId = jn.findValue("user_id").asInt();
                        String userToken = jn.findValue("user_token").asText();

                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("user_id", userId);
                        editor.putString("user_token", userToken);
                        editor.putBoolean("isRefresh", true);
                        editor.putBoolean("setTagForUserId", false);
                        editor.commit();

                        CommUtils.makeToast(ChangePasswordActivity.this, "登录成功");
                        // finish is called only here, so after any failed login the user stays on
                        // this screen, already logged out.
                        finish();
                    } else if (retCode == 4) {
                        CommUtils.makeToast(ChangePasswordActivity.this, "帐号不存在！");
                    } else if (retCode == 5) {
                        CommUtils.makeToast(ChangePasswordActivity.this, "密码错误！");
                    } else {
                        CommUtils.makeToast(ChangePasswordActivity.this, retCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(ChangePasswordActivity.this, "网络连接失败");
            }

            public void onFinish() {
                mProgressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * Asks the server for the current name and, on RetCode 0, stores it as user_name so later
     * changes skip this call, then chains into login.
     */
    public void getUserName(){
        mProgressLayoutView.increaseProgressRef();
        RequestHelper.getUserName(ChangePasswordActivity.this, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn
                            .findValue("RetCode").asInt();
                    if (retCode == 0) {
                        // The name comes back in the data field of the reply.
                        String userName = jn.findValue("data").asText();
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("user_name", userName);
                        editor.commit();
                        // This path uses the field's trimmed text, the same as the trimmed
                        // newPassword used when the name was already stored.
                        login(userName,mNewPasswordView.getText().toString().trim());
                    } else {
                        CommUtils.makeToast(ChangePasswordActivity.this, retCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(ChangePasswordActivity.this, "网络连接失败");
            }

            public void onFinish() {
                mProgressLayoutView.decreaseProgressRef();
            }
        });

    }

}
