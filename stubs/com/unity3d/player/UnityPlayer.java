/*
 * Stand-in for the Unity engine's Android player (com.unity3d.player.UnityPlayer). No engine
 * runs: the player is a plain FrameLayout showing an empty dark scene. UnitySendMessage records
 * each message to a scene object in MESSAGES (static, oldest first, for tests;
 * clearMessagesForTest() empties it). The instance keeps its life-cycle state: init starts it,
 * pause/resume/windowFocusChanged follow the activity, quit ends it; input events are taken while
 * it runs and refused before init, while paused and after quit. getSettings holds the player's
 * settings, empty here, so callers get their defaults.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

	private final Bundle mSettings = new Bundle();
	private boolean mInitialized;
	private boolean mPaused;
	private boolean mQuit;
	private boolean mWindowFocused;

	public UnityPlayer(ContextWrapper context) {
		super(context);
		setBackgroundColor(Color.rgb(0x20, 0x20, 0x24));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Sends a message to a method of a scene object. */
	public static void UnitySendMessage(String gameObject, String method, String argument) {
		MESSAGES.add(new Message(gameObject, method, argument));
	}

	public static void clearMessagesForTest() {
		MESSAGES.clear();
	}

	public Bundle getSettings() {
		return mSettings;
	}

	/** Starts the player with the given GLES version and colour depth. */
	public void init(int glesMode, boolean trueColor8888) {
		if (!mQuit) {
			mInitialized = true;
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
	}

	public void windowFocusChanged(boolean hasFocus) {
		mWindowFocused = hasFocus;
	}

	/** Whether the running scene took the event. */
	public boolean injectEvent(InputEvent event) {
		return event != null && mInitialized && !mPaused && !mQuit;
	}
}
