package com.Valvifen.Siren.util;

import android.content.res.Resources;

public class ConstantsField {

	/** The width of the device's screen in pixels, read once from the system display metrics. */
	public static int devicePixelsWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
