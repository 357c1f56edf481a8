/*
 * Stand-in for the Unity engine's Android player (com.unity3d.player.UnityPlayer). No engine
 * runs: the player is a plain FrameLayout showing an empty dark scene. It does the part of the
 * engine that the app waits on: it answers the scene object's messages by calling back the
 * methods of the activity that holds the player (those it defines), on the main thread, each
 * answer computed from the message:
 * - once the player runs (init): OnUnityInitDone;
 * - ChangeModel: OnChangeModelDone;
 * - AddCloth, RemoveCloth, RemoveAllCloth: the player keeps the ids worn; each AddCloth is
 *   answered by OnAddClothDone {"flag":0,"ids":"[...]"} with the ids now worn;
 * - SetStature: the player keeps the stature, merged field by field, and answers
 *   OnStatureChanged with its waist, butt and chest, the measures the app reads back;
 * - TakeScreenShotAndroid: writes a JPEG of the view under the given name in the app's files
 *   and answers OnTakeScreenShotDone {"url": its path};
 * - GoTShow: OnTShowOver at once (no show plays), unless StopTShow comes first.
 * The running player is the one last started; quit ends it. Each message is also recorded in
 * MESSAGES (oldest first, for tests; clearMessagesForTest() empties it and forgets the player).
 * pause/resume/windowFocusChanged follow the activity; input events are taken while it runs and
 * refused before init, while paused and after quit. getSettings holds the player's settings,
 * empty here, so callers get their defaults.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityPlayer extends FrameLayout {

	/** One message to a scene object. */
	public static class Message {
		public final String gameObject;
		public final String method;
		public final String argument;

		Message(String gameObject, String method, String argument) {
			this.gameObject = gameObject;
			this.method = method;
			this.argument = argument;
		}

		@Override
		public String toString() {
			return gameObject + "." + method + "(" + argument + ")";
		}
	}

	/** Every message sent, oldest first. */
	public static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<Message>());

	private static UnityPlayer sRunning;

	private final ContextWrapper mHost;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final Bundle mSettings = new Bundle();
	private final List<Integer> mWorn = new ArrayList<Integer>();
	private final JSONObject mStature = new JSONObject();
	private final Runnable mShowOver = new Runnable() {
		@Override
		public void run() {
			callBack("OnTShowOver", "");
		}
	};
	private boolean mInitialized;
	private boolean mPaused;
	private boolean mQuit;
	private boolean mWindowFocused;

	public UnityPlayer(ContextWrapper context) {
		super(context);
		mHost = context;
		setBackgroundColor(Color.rgb(0x20, 0x20, 0x24));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Sends a message to a method of a scene object; the running player answers it. */
	public static void UnitySendMessage(String gameObject, String method, String argument) {
		MESSAGES.add(new Message(gameObject, method, argument));
		UnityPlayer player = sRunning;
		if (player != null) {
			try {
				player.answer(method, argument);
			} catch (Exception e) {
				throw new IllegalArgumentException(method + "(" + argument + ")", e);
			}
		}
	}

	public static void clearMessagesForTest() {
		MESSAGES.clear();
		sRunning = null;
	}

	private void answer(String method, String argument) throws Exception {
		if ("ChangeModel".equals(method)) {
			callBack("OnChangeModelDone", "");
		} else if ("AddCloth".equals(method)) {
			Integer id = new JSONObject(argument).getInt("id");
			if (!mWorn.contains(id)) {
				mWorn.add(id);
			}
			callBack("OnAddClothDone", new JSONObject().put("flag", 0).put("ids", new JSONArray(mWorn).toString()).toString());
		} else if ("RemoveCloth".equals(method)) {
			mWorn.remove((Integer) new JSONObject(argument).getInt("id"));
		} else if ("RemoveAllCloth".equals(method)) {
			mWorn.clear();
		} else if ("SetStature".equals(method)) {
			JSONObject given = new JSONObject(argument);
			for (Iterator<String> keys = given.keys(); keys.hasNext();) {
				String key = keys.next();
				mStature.put(key, given.get(key));
			}
			JSONObject answer = new JSONObject();
			for (String key : new String[] {"waist", "butt", "chest"}) {
				answer.put(key, mStature.opt(key));
			}
			callBack("OnStatureChanged", answer.toString());
		} else if ("TakeScreenShotAndroid".equals(method)) {
			File shot = new File(mHost.getFilesDir(), argument);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			OutputStream out = new FileOutputStream(shot);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			callBack("OnTakeScreenShotDone", new JSONObject().put("url", shot.getAbsolutePath()).toString());
		} else if ("GoTShow".equals(method)) {
			mMain.post(mShowOver);
		} else if ("StopTShow".equals(method)) {
			mMain.removeCallbacks(mShowOver);
		}
	}

	/** Calls the host activity's method of this name on the main thread, if it defines one. */
	private void callBack(final String name, final String argument) {
		final Method method;
		try {
			method = mHost.getClass().getMethod(name, String.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mQuit) {
					return;
				}
				try {
					method.invoke(mHost, argument);
				} catch (Exception e) {
					throw new IllegalStateException(name, e);
				}
			}
		});
	}

	public Bundle getSettings() {
		return mSettings;
	}

	/** Starts the player with the given GLES version and colour depth. */
	public void init(int glesMode, boolean trueColor8888) {
		if (!mQuit) {
			mInitialized = true;
			sRunning = this;
			callBack("OnUnityInitDone", "");
		}
	}

	public View getView() {
		return this;
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	public void quit() {
		mQuit = true;
		mInitialized = false;
		if (sRunning == this) {
			sRunning = null;
		}
	}

	public void windowFocusChanged(boolean hasFocus) {
		mWindowFocused = hasFocus;
	}

	/** Whether the running scene took the event. */
	public boolean injectEvent(InputEvent event) {
		return event != null && mInitialized && !mPaused && !mQuit;
	}
}
