/*
 * Stand-in for the device camera as the QR scanner drives it (the zxing-android CameraManager that
 * apps carry in com.zxing.camera): there is no lens. What the camera sees is a Bitmap: the one a
 * test sets with setFrame, or else the image file named by the system property
 * siren.camera.frame (for runs). A device without a usable camera is setAvailable(false):
 * openDriver then fails as Camera.open does.
 */
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public final class CameraManager {

	/** Receives one preview frame, on the main thread. */
	public interface PreviewCallback {
		void onPreviewFrame(Bitmap frame);
	}

	private static Bitmap sFrame;
	private static boolean sAvailable = true;
	/** The camera whose preview waits for a frame, if any. */
	private static CameraManager sWaiting;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mOpen;
	private boolean mPreviewing;
	private PreviewCallback mPending;

	public CameraManager(Context context) {
	}

	/** What the camera sees from now on (null: nothing); a preview waiting for a frame gets it. */
	public static synchronized void setFrame(Bitmap frame) {
		sFrame = frame;
		if (frame != null && sWaiting != null) {
			sWaiting.deliver();
		}
	}

	public static synchronized void setAvailable(boolean available) {
		sAvailable = available;
	}

	public synchronized void openDriver() throws IOException {
		if (!sAvailable) {
			throw new IOException("Fail to connect to camera service");
		}
		mOpen = true;
	}

	public synchronized void startPreview() {
		if (mOpen) {
			mPreviewing = true;
		}
	}

	/**
	 * Hands the next frame to the callback on the main thread. With nothing in view the request
	 * waits until a frame is set.
	 */
	public synchronized void requestPreviewFrame(PreviewCallback callback) {
		if (!mPreviewing) {
			return;
		}
		mPending = callback;
		sWaiting = this;
		deliver();
	}

	public synchronized void stopPreview() {
		mPreviewing = false;
		mPending = null;
		if (sWaiting == this) {
			sWaiting = null;
		}
	}

	public synchronized void closeDriver() {
		stopPreview();
		mOpen = false;
	}

	private void deliver() {
		final Bitmap frame = currentFrame();
		final PreviewCallback callback = mPending;
		if (frame == null || callback == null) {
			return;
		}
		mPending = null;
		sWaiting = null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onPreviewFrame(frame);
			}
		});
	}

	private static Bitmap currentFrame() {
		if (sFrame != null) {
			return sFrame;
		}
		String path = System.getProperty("siren.camera.frame");
		return path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
	}
}
