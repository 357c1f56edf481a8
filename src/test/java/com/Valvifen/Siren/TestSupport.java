package com.Valvifen.Siren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NativeActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TabHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** What the tests share: waiting for the stand-in's answers, and the shadows that let the real TabHost run. */
public final class TestSupport {
    private TestSupport() {
    }

    /** In PAUSED looper mode an answer from a worker thread runs only when the main looper idles. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for the stand-in's answer");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the given time pass on the main looper's clock (delayed messages run), in steps that
     * also give the stand-in's answers real time to arrive.
     */
    public static void idleFor(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /**
     * NativeActivity (ClothActivity's base, for the Unity engine) loads a native library in
     * onCreate, which a JVM cannot: its onCreate here is Activity's, so the activity starts as a
     * plain one. Its other hooks call native methods that Robolectric leaves empty.
     */
    @Implements(NativeActivity.class)
    public static class PlainNativeActivity extends ShadowActivity {
        @RealObject
        private NativeActivity realActivity;

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            Reflector.reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
        }

        @ForType(Activity.class)
        interface ActivityReflector {
            @Direct
            void onCreate(Bundle savedInstanceState);
        }
    }

    /**
     * android-async-http 1.4.4 holds a response handler only weakly once its request has run: a
     * garbage collection before the main looper takes the answer drops it, and the screen waits
     * for ever. For every test (robolectric.properties) each handler is kept from its request's
     * start until its finish message has been handled. The answer to a request of an earlier test
     * (one that failed once that test stopped its stand-in) is dropped: its screens are gone.
     */
    @Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
    public static class KeptResponseHandler {
        static final Map<Object, Application> KEPT = Collections.synchronizedMap(new HashMap<>());
        private static final int FINISH_MESSAGE = 3;

        @RealObject
        private AsyncHttpResponseHandler real;

        @Implementation
        public void sendStartMessage() {
            KEPT.put(real, RuntimeEnvironment.getApplication());
            Reflector.reflector(HandlerReflector.class, real).sendStartMessage();
        }

        @Implementation
        protected void handleMessage(Message msg) {
            boolean current = KEPT.get(real) == RuntimeEnvironment.getApplication();
            if (current) {
                Reflector.reflector(HandlerReflector.class, real).handleMessage(msg);
            }
            if (msg.what == FINISH_MESSAGE || !current) {
                KEPT.remove(real);
            }
        }

        @ForType(AsyncHttpResponseHandler.class)
        interface HandlerReflector {
            @Direct
            void sendStartMessage();

            @Direct
            void handleMessage(Message msg);
        }
    }
}
