/*
 * Runs the sign-up screen: it fills an invite code from a launch extra, a passed-in Shop or a
 * scanned QR result, and asks the server to text a verification code while a 60-second countdown
 * locks the resend label. When the form passes its local checks, it sends the registration
 * request. On success it chains three requests: register, then login() stores the returned user id
 * and token, then initSharedPreferences() loads share and upgrade settings into CommDef. After
 * that it broadcasts the login-finished action and closes. Each request raises the
 * ProgressLayoutView counter when it starts and lowers it when it finishes.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.CountDownTimerCanCancel;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面的Activity
 */

public class RegisterActivity extends BaseActivity {
    /**
     * Shared by every request below, each of which adds one reference when it starts and drops it
     * when it finishes, so nested requests keep the indicator up until the last one ends.
     */
    private ProgressLayoutView progressLayoutView = null;

    private EditText usernameView;

    private EditText passwordView;

    private EditText invitecodeView;

    private EditText yanzm;

    private ImageView img_agree;

    private TextView txtlogin;

    /**
     * Registered in onCreate and unregistered in onDestroy; when it receives actionNameRegister,
     * this screen closes.
     */
    private RegisterFinishReceiver receiver;

    /**
     * When a broadcast with this action arrives, RegisterFinishReceiver finishes the activity.
     */
    private static final String actionNameRegister = "com.android.broadcast.finish.register";
    
    /**
     * Sent at the very end of the register, login and settings chain.
     */
    private static final String actionNameLogin = "com.android.broadcast.finish.login";

    private TextView txtyanzm;

    /**
     * Created in initView with a 60-second span and a 1-second tick; started before the send-code
     * request and cancelled again if that request fails.
     */
    private TimeCount mTimer;

    private LinearLayout lin_saoyisao;

    private LinearLayout lin_saoyisao_back;

    /**
     * Invite code from the launch extra "mbk" or from the scanner result; it starts as "" so
     * setText never gets null.
     */
    private String mbk = "";

    /**
     * Set only when the launch extras carry a non-null "shop" entry; its username takes priority
     * over mbk as the invite code.
     */
    private Shop mShop;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; onCreate always registers the
        // receiver, so this call has a matching registration.
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_new);
        Bundle bundle = getIntent().getExtras();
        // Reads the extra twice, once as a null check and once for the cast, so a missing or null
        // "shop" leaves mShop null.
        if (bundle != null && bundle.getSerializable("shop") != null) {
            mShop = (Shop) bundle.getSerializable("shop");
        }
        // The receiver is registered before the views are built, so a finish broadcast sent while
        // the screen loads still closes it.
        receiver = new RegisterFinishReceiver();
        registerReceiver(receiver, new IntentFilter(actionNameRegister));
        // initView must run first because setEditText attaches listeners to the EditText fields
        // that initView looks up.
        initView();
        setEditText();
    }

    /**
     * Each field clears its hint when it gains focus and restores it on losing focus only if the
     * trimmed text is empty; typing just spaces therefore brings the hint back.
     */
    public void setEditText() {
        usernameView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameView.setHint("");
                } else {
                    if ("".equals(usernameView.getText().toString().trim())) {
                        usernameView.setHint("请输入手机号");
                    }
                }
            }
        });
        passwordView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordView.setHint("");
                } else {
                    if ("".equals(passwordView.getText().toString().trim())) {
                        passwordView.setHint("请输入密码");
                    }
                }
            }
        });
        yanzm.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    yanzm.setHint("");
                } else {
                    if ("".equals(yanzm.getText().toString().trim())) {
                        yanzm.setHint("请输入验证码");
                    }
                }
            }
        });
        invitecodeView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    invitecodeView.setHint("");
                } else {
                    if ("".equals(invitecodeView.getText().toString().trim())) {
                        invitecodeView
                                .setHint("(如无邀请码,请输入本地电话区号)");
                    }
                }
            }
        });
        // Runs after initView has put mbk in the field, so a Shop with a non-empty username
        // replaces the mbk value; with no Shop, mbk stays.
        if (mShop != null && !StringUtil.isEmpty(mShop.getUsername())) {
            invitecodeView.setText(mShop.getUsername());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the scanner launched from lin_saoyisao; resultCode is not
        // checked, so any returned Intent overwrites the invite code, null extra included.
        if (data != null && requestCode == 1) {
            mbk = data.getStringExtra("mbk");
            invitecodeView.setText(mbk);
        }
    }

    private void initView() {
        progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
        // 60 * 1000 = 60000 ms total with a tick every 1000 ms, which drives the "seconds left"
        // label in TimeCount.onTick.
        mTimer = new TimeCount((long) (1000 * 60), 1000);
        // A non-null "mbk" extra replaces the "" default; otherwise the field is filled with an
        // empty string at the setText below.
        if (getIntent() != null && getIntent().getStringExtra("mbk") != null) {
            mbk = getIntent().getStringExtra("mbk");
        }
        usernameView = (EditText) findViewById(R.id.username);
        lin_saoyisao_back = (LinearLayout) findViewById(R.id.lin_saoyisao_back);
        lin_saoyisao = (LinearLayout) findViewById(R.id.lin_saoyisao);
        lin_saoyisao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,
                        ScannerQRCodeActivity.class);
                intent.putExtra("tag", "1");
                startActivityForResult(intent, 1);
            }
        });
        passwordView = (EditText) findViewById(R.id.password);
        yanzm = (EditText) findViewById(R.id.yanzm);
        invitecodeView = (EditText) findViewById(R.id.invitecodeView);
        invitecodeView.setText(mbk);
        txtlogin = (TextView) findViewById(R.id.txtlogin);
        // The link to the login screen is hidden when CommUtils reports a logged-in user.
        if (CommUtils.isLogin(this)) {
            txtlogin.setVisibility(View.GONE);
        } else {
            txtlogin.setVisibility(View.VISIBLE);
        }
        txtlogin.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void OnSingleClick(View v) {
                startActivity(new Intent(RegisterActivity.this,
                        LoginActivity.class));
                // Finishing here means going back from LoginActivity does not return to this form.
                finish();
            }
        });
        txtyanzm = (TextView) findViewById(R.id.txtyanzm);
        txtyanzm.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void OnSingleClick(View v) {
                // The checks run in order: empty number, then the pattern in isPhone, then
                // connectivity; only the first failing check shows a toast, and nothing is sent.
                if ("".equals(usernameView.getText().toString().trim())) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入手机号");
                } else if (!isPhone(usernameView.getText().toString().trim())) {
                    CommUtils.makeToast(RegisterActivity.this,
                            "请输入正确的手机号码");
                } else if (!NetWorkUtils.checkNetState(RegisterActivity.this)) {
                    CommUtils
                            .makeToast(RegisterActivity.this,
                                    getResources().getString(
                                            R.string.open_network));
                } else {
                    // The countdown starts before the server answers, so the label is locked at
                    // once; the failure paths below cancel it and make the label clickable again.
                    mTimer.start();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            RegisterActivity.this);
                    // The dialog can only be closed with its button, not with back or an outside
                    // tap.
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("验证码发送成功");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    builder.create().dismiss();
                                }
                            });

                    // The trimmed number is read again here rather than reused from the checks;
                    // the builder is shared with the callbacks, which change its message before
                    // showing it.
                    RequestHelper.RegSendCode(RegisterActivity.this,
                            usernameView.getText().toString().trim(),
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    LogUtil.i("xx", "response1=" + response);
                                    try {
                                        ObjectMapper om = new ObjectMapper();
                                        JsonNode jn = om.readTree(response);
                                        int state = jn.findValue("state")
                                                .asInt();
                                        // Only state 1 counts as sent; any other value shows the
                                        // failure text and stops the countdown so the user can ask
                                        // again right away.
                                        if (state == 1) {
                                            builder.create().show();
                                        } else {
                                            builder.setMessage("验证码发送失败");
                                            builder.create().show();
                                            mTimer.cancel();
                                            txtyanzm.setText("重新获取");
                                            txtyanzm.setClickable(true);
                                        }
                                    } catch (Exception e) {
                                        // A malformed body, or a missing "state" field (findValue
                                        // returns null), ends up here; it is only printed, so no
                                        // dialog appears and the countdown keeps running.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error,
                                        String content) {
                                    error.printStackTrace();
                                    builder.setMessage("网络连接失败");
                                    LogUtil.i("xx", "error=" + error.toString());
                                    LogUtil.i("xx", "content=" + content);
                                    // The response can arrive after the user has left the screen;
                                    // the dialog is skipped then, but the timer and label are
                                    // still reset.
                                    if (!isFinishing()) {
                                        builder.create().show();
                                    }
                                    mTimer.cancel();
                                    txtyanzm.setText("重新获取");
                                    txtyanzm.setClickable(true);
                                }
                            });
                }
            }
        });
        img_agree = (ImageView) findViewById(R.id.img_agree);
        img_agree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds "0" or "1" and is flipped together with the image; it must be
                // non-null before the first tap because toString is called on it.
                if ("0".equals(img_agree.getTag().toString())) {
                    img_agree.setImageResource(R.drawable.register_select1);
                    img_agree.setTag("1");
                } else {
                    img_agree.setImageResource(R.drawable.register_select0);
                    img_agree.setTag("0");
                }
            }
        });
        lin_saoyisao_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button registerView = (Button) findViewById(R.id.register);
        registerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = usernameView.getText().toString()
                        .trim();
                final String yzm = yanzm.getText().toString().trim();
                final String password = passwordView.getText().toString()
                        .trim();
                final String invitecode = invitecodeView.getText().toString()
                        .trim();
                // The raw tag is sent to the server as the agreement flag; the check below only
                // lets "1" through, since the toggle only ever sets "0" or "1".
                final String is_reading = img_agree.getTag().toString();
                // Validation order decides which single toast appears: agreement, phone number,
                // code, password, then invite code; for example, an unchecked box with an empty
                // number shows only the agreement message.
                if ("0".equals(img_agree.getTag().toString().trim())) {
                    CommUtils.makeToast(RegisterActivity.this, "同意后才能注册");
                } else if ("".equals(username)) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入手机号");
                } else if (!isPhone(username)) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入正确的手机号码");
                } else if ("".equals(yzm)) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入验证码");
                } else if ("".equals(password)) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入密码");
                } else if (password.length() < 6 || password.length() > 16) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入6-16位密码");
                } else if ("".equals(invitecode)) {
                    CommUtils.makeToast(RegisterActivity.this, "请输入邀请码");
                } else {
                    // The literal "3" is passed through as given along with the form values; the
                    // server's reply decides what follows.
                    RequestHelper.Registered(RegisterActivity.this, username,
                            password, invitecode, is_reading, yzm, "3",
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // Paired with decreaseProgressRef in onFinish, so the
                                    // indicator covers the whole registration request.
                                    progressLayoutView.increaseProgressRef();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    Log.i("xx", "response=" + response);
                                    try {
                                        ObjectMapper om = new ObjectMapper();
                                        JsonNode jn = om.readTree(response);
                                        int retCode = jn.findValue("RetCode")
                                                .asInt();
                                        LogUtil.i(
                                                "xx",
                                                "mesage="
                                                        + jn.findValue(
                                                                "message")
                                                                .asText());
                                        // RetCode 0 means the request was processed; whether the
                                        // account was created is decided by "state" equal to the
                                        // text "1".
                                        if (retCode == 0) {
                                            final String str = jn
                                                    .findValue("state")
                                                    .asText();
                                            if ("1".equals(str)) {
                                                CommUtils
                                                        .makeToast(
                                                                RegisterActivity.this,
                                                                "注册成功");
                                                // Registration success goes straight into login with
                                                // the same trimmed credentials, so the user never
                                                // has to sign in by hand.
                                                login(username, password);
                                            } else {
                                                CommUtils
                                                        .makeToast(
                                                                RegisterActivity.this,
                                                                "注册失败");
                                            }
                                        } else {
                                            // For a non-zero RetCode the server's own "message"
                                            // text is shown to the user.
                                            CommUtils
                                                    .makeToast(
                                                            RegisterActivity.this,
                                                            jn.findValue(
                                                                    "message")
                                                                    .asText());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error,
                                        String content) {
                                    CommUtils.makeToast(RegisterActivity.this,
                                            "网络连接失败");
                                }

                                @Override
                                public void onFinish() {
                                    // Runs after both success and failure, balancing the increase
                                    // in onStart.
                                    progressLayoutView.decreaseProgressRef();
                                }
                            });
                }
            }
        });
    }

    /**
     * Logs in with the new credentials; on RetCode 0 it saves the session to the "siren"
     * preferences and moves on to initSharedPreferences().
     */
    public void login(final String username, final String password) {
        // The count is raised here before the request, not in onStart, and lowered in onFinish, so
        // it stays balanced around the call.
        progressLayoutView.increaseProgressRef();
        RequestHelper.login(RegisterActivity.this, username, password,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            SharedPreferences mSharedPreferences = getSharedPreferences(
                                    "siren", MODE_PRIVATE);
                            ObjectMapper om = new ObjectMapper();
                            JsonNode jn = om.readTree(response);
                            int retCode = jn.findValue("RetCode").asInt();
                            // Codes 4 and 5 get fixed messages; any other non-zero code is passed
                            // to the int overload of makeToast.
                            if (retCode == 0) {
                                int userId = jn.findValue("user_id").asInt();
                                String userToken = jn.findValue("user_token")
                                        .asText();
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("user_id", userId);
                                editor.putString("user_token", userToken);
                                // The session values are written in one commit before the next
                                // request starts, so the following call can already use the stored
                                // user_id and user_token.
                                editor.putBoolean("isRefresh", true);
                                editor.putString("user_name", username);
                                editor.putBoolean("setTagForUserId", false);
                                editor.commit();
                                // Only a successful login leads on to the settings request; every
                                // other branch stops the chain while this screen stays open.
                                initSharedPreferences();
                            } else if (retCode == 4) {
                                CommUtils.makeToast(RegisterActivity.this,
                                        "帐号不存在！");
                            } else if (retCode == 5) {
                                CommUtils.makeToast(RegisterActivity.this,
                                        "密码错误！");
                            } else {
                                CommUtils
                                        .makeToast(RegisterActivity.this, retCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        CommUtils.makeToast(RegisterActivity.this, "网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        progressLayoutView.decreaseProgressRef();
                    }
                });
    }

    /**
     * Loads app-wide share texts, links and upgrade data into static CommDef fields, then reports
     * the login, signals other screens and closes this one.
     */
    private void initSharedPreferences() {
        progressLayoutView.increaseProgressRef();
        RequestHelper.getMobileVersion(RegisterActivity.this,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ObjectMapper om = new ObjectMapper();
                            JsonNode jn = om.readTree(response);
                            int retCode = jn.findValue("RetCode").asInt();
                            // All the fields are read in order; if one is missing, findValue
                            // returns null, the catch block prints it, the fields assigned before
                            // it keep their new values, and the screen stays open.
                            if (retCode == 0) {
                                CommDef.SHARE_URL = jn.findValue("share_url")
                                        .asText();
                                CommDef.SHARE_TEXT = jn.findValue("share_text")
                                        .asText();
                                CommDef.INVITE_URL = jn.findValue("invite_url")
                                        .asText();
                                CommDef.INVITE_TEXT = jn.findValue("invite_text")
                                        .asText();
                                CommDef.COLLOCATION_URL = jn.findValue(
                                        "collocation_url").asText();
                                CommDef.COLLOCATION_TEXT = jn.findValue(
                                        "collocation_text").asText();
                                CommDef.TOPIC_URL = jn.findValue("topic_url")
                                        .asText();
                                CommDef.TOPIC_TEXT = jn.findValue("topic_text")
                                        .asText();
                                CommDef.GOODS_URL = jn.findValue("goods_url")
                                        .asText();
                                CommDef.GOODS_TEXT = jn.findValue("goods_text")
                                        .asText();
                                // The upgrade version is read as an int, while all the other
                                // values are read as text.
                                CommDef.UPGRADE_CDOE = jn.findValue(
                                        "version_code").asInt();
                                CommDef.UPGRADE_ADDRESS = jn
                                        .findValue("url").asText();
                                CommDef.DESCRIPTION = jn.findValue(
                                                "description").asText();
                                CommUtils.makeToast(RegisterActivity.this,
                                        "登录成功");
                                // Sets a static flag on MineFunctionFragment before the broadcast
                                // goes out and the activity finishes.
                                MineFunctionFragment.again = true;
                                // Broadcasts the login action, not actionNameRegister, so this
                                // screen's own receiver does not react and finish() below closes
                                // it.
                                sendBroadcast(new Intent(actionNameLogin));
                                RegisterActivity.this.finish();
                            } else {
                                CommUtils
                                        .makeToast(RegisterActivity.this, retCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        CommUtils.makeToast(RegisterActivity.this, "网络连接失败");
                    }

                    @Override
                    public void onFinish() {
                        progressLayoutView.decreaseProgressRef();
                    }
                });
    }

    /**
     * Matches the whole string: exactly 11 digits, a leading 1, and a second digit from 3, 4, 5, 7
     * or 8.
     */
    private boolean isPhone(String phone) {
        // For example, "13812345678" matches; "12812345678" fails on the second digit and
        // "1381234567" fails with only 10 digits.
        String str = "[1][34578]\\d{9}";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Inner class, so it can reach txtyanzm and isFinishing() of the surrounding activity.
     */
    class TimeCount extends CountDownTimerCanCancel {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // If the activity is already finishing when time runs out, the label is left as it is.
            if (!isFinishing()) {
                txtyanzm.setText("重新获取");
                txtyanzm.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (!isFinishing()) {
                txtyanzm.setClickable(false);
                // Integer division floors the remaining time: 59500 ms shows 59, and 999 ms shows
                // 0.
                txtyanzm.setText("剩余" + millisUntilFinished / 1000 + "秒");
            } else {
                // Stops further ticks once the activity is finishing, so the label is no longer
                // updated.
                cancel();
            }
        }
    }

    /**
     * Always closes this screen directly; the back header calls the same method.
     */
    @Override
    public void onBackPressed() {
        RegisterActivity.this.finish();
    }

    /**
     * Inner class, so it can finish the surrounding activity.
     */
    public class RegisterFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only actionNameRegister closes the screen; a null intent or any other action is
            // ignored.
            if (intent != null && actionNameRegister.equals(intent.getAction())) {
                RegisterActivity.this.finish();
            }
        }
    }
}
