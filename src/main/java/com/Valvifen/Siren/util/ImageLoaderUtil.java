package com.Valvifen.Siren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.Valvifen.Siren.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * The app's image loading on top of Universal Image Loader. ImageLoader is set up by init, which
 * the load calls also run on first use, so a screen can load images before anything else did.
 */
public class ImageLoaderUtil {

	/** Disk cache limit for downloaded images. */
	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

	/** Corner radius of the small rounded images (shop logos), in dp. */
	private static final float SMALL_ROUND_RADIUS_DP = 4;

	private static DisplayImageOptions sNetOptions;
	private static DisplayImageOptions sNoResetOptions;
	private static DisplayImageOptions sLocalOptions;
	private static DisplayImageOptions sRoundOptions;
	private static DisplayImageOptions sRoundNoAvatarOptions;
	private static DisplayImageOptions sSmallRoundOptions;

	/**
	 * Sets up the shared ImageLoader once: memory and disk caches (file names are MD5 of the URL),
	 * newest requests first, and the network options below as the default.
	 */
	public static synchronized void init(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(DISK_CACHE_SIZE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(netOptions())
				.build();
		imageLoader.init(config);
	}

	private static ImageLoader loader(ImageView imageView) {
		if (!ImageLoader.getInstance().isInited()) {
			init(imageView.getContext());
		}
		return ImageLoader.getInstance();
	}

	/**
	 * Network images: the default picture while loading, for an empty URL and on failure; cached
	 * in memory and on disk; faded in over 300 ms.
	 */
	private static synchronized DisplayImageOptions netOptions() {
		if (sNetOptions == null) {
			sNetOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_pic)
					.showImageForEmptyUri(R.drawable.default_pic)
					.showImageOnFail(R.drawable.default_pic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
		}
		return sNetOptions;
	}

	/**
	 * Like the network options, but the view keeps its current picture until the new one is ready
	 * and nothing fades, so rows that are rebound (cart lists) do not flicker.
	 */
	private static synchronized DisplayImageOptions noResetOptions() {
		if (sNoResetOptions == null) {
			sNoResetOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_pic)
					.showImageOnFail(R.drawable.default_pic)
					.resetViewBeforeLoading(false)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sNoResetOptions;
	}

	/**
	 * Files on the device: never cached, because the app rewrites the same paths (screenshots,
	 * review photos); the photo's EXIF orientation is applied.
	 */
	private static synchronized DisplayImageOptions localOptions() {
		if (sLocalOptions == null) {
			sLocalOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_pic)
					.showImageOnFail(R.drawable.default_pic)
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.build();
		}
		return sLocalOptions;
	}

	/** Avatars: drawn as a circle, with the default avatar while loading, when empty or failed. */
	private static synchronized DisplayImageOptions roundOptions() {
		if (sRoundOptions == null) {
			sRoundOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defalut_avater)
					.showImageForEmptyUri(R.drawable.defalut_avater)
					.showImageOnFail(R.drawable.defalut_avater)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer())
					.build();
		}
		return sRoundOptions;
	}

	/** Circle avatars that leave the view's own picture in place until the image arrives. */
	private static synchronized DisplayImageOptions roundNoAvatarOptions() {
		if (sRoundNoAvatarOptions == null) {
			sRoundNoAvatarOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer())
					.build();
		}
		return sRoundNoAvatarOptions;
	}

	private static synchronized DisplayImageOptions smallRoundOptions(Context context) {
		if (sSmallRoundOptions == null) {
			sSmallRoundOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_pic)
					.showImageForEmptyUri(R.drawable.default_pic)
					.showImageOnFail(R.drawable.default_pic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(
							CommUtils.dp2px(context, SMALL_ROUND_RADIUS_DP)))
					.build();
		}
		return sSmallRoundOptions;
	}

	public static void loadNetImage(String url, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, netOptions());
	}

	/** A network image with listeners for its outcome and, when not null, its download progress. */
	public static void loadNetImage(String url, ImageView imageView, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		loader(imageView).displayImage(url, imageView, netOptions(), listener, progressListener);
	}

	/** A network image that does not clear the view first (see noResetOptions). */
	public static void loadImgNoRest(String url, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, noResetOptions());
	}

	/** A file on the device, given by its path. */
	public static void loadLoacalImg(String path, ImageView imageView) {
		String uri = (path == null || path.length() == 0) ? null
				: (path.startsWith("file://") ? path : "file://" + path);
		loader(imageView).displayImage(uri, imageView, localOptions());
	}

	/** A drawable of the app, given by its resource id written as text (e.g. "2130837504"). */
	public static void loadDrawable(String resId, ImageView imageView) {
		loader(imageView).displayImage("drawable://" + resId, imageView, localOptions());
	}

	public static void loadRoundImg(Context context, String url, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, roundOptions());
	}

	public static void loadRoundImgNoAvatar(Context context, String url, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, roundNoAvatarOptions());
	}

	/** A network image with small rounded corners (shop logos). */
	public static void loadSmallRoundImg(Context context, String url, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, smallRoundOptions(context));
	}

	/** Holds back new loads, e.g. while a screen is paused or a list is flung. */
	public static void pause() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().pause();
		}
	}

	public static void resume() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().resume();
		}
	}

	/** Cancels the loads that are running or waiting. */
	public static void stop() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
	}
}
