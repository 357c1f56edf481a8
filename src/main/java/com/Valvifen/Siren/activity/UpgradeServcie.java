package com.Valvifen.Siren.activity;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Valvifen.Siren.IUpgradeInterface;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app. Started with the archive's address in the "url" extra
 * (UpgradeUtil), it saves the archive under the last segment of that address in the "MoGou" cache
 * folder and then opens the installer. Bound (MainActivity), it answers whether a download is
 * running, so that no second upgrade is offered meanwhile.
 */
public class UpgradeServcie extends Service {

	private static final String TAG = "UpgradeServcie";

	/** true from the start of a download until it has ended, however it ended. */
	private volatile boolean mUpgrading = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final IUpgradeInterface.Stub mBinder = new IUpgradeInterface.Stub() {
		@Override
		public boolean getUpgradeState() {
			return mUpgrading;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (mUpgrading) {
			// One download at a time; it stops the service when it ends.
			return START_NOT_STICKY;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		url = url.trim();
		File appDir = StorageUtils.getOwnCacheDirectory(this, "MoGou");
		File outputFile = new File(appDir, url.substring(url.lastIndexOf("/") + 1));

		mUpgrading = true;
		Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		new Thread(new DownloadTask(url, outputFile)).start();
		return START_NOT_STICKY;
	}

	private class DownloadTask implements Runnable {
		private final String mUrl;
		private final File mOutputFile;

		DownloadTask(String url, File outputFile) {
			mUrl = url;
			mOutputFile = outputFile;
		}

		@Override
		public void run() {
			boolean success = false;
			// The archive is written beside its final name and renamed when complete, so that an
			// interrupted download never looks like a finished one.
			File partFile = new File(mOutputFile.getPath() + ".tmp");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				File dir = mOutputFile.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(partFile);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				if (mOutputFile.exists()) {
					mOutputFile.delete();
				}
				success = partFile.renameTo(mOutputFile);
			} catch (Exception e) {
				Log.e(TAG, "download failed: " + mUrl, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (partFile.exists()) {
					partFile.delete();
				}
			}
			final boolean downloaded = success;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mUpgrading = false;
					if (downloaded) {
						install(mOutputFile);
					} else {
						Toast.makeText(UpgradeServcie.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
					}
					stopSelf();
				}
			});
		}
	}

	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),
				"application/vnd.android.package-archive");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no installer", e);
		}
	}
}
