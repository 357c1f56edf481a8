/*
 * Starts the app. On API 23 and later it first makes sure storage and location permissions are
 * granted. init then reads the guide flag, fetches server config into CommDef, migrates stored
 * preferences once per version code, and schedules a delayed jump through mHandler. The jump goes
 * to MainActivity when the flag is 3 and to GuideActivity otherwise, and forwards the intent's
 * extras. A first denial shows a retry dialog, a second denial finishes the activity, and pressing
 * back cancels the pending jump.
 */
package com.Valvifen.Siren.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.GuidePageData;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class SplashActivity extends BaseActivity {

	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private final static int REQUEST_CODE =1;
	/**
	 * 1500 ms normally, cut to 500 ms in init when the previous launch was at most 60 seconds ago.
	 */
	private long SPLASH_DELAY_MILLIS = 1500;
	/**
	 * Launch time in whole seconds, read from and written back to the "lastTime" preference.
	 */
	private static long mLastTime = 0;
	private Bundle mBundle;
	/**
	 * Guide flag from GuidePageData; 3 means going straight to the main page.
	 */
	private int flag = 3;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GO_HOME:
					goHome();
					break;
				case GO_GUIDE:
					goGuide();
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 跳转到主页面
	 */
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		if (null != mBundle){
			intent.putExtras(mBundle);
		}
		startActivity(intent);
		SplashActivity.this.finish();
	}

	/**
	 * 跳转到引导页
	 */
	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		if (null != mBundle){
			intent.putExtras(mBundle);
		}
		startActivity(intent);
		SplashActivity.this.finish();
	}
	/**
	 * Counts permission requests made; back() uses it to allow one retry.
	 */
	private int mRequestPermissionCount = 0;
	public boolean requestPermission()
	{
		// If any of the four permissions is missing, all four are requested and false is returned;
		// the outcome arrives later in onRequestPermissionsResult.
		if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				||checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				||checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				||checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				) {
			requestSDCardPermission();
			return false;
		}
		return true;
	}

	private void requestSDCardPermission() {
		mRequestPermissionCount++;

		requestPermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}

				, REQUEST_CODE);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_CODE)
		{
			boolean isGrant = true;
			// Every result must be granted. An empty grantResults leaves isGrant true and proceeds
			// to init.
			for(int g=0; g<grantResults.length; g++)
			{
				if(grantResults[g] !=PackageManager.PERMISSION_GRANTED)
				{
					isGrant = false;
					break;
				}
			}

			if(isGrant)
			{
				init();
			}
			else
			{
				back();
			}

			return;
		}
	}

	void back(){
		// Once the retry request has been made, a further denial closes the splash instead of
		// showing the dialog again.
		if(mRequestPermissionCount>1){
			SplashActivity.this.finish();
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage("亲,要给与访问 SDCARD的权限哦" );
		// The dialog cannot be cancelled, so OK is the only way out; it re-checks and either
		// continues to init or makes the second request.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (requestPermission()) {
					init();
				}

			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		// Runtime permission checks exist only from API 23, so older versions go straight to init.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
		{
			boolean granted = requestPermission();
			if(granted)
			{
				init();
			}
		}
		else
		{
			init();
		}
	}

	private void init(){
		// Saved so goHome or goGuide can forward the extras to the next screen.
		mBundle = getIntent().getExtras();
		GuidePageData.getThis().init(this);
		flag = GuidePageData.getThis().getflag();
		initSharedPreferences();
		long curTime = System.currentTimeMillis() / 1000;
		mLastTime = mSharedPreferences.getLong("lastTime", 0);
		// Example: a last launch at 1000 s with now at 1030 s gives 30 ≤ 60, so the delay becomes
		// 500 ms; a first launch reads 0 and keeps 1500 ms.
		if (curTime - mLastTime <= 60){
			SPLASH_DELAY_MILLIS = 500;
		}
		mLastTime = curTime;
		mSharedPreferences.edit().putLong("lastTime", mLastTime).commit();
		guide();
	}

	/**
	 * 根据引导标记延时跳转到主页面或引导页
	 */
	private void guide() {
		// The jump goes through mHandler with a delay so that onKeyDown can still cancel it.
		if (3 == flag) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	private void initSharedPreferences() {
		// The request is asynchronous, so the CommDef links, texts and upgrade info are set
		// whenever the response arrives, which may be after this screen has moved on.
		RequestHelper.getMobileVersion(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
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
						CommDef.UPGRADE_CDOE = jn.findValue("version_code").asInt();
						LogUtil.e("tag","====CommDef.UPGRADE_CDOE="+CommDef.UPGRADE_CDOE);
						CommDef.UPGRADE_ADDRESS = jn.findValue("url").asText();
						CommDef.DESCRIPTION=jn.findValue("description").asText();
						// currentDate is the only key checked for presence before it is read.
						if (jn.findValue("currentDate") != null) {
							CommDef.CURRENT_DATE = jn.findValue("currentDate").asText();
						}
					}
					else {
						CommUtils.makeToast(SplashActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(SplashActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
			}
		});
		SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
		// The flag key includes VERSION_CODE, so the migration below runs once for each new
		// version code.
		boolean isFirstRun = sp.getBoolean("is_first_run" + CommDef.VERSION_CODE, true);
		if(isFirstRun) {
			// Each value is read from its older key first and falls back to the newer key when the
			// old one gives its default. For example, a missing "userid" gives 0, so "user_id" is
			// used.
			int userId = Integer.valueOf(sp.getString("userid", "0"));
			if (userId == 0) {
				userId = sp.getInt("user_id", 0);
			}

			String userToken = sp.getString("token", "");
			if (userToken.equals("")) {
				userToken = sp.getString("user_token", "");
			}

			String cartJson = sp.getString("productids_json", "[]");
			if (cartJson.equals("[]")){
				cartJson = sp.getString("cart_json", "[]");
			}

			int cartCount = sp.getInt("cart_count", 0);

			int unityQulity = sp.getInt("QULITY", 1);
			if(unityQulity==1){
				unityQulity = sp.getInt("unity_qulity", 1);
			}

			String height = sp.getString("height", "");
			String bust = sp.getString("bust", "");
			String waist = sp.getString("waist", "");
			String hip = sp.getString("hip", "");
			String shoulder = sp.getString("shoulder", "");
			String shoulderToKnee = sp.getString("shoulder_to_knee", "");
			String shoulderToGround = sp.getString("shoulder_to_ground", "");
			String chestgap = sp.getString("chestgap", "");
			String bodylength = sp.getString("bodylength", "");
			String armlength = sp.getString("armlength", "");
			String leguplength = sp.getString("leguplength", "");
			String legdownlength = sp.getString("legdownlength", "");
			String legup = sp.getString("legup", "");
			String legdown = sp.getString("legdown", "");
			SharedPreferences.Editor editor = sp.edit();
			// clear() wipes the whole "siren" store, so only the keys written back below survive
			// the migration.
			editor.clear();
			editor.putBoolean("is_first_run" + CommDef.VERSION_CODE, false);
			editor.putInt("user_id", userId);
			editor.putString("user_token", userToken);
			editor.putString("cart_json", cartJson);
			editor.putInt("cart_count", cartCount);
			editor.putInt("unity_qulity", unityQulity);
			editor.putString("height", height);
			editor.putString("bust", bust);
			editor.putString("waist", waist);
			editor.putString("hip", hip);
			editor.putString("shoulder", shoulder);
			editor.putString("shoulder_to_knee", shoulderToKnee);
			editor.putString("shoulder_to_ground", shoulderToGround);
			editor.putString("chestgap", chestgap);
			editor.putString("bodylength", bodylength);
			editor.putString("armlength", armlength);
			editor.putString("leguplength", leguplength);
			editor.putString("legdownlength", legdownlength);
			editor.putString("legup", legup);
			editor.putString("legdown", legdown);
			editor.commit();

			// Sent with a bare handler; the response is not inspected.
			RequestHelper.installOK(this, new AsyncHttpResponseHandler());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// Removes any pending GO_HOME or GO_GUIDE message, so backing out does not open the
			// next screen.
			mHandler.removeCallbacksAndMessages(null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
