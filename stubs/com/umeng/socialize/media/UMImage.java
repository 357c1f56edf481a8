/*
 * Stand-in for the Umeng share SDK's image (com.umeng.socialize.media.UMImage): holds the address
 * of the picture that goes with a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	/** The picture's address as given. */
	public String toUrl() {
		return mUrl;
	}
}
