package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's plain screens: opens the "siren" preferences, reports the screen to analytics
 * and push while it is in front, and registers it with SirenApplication so that
 * closeBaseActivity can finish it.
 */
public class BaseActivity extends Activity {

	protected SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences("siren", MODE_PRIVATE);
		SirenApplication application = SirenApplication.getApplication();
		if (application != null) {
			application.addBaseActivity(this);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		SirenApplication application = SirenApplication.getApplication();
		if (application != null) {
			application.removeBaseActivity(this);
		}
		super.onDestroy();
	}
}
