package com.Valvifen.Siren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NativeActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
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

import shopserver.ShopServer;
import shopserver.ShopUser;

/**
 * What the tests share: the stand-in, a real login, waiting for the stand-in's answers, finding
 * views, the fragment host, and the shadows that let the real TabHost run.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** A test against the shop stand-in, started before each test and stopped after it. */
    public abstract static class StandInTest {
        protected ShopServer server;
        /** The user 13800000001 on the stand-in. */
        protected ShopUser user;

        @Before
        public void startStandIn() {
            server = ShopServer.startAndPoint();
            user = server.userByName("13800000001");
        }

        @After
        public void stopStandIn() {
            server.stop();
        }
    }

    /** A test against the stand-in with the user 13800000001 logged in. */
    public abstract static class LoggedInTest extends StandInTest {
        @Before
        public void logInUser() throws Exception {
            login("13800000001", "siren123");
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("siren", Context.MODE_PRIVATE);
    }

    /** Sends one request through RequestHelper, as the screens do, and returns the stand-in's answer. */
    public static JsonNode call(BiConsumer<Activity, AsyncHttpResponseHandler> request) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(activity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body.set("{}");
            }
        });
        idleUntil(() -> body.get() != null);
        return new ObjectMapper().readTree(body.get());
    }

    /** Logs in on the stand-in and keeps user_id and user_token in the siren preferences, as LoginActivity does. */
    public static void login(String username, String password) throws Exception {
        JsonNode jn = call((a, h) -> RequestHelper.login(a, username, password, h));
        prefs().edit().putInt("user_id", jn.path("user_id").asInt())
                .putString("user_token", jn.path("user_token").asText()).commit();
    }

    /** The tabs' fragment host: main_content, where the screens add the pages they open. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragmnet);
        }
    }

    /** Starts the host and adds the fragment to main_content. */
    public static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** The fragment added last to the activity. */
    public static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The view of the fragment added last. */
    public static View screen(FragmentActivity activity) {
        return top(activity).getView();
    }

    /** The activity the last tap started, checked to be of the class, started as Android would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** Lets the main looper's clock run a few frames, so that lists lay out their rows. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Like idleUntil, letting a few frames pass before each poll. */
    public static void until(BooleanSupplier done) {
        idleUntil(() -> {
            frames();
            return done.getAsBoolean();
        });
    }

    /** The views with this id under root, in layout order (list rows included). */
    public static List<View> all(View root, int id) {
        return all(root, id, view -> true);
    }

    /** The views with this id under root that pass keep, not looking under a view that fails it. */
    public static List<View> all(View root, int id, Predicate<View> keep) {
        List<View> found = new ArrayList<>();
        collect(root, id, keep, found);
        return found;
    }

    private static void collect(View view, int id, Predicate<View> keep, List<View> found) {
        if (!keep.test(view)) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, keep, found);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the TextViews with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        return texts(all(root, id));
    }

    public static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
