package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.Valvifen.Siren.service.LocationService;
import com.Valvifen.Siren.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: readies the image loader, push and the location service before any screen
 * starts, gives static access to itself, and keeps the open BaseActivity screens so that they can
 * be closed together.
 */
public class SirenApplication extends Application {

	private static SirenApplication mInstance;

	/**
	 * One location client for the whole app; NearShopListFragment registers its listener on it.
	 */
	public LocationService mLocationService;

	/**
	 * BaseActivity screens between their onCreate and onDestroy, oldest first.
	 */
	private final List<Activity> mBaseActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		ImageLoaderUtil.init(getApplicationContext());

		JPushInterface.init(this);

		mLocationService = new LocationService(getApplicationContext());
	}

	public static SirenApplication getApplication() {
		return mInstance;
	}

	/**
	 * The application context, for toasts and other work that outlives a screen.
	 */
	public static Context getContext() {
		return mInstance.getApplicationContext();
	}

	public void addBaseActivity(Activity activity) {
		if (!mBaseActivityList.contains(activity)) {
			mBaseActivityList.add(activity);
		}
	}

	public void removeBaseActivity(Activity activity) {
		mBaseActivityList.remove(activity);
	}

	/**
	 * Finishes every open BaseActivity screen (login, goods detail, orders ...), leaving the tabs
	 * of MainActivity.
	 */
	public void closeBaseActivity() {
		// A copy, because each finish ends in onDestroy, which removes the screen from the list.
		List<Activity> activities = new ArrayList<Activity>(mBaseActivityList);
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mBaseActivityList.clear();
	}
}
