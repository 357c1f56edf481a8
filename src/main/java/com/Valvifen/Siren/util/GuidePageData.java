package com.Valvifen.Siren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Whether the guide pages are due. They are due on the first run after an install and again on
 * the first run of a newer version, until the user leaves the guide (GuideActivity sets the flag
 * to 3); after that SplashActivity goes straight home.
 */
public class GuidePageData {

	/** getflag(): never guided on this install, the guide is shown. */
	private static final int FLAG_FIRST_INSTALL = 1;
	/** getflag(): guided for an older version only, the guide is shown again. */
	private static final int FLAG_UPGRADED = 2;
	/** getflag(): guided for this version, SplashActivity goes home. */
	private static final int FLAG_SHOWN = 3;

	/**
	 * A file of its own: SplashActivity clears the "siren" preferences on a version's first run,
	 * which would otherwise wipe the record kept here.
	 */
	private static final String PREFS_NAME = "guide_page";
	/** The version code the guide was last completed for. */
	private static final String KEY_GUIDED_VERSION = "guided_version";

	private static GuidePageData sThis;

	private Context mContext;
	private int mVersionCode;
	private int mFlag = FLAG_SHOWN;

	public static synchronized GuidePageData getThis() {
		if (sThis == null) {
			sThis = new GuidePageData();
		}
		return sThis;
	}

	/** Works out the flag for this start from the version the guide was last completed for. */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		mVersionCode = currentVersionCode(context);
		int guidedVersion = prefs().getInt(KEY_GUIDED_VERSION, -1);
		if (guidedVersion < 0) {
			mFlag = FLAG_FIRST_INSTALL;
		} else if (guidedVersion < mVersionCode) {
			mFlag = FLAG_UPGRADED;
		} else {
			mFlag = FLAG_SHOWN;
		}
	}

	/** 3 when the guide is not due (go home); 1 or 2 when it is. */
	public int getflag() {
		return mFlag;
	}

	/**
	 * Sets the flag. 3 also records the current version as guided, so later starts go home until
	 * the next upgrade.
	 */
	public void setflag(int flag) {
		mFlag = flag;
		if (flag == FLAG_SHOWN && mContext != null) {
			prefs().edit().putInt(KEY_GUIDED_VERSION, mVersionCode).commit();
		}
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static int currentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return CommDef.VERSION_CODE;
		}
	}
}
