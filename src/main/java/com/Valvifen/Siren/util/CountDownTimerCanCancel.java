package com.Valvifen.Siren.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer, except that cancel() really stops it wherever it
 * is called from, onTick included: no tick and no onFinish follow a cancel. start() after a
 * cancel (or after the end) runs the countdown again from the full length. Callbacks run on the
 * main thread.
 */
public abstract class CountDownTimerCanCancel {

	private static final int MSG = 1;

	private final long mMillisInFuture;
	private final long mCountdownInterval;

	private long mStopTimeInFuture;
	private boolean mCancelled = false;

	public CountDownTimerCanCancel(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public final synchronized void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	public final synchronized CountDownTimerCanCancel start() {
		mCancelled = false;
		mHandler.removeMessages(MSG);
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	/** Called every countDownInterval with the time left. */
	public abstract void onTick(long millisUntilFinished);

	/** Called once when the time is up, unless the timer was cancelled first. */
	public abstract void onFinish();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimerCanCancel.this) {
				if (mCancelled) {
					return;
				}
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// No tick for the last partial interval; just wait for the end.
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					if (mCancelled) {
						return;
					}
					// The next tick is timed from this one's start, less the time onTick took.
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					while (delay < 0) {
						delay += mCountdownInterval;
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
