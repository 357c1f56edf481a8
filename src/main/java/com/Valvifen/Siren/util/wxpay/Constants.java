package com.Valvifen.Siren.util.wxpay;

/**
 * These are empty by default. They are static and not final, so they can be assigned at runtime.
 */
public class Constants {

	/** ** 微信 pay start ** */
	public static String APP_ID_PAY = "";

	public static String MCH_ID = "";

	public static String API_KEY = "";
	/** ** 微信 pay end ** */
}
