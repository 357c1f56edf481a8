/*
 * Signs a user in with an account name and password, stores the returned user id and token in
 * private preferences, then registers the id as a JPush alias and fetches sharing and upgrade
 * settings before closing with RESULT_OK. The login click posts a request through RequestHelper;
 * on RetCode 0 it writes the preferences, queues an alias message on mHandler and calls
 * initSharedPreferences, whose success broadcasts, sets the result and finishes. Every request
 * raises the shared ProgressLayoutView reference count and lowers it in onFinish, so the progress
 * display stays while any call is pending. A third-party login path runs through handler message
 * 3, and FinishReceiver closes the screen on a login-finish broadcast.
 */
package com.Valvifen.Siren.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.Models.ThirdPartyLoginInfo;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Set;

public class LoginActivity extends BaseActivity {

    private EditText usernameView;
    private EditText passwordView;
    private ProgressLayoutView progressLayoutView = null;
    private LinearLayout lin_login_back;
    private LinearLayout lin_login_saoyisao;
    private TextView zhuce;

    /**
     * Read from the launching intent's "shop" extra and stays null when that extra is absent; it
     * is handed on unchanged to RegisterActivity.
     */
    private Shop mShop;
    private InputMethodManager imm;
    /**
     * Action that FinishReceiver is registered for; any broadcast carrying it closes this screen.
     */
    private static final String actionNameLogin="com.android.broadcast.finish.login";
    /**
     * Broadcast by initSharedPreferences once a password login and the settings fetch have both
     * succeeded.
     */
    private static final String actionNameRegister="com.android.broadcast.finish.register";

    private FinishReceiver receiver;

    /**
     * Handles only what == 3, sending the ThirdPartyLoginInfo carried in msg.obj to the
     * third-party login endpoint; every other what is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                // 登录
                case 3:
                    final ThirdPartyLoginInfo thirdPartyLoginInfo=(ThirdPartyLoginInfo) msg.obj;
                    progressLayoutView.increaseProgressRef();
                    RequestHelper.thirdPartyLogin(LoginActivity.this, thirdPartyLoginInfo, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                ObjectMapper om = new ObjectMapper();
                                JsonNode jn = om.readTree(response);
                                // findValue searches the whole JSON tree for the first field with
                                // this name; if the reply has no RetCode it returns null, asInt
                                // throws, and the catch below only prints the trace, so the screen
                                // stays open with no toast.
                                int retCode = jn.findValue("RetCode").asInt();

                                if (retCode == 0) {
                                    // Sent with a bare AsyncHttpResponseHandler, so its reply is
                                    // not acted on and login continues at once.
                                    RequestHelper.registerOK(LoginActivity.this, new AsyncHttpResponseHandler());

                                    //登陆成功，将获取的user_id,user_token保存起来，，便于后面需要使用时使用
                                    int userId = jn.findValue("user_id").asInt();
                                    String userToken = jn.findValue("user_token").asText();

                                    SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putInt("user_id", userId);
                                    editor.putString("user_token", userToken);
                                    // Reset to false on each login; in this class only
                                    // mAliasCallback sets it back to true, when JPush reports
                                    // success.
                                    editor.putBoolean("setTagForUserId", false);
                                    editor.commit();
                                    CommUtils.makeToast(LoginActivity.this, "登录成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    // Any non-zero code is passed to CommUtils.makeToast as an int
                                    // rather than as a message string.
                                    CommUtils.makeToast(LoginActivity.this, retCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error,
                                              String content) {
                            CommUtils.makeToast(LoginActivity.this, "网络连接失败");
                        }

                        @Override
                        public void onFinish() {
                            // The library calls onFinish after both onSuccess and onFailure, so
                            // the count taken before the request is always released.
                            progressLayoutView.decreaseProgressRef();
                        }
                    });

                default:
                    break;
            }

        }
    };

    private static final String TAG = "tag";
    /**
     * Message what used to ask mHandler to register a JPush alias; msg.obj must then be the alias
     * string.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Runs JPush alias registration on the main thread, both for the first attempt after login and
     * for the delayed retries queued by mAliasCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtil.i(TAG, "==========enter======MSG_SET_ALIAS="+msg.obj.toString());
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;

                default:
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                // Code 0 is JPush success.
                case 0:
                    logs = "Set tag and alias success";
                    // Turns the flag that login reset to false back to true; setTagForLogin is
                    // written only when CommUtils.isLogin still reports a logged-in user at
                    // callback time.
                    mSharedPreferences.edit().putBoolean("setTagForUserId", true).commit();
                    if(CommUtils.isLogin(LoginActivity.this)){
                        mSharedPreferences.edit().putBoolean("setTagForLogin", true).commit();
                    }
                    LogUtil.i(TAG, logs);
                    break;

                // 6002 is the timeout code handled by retrying.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if(NetWorkUtils.checkNetState(getApplicationContext())){
                        // Queues the same alias again after 1000 * 60 = 60,000 ms, but only if the
                        // network check passes; each further timeout queues another retry, while
                        // with no network nothing is retried and setTagForUserId stays false.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        LogUtil.i(TAG, "No network");
                    }
                    break;

                // Any other code is only logged, with no retry.
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.i(TAG, logs);
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        Bundle bundle=getIntent().getExtras();
        // Extras may be absent when the screen is started without a bundle, so mShop is only set
        // when a "shop" entry exists.
        if(bundle!=null){
            if(bundle.getSerializable("shop")!=null){
                mShop=(Shop)bundle.getSerializable("shop");
            }
        }

        receiver=new FinishReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(receiver,new IntentFilter(actionNameLogin));
        // Kept in a field so onDestroy can hide the keyboard for both fields.
        imm=((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
        // initView must run first, because setEditText attaches listeners to the EditText fields
        // that initView looks up.
        initView();
        setEditText();

    }

    /**
     * 设置输入框焦点改变
     */
    public void setEditText(){
        // Clears the hint while a field has focus and restores it on blur only when the trimmed
        // text is empty, so a field left holding text keeps an empty hint.
        usernameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    usernameView.setHint("");
                }else{
                    if("".equals(usernameView.getText().toString().trim())){
                        usernameView.setHint("请输入帐号");
                    }
                }

            }
        });

        passwordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordView.setHint("");
                }else{
                    if("".equals(passwordView.getText().toString().trim())){
                        passwordView.setHint("请输入密码");
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Closes any soft keyboard still attached to either field's window when the screen is
        // destroyed.
        imm.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);

    }

    private void  initView(){
        progressLayoutView=(ProgressLayoutView)findViewById(R.id.progress_layout);
        usernameView = (EditText)findViewById(R.id.username);
        // The error labels are local finals because the text watchers and the login click listener
        // below capture them.
        final TextView usernameErrorView = (TextView)findViewById(R.id.username_error);

        passwordView = (EditText)findViewById(R.id.password);
        final TextView passwordErrorView = (TextView)findViewById(R.id.password_error);

        lin_login_back=(LinearLayout)findViewById(R.id.lin_login_back);
        lin_login_saoyisao=(LinearLayout)findViewById(R.id.lin_login_saoyisao);
        TextView getpwdView=(TextView) findViewById(R.id.getpwd);
        getpwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, GetPwdOneActivity.class);
                startActivity(intent);
                // Each navigation link finishes this screen after starting the next one, so Back
                // from there does not return here.
                finish();
            }
        });
        // Any edit in either field hides both error labels, so a validation message stays only
        // until the user types again.
        usernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(usernameErrorView.getVisibility() == View.VISIBLE)
                    usernameErrorView.setVisibility(View.GONE);
                if(passwordErrorView.getVisibility() == View.VISIBLE)
                    passwordErrorView.setVisibility(View.GONE);
            }
        });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(usernameErrorView.getVisibility() == View.VISIBLE)
                    usernameErrorView.setVisibility(View.GONE);
                if(passwordErrorView.getVisibility() == View.VISIBLE)
                    passwordErrorView.setVisibility(View.GONE);
            }
        });

        Button loginView = (Button)findViewById(R.id.login);

        LinearLayout layout=(LinearLayout)findViewById(R.id.weibo);

        LinearLayout layout1=(LinearLayout)findViewById(R.id.qzone);

        lin_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lin_login_saoyisao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ScannerQRCodeActivity.class);
                // The scanner is told through the "tag" extra that it was opened from the login
                // screen with the value "register".
                intent.putExtra("tag", "register");
                startActivity(intent);
                finish();
            }
        });

        zhuce=(TextView)findViewById(R.id.zhuce);
        zhuce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                Bundle bundle=new Bundle();
                // mShop may still be null here; it is passed through as is.
                bundle.putSerializable("shop", mShop);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset errors.
            	if(usernameErrorView.getVisibility() == View.VISIBLE)
            		usernameErrorView.setVisibility(View.GONE);
            	if(passwordErrorView.getVisibility() == View.VISIBLE)
            		passwordErrorView.setVisibility(View.GONE);

                // Store values at the time of the login attempt.
                String username = usernameView.getText().toString().trim();
                String password = passwordView.getText().toString().trim();

                // Checks run in order, so with both fields blank only the account error appears;
                // the password error shows only once an account is entered.
                if (username.equals("")) {
                	usernameErrorView.setText("请输入帐号！");
                	usernameErrorView.setVisibility(View.VISIBLE);
                } else if (password.equals("")) {
                	passwordErrorView.setText("请输入密码！");
                	passwordErrorView.setVisibility(View.VISIBLE);
                } else {
                	// Raised before the request and lowered in this handler's onFinish, keeping
                	// the progress display up until the reply arrives.
                	progressLayoutView.increaseProgressRef();
                	RequestHelper.login(LoginActivity.this, username, password,
                			new AsyncHttpResponseHandler() {
                		        @Override
                		        public void onSuccess(String response) {
                		        	try {
                		        		ObjectMapper om = new ObjectMapper();
                		        		JsonNode jn = om.readTree(response);
                		        		int retCode = jn.findValue("RetCode").asInt();
                		            	
                		            	// RetCode 0 is success; 4 and 5 are mapped to inline
                		            	// account and password errors, and any other code goes to
                		            	// a toast.
                		            	if (retCode == 0) {
                                            //登陆成功，将获取的user_id,user_token保存起来，，便于后面需要使用时使用
                                            int userId = jn.findValue("user_id").asInt();
                                            String userToken = jn.findValue("user_token").asText();

                                            SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            editor.putInt("user_id", userId);
                                            // The alias message is queued now but is handled on a
                                            // later pass of the main looper, after this callback
                                            // returns and the editor has been committed.
                                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId+""));
                                            editor.putString("user_token", userToken);
                                            // isRefresh and user_name are stored only by this
                                            // password path, not by the third-party path in
                                            // handler.
                                            editor.putBoolean("isRefresh", true);
                                            editor.putString("user_name", username);
                                            // Reset so the alias step counts as not yet done;
                                            // mAliasCallback sets it true on success.
                                            editor.putBoolean("setTagForUserId", false);
                                            editor.commit();
                                            // Finishing is left to initSharedPreferences, so the
                                            // screen stays open until the settings request
                                            // succeeds; if it fails a toast shows while the saved
                                            // id and token remain stored.
                                            initSharedPreferences();

                		            	} else if (retCode == 4) {
                		            		usernameErrorView.setText("帐号不存在！");
                		                	usernameErrorView.setVisibility(View.VISIBLE);
                                    }else if (retCode == 5) {
                                        passwordErrorView.setText("密码错误！");
                                        passwordErrorView.setVisibility(View.VISIBLE);
                                    }else{
                                        CommUtils.makeToast(LoginActivity.this, retCode);
                                    }
                		        	} catch (Exception e) {
                		        		e.printStackTrace();
                		        	}        	
                		        }
                		        
                		        @Override
                		        public void onFailure(Throwable error, String content) {
                		        	CommUtils.makeToast(LoginActivity.this, "网络连接失败");
                		        }
                		        
                		        @Override
                		        public void onFinish() {
                		        	progressLayoutView.decreaseProgressRef();
                		        }
                		    });
                }
            }
        });




    }

    /**
     * Loads share, invite, collocation, topic and goods links and texts plus upgrade data into
     * static CommDef fields, then broadcasts the login, sets RESULT_OK and closes the screen.
     */
    private void initSharedPreferences() {
        // A second progress reference is taken while the login request's own reference is still
        // held, so the display does not flicker off between the two calls.
        progressLayoutView.increaseProgressRef();

        RequestHelper.getMobileVersion(LoginActivity.this, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();

                    if (retCode == 0) {
                        // Every field is read with findValue; if any one is missing, asText
                        // throws, the catch prints it, and the broadcasts, result and finish below
                        // are skipped.
                        CommDef.SHARE_URL = jn.findValue("share_url").asText();
                        CommDef.SHARE_TEXT = jn.findValue("share_text").asText();

                        CommDef.INVITE_URL = jn.findValue("invite_url").asText();
                        CommDef.INVITE_TEXT = jn.findValue("invite_text").asText();


                        CommDef.COLLOCATION_URL = jn.findValue("collocation_url").asText();
                        CommDef.COLLOCATION_TEXT = jn.findValue("collocation_text").asText();


                        CommDef.TOPIC_URL = jn.findValue("topic_url").asText();
                        CommDef.TOPIC_TEXT = jn.findValue("topic_text").asText();


                        CommDef.GOODS_URL = jn.findValue("goods_url").asText();
                        CommDef.GOODS_TEXT = jn.findValue("goods_text").asText();


                        // version_code is read as an int, the other upgrade fields as text.
                        CommDef.UPGRADE_CDOE=jn.findValue("version_code").asInt();
                        CommDef.UPGRADE_ADDRESS=jn.findValue("url").asText();
                        CommDef.DESCRIPTION=jn.findValue("description").asText();

                        // Both broadcasts go out before finish; the first uses actionNameRegister,
                        // the second a fixed cart action string.
                        sendBroadcast(new Intent(actionNameRegister));
                        sendBroadcast(new Intent("com.siren.siren.add.cart"));
                        CommUtils.makeToast(LoginActivity.this, "登录成功");
                        setResult(RESULT_OK);
                        finish();
                        // finish only schedules destruction, so this static flag on
                        // MineFunctionFragment is still set after it.
                        MineFunctionFragment.again=true;
                    } else {
                        CommUtils.makeToast(LoginActivity.this, retCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(LoginActivity.this, "网络连接失败");
            }

            @Override
            public void onFinish() {
                progressLayoutView.decreaseProgressRef();
            }
        });

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An inner class, so finish() here closes the enclosing LoginActivity.
     */
    public class FinishReceiver extends BroadcastReceiver{

        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // The action is checked again even though the IntentFilter registered in onCreate
                // already limits it to actionNameLogin.
                if(actionNameLogin.equals(intent.getAction())){
                    finish();
                }
            }
        }

    }

}
