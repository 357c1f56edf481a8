/*
 * Stand-in for the Umeng share SDK's share builder (com.umeng.socialize.ShareAction). No platform
 * app is opened: share() records what would be sent in SHARES (static, in order, for tests to
 * read; clearSharesForTest() empties it) and then reports to the callback on the main thread, as
 * the SDK does when the platform returns: onResult when a platform was set and there is something
 * to share (title, text, image or link), onError otherwise.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

	/** One share as it was handed over. */
	public static class Share {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String text;
		public final String imageUrl;
		public final String targetUrl;

		Share(SHARE_MEDIA platform, String title, String text, String imageUrl, String targetUrl) {
			this.platform = platform;
			this.title = title;
			this.text = text;
			this.imageUrl = imageUrl;
			this.targetUrl = targetUrl;
		}
	}

	/** Every share made, oldest first. */
	public static final List<Share> SHARES = Collections.synchronizedList(new ArrayList<Share>());

	private final Activity mActivity;
	private SHARE_MEDIA mPlatform;
	private UMShareListener mListener;
	private String mTitle;
	private String mText;
	private UMImage mImage;
	private String mTargetUrl;

	public ShareAction(Activity activity) {
		mActivity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		mTitle = title;
		return this;
	}

	public ShareAction withText(String text) {
		mText = text;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		mImage = image;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
		return this;
	}

	public void share() {
		final SHARE_MEDIA platform = mPlatform;
		final String imageUrl = mImage == null ? null : mImage.toUrl();
		final Throwable failure;
		if (mActivity == null || platform == null) {
			failure = new IllegalStateException("no platform or activity to share from");
		} else if (isEmpty(mTitle) && isEmpty(mText) && isEmpty(imageUrl) && isEmpty(mTargetUrl)) {
			failure = new IllegalArgumentException("nothing to share");
		} else {
			failure = null;
			SHARES.add(new Share(platform, mTitle, mText, imageUrl, mTargetUrl));
		}
		final UMShareListener listener = mListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					listener.onResult(platform);
				} else {
					listener.onError(platform, failure);
				}
			}
		});
	}

	public static void clearSharesForTest() {
		SHARES.clear();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
