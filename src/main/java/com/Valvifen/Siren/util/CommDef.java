package com.Valvifen.Siren.util;

import java.util.HashMap;

/**
 * Settings shared across the app. The share and upgrade fields start empty and are filled from
 * the server's mobile-version reply (SplashActivity, LoginActivity, RegisterActivity).
 */
public class CommDef {

	/**
	 * The app's own version code, kept equal to android:versionCode in the manifest.
	 * SplashActivity uses it to run its preference migration once per version.
	 */
	public static final int VERSION_CODE = 1;

	/** Version code of the newest release; 0 until the server has answered. */
	public static int UPGRADE_CDOE = 0;

	/** Download address of the newest release archive. */
	public static String UPGRADE_ADDRESS = "";

	/** What is new in the newest release, shown in the upgrade dialog. */
	public static String DESCRIPTION = "";

	/** The server's current date, as it sends it. */
	public static String CURRENT_DATE = "";

	public static String SHARE_URL = "";
	public static String SHARE_TEXT = "";

	public static String INVITE_URL = "";
	public static String INVITE_TEXT = "";

	/** Address of a shared outfit page; a format string taking the outfit id (%d). */
	public static String COLLOCATION_URL = "";
	public static String COLLOCATION_TEXT = "";

	/** Address of a shared topic page; a format string taking the topic id (%d). */
	public static String TOPIC_URL = "";
	public static String TOPIC_TEXT = "";

	/** Address of a shared goods page; a format string taking the goods id (%d). */
	public static String GOODS_URL = "";
	public static String GOODS_TEXT = "";

	/** Install-tracking address per distribution channel; RequestHelper fills it on first use. */
	public static HashMap<String, String> installWebsite = new HashMap<String, String>();

	/** Registration-tracking address per distribution channel; RequestHelper fills it on first use. */
	public static HashMap<String, String> registerWebsite = new HashMap<String, String>();
}
