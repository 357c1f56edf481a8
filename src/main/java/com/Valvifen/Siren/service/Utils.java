/*
 * Holds shared static constants: three coordinate-type code strings and a public array of five
 * ascending float weights.
 */
package com.Valvifen.Siren.service;

public class Utils {
	/**
	 * 百度地图经纬度坐标类型
	 */
	public final static String CoorType_GCJ02 = "gcj02";
	public final static String CoorType_BD09LL = "bd09ll";
	public final static String CoorType_BD09MC = "bd09";

    public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };
}
