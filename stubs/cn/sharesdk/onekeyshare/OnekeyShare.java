/*
 * Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare.OnekeyShare). show() offers
 * the platforms in a plain list dialog; picking one records the share in SHARES (static, oldest
 * first, for tests; clearSharesForTest() empties it) and tells the callback onComplete with that
 * platform, or onError when there is nothing to share. Closing the dialog without a pick shares
 * nothing and calls nothing, as the real grid does.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {

	/** One share as it was handed to a platform. */
	public static class Share {
		public final String platform;
		/** title, titleUrl, text, imagePath, imageUrl, url, comment, site, siteUrl, address. */
		public final Map<String, String> params;

		Share(String platform, Map<String, String> params) {
			this.platform = platform;
			this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
		}
	}

	/** Every share made, oldest first. */
	public static final List<Share> SHARES = Collections.synchronizedList(new ArrayList<Share>());

	/** The platforms offered, by their ShareSDK names. */
	static final String[] PLATFORMS = {"SinaWeibo", "Wechat", "WechatMoments", "WechatFavorite",
			"QQ", "QZone", "ShortMessage", "Email"};

	/** ShareSDK's action code for a share. */
	private static final int ACTION_SHARE = 9;

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private PlatformActionListener mCallback;
	private boolean mSilent;
	private boolean mSsoDisabled;

	public void disableSSOWhenAuthorize() {
		mSsoDisabled = true;
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setAddress(String address) {
		mParams.put("address", address);
	}

	/** Silent shares skip the edit page; with no edit page here it is only kept. */
	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("分享")
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareTo(new Platform(PLATFORMS[which]));
					}
				})
				.show();
	}

	private void shareTo(Platform platform) {
		boolean hasContent = false;
		for (String key : new String[] {"title", "text", "imagePath", "imageUrl", "url"}) {
			String value = mParams.get(key);
			if (value != null && value.length() > 0) {
				hasContent = true;
			}
		}
		if (!hasContent) {
			if (mCallback != null) {
				mCallback.onError(platform, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
			}
			return;
		}
		SHARES.add(new Share(platform.getName(), mParams));
		if (mCallback != null) {
			mCallback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static void clearSharesForTest() {
		SHARES.clear();
	}
}
