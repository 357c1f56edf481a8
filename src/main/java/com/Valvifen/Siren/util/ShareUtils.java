package com.Valvifen.Siren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.Valvifen.Siren.share.SharePopWindow;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 分享
 */
public class ShareUtils {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * Downloads the share image into imageView (the screen's hidden iv_down_image) under the
	 * progress view, then opens the share window at the bottom of the screen. The window leaves
	 * out QQ when QQ is not installed. context must be an Activity (the share window needs it).
	 */
	public static void share(ImageView imageView, final ProgressLayoutView progressLayoutView,
			final Context context, final String title, final String imgUrl, final String url,
			final String content) {
		progressLayoutView.increaseProgressRef();
		ImageLoader.getInstance().displayImage(imgUrl, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressLayoutView.decreaseProgressRef();
				showShareWindow(view, context, title, imgUrl, url, content);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The title, text and link can still be shared without the picture.
				Log.i("ShareUtils", "share image failed: " + imageUri);
				progressLayoutView.decreaseProgressRef();
				showShareWindow(view, context, title, imgUrl, url, content);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}

	private static void showShareWindow(View parent, Context context, String title, String imgUrl,
			String url, String content) {
		SharePopWindow sharePopWindow;
		if (isInstalled(context, QQ_PACKAGE)) {
			sharePopWindow = new SharePopWindow(context, null, title, content, url, imgUrl);
		} else {
			sharePopWindow = new SharePopWindow(context, true, null, title, content, url, imgUrl);
		}
		sharePopWindow.showAsDropDown(parent);
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
