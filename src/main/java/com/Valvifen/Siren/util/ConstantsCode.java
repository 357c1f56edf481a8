package com.Valvifen.Siren.util;

/**
 * The last position the nearby-shop screen received from the location service, kept for the
 * rest of the process.
 */
public class ConstantsCode {

	public static double mLat;

	public static double mLng;

	public static String mAddress;
}
