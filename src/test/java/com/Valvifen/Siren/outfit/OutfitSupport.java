package com.Valvifen.Siren.outfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ClothActivity;
import com.Valvifen.Siren.activity.CollocationActivity;
import com.Valvifen.Siren.fragment.CollocationDetailFragment;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the outfit and fitting room tests share: login, waiting, finding rows, and Unity's side. */
final class OutfitSupport {
    static final ObjectMapper JSON = new ObjectMapper();

    private OutfitSupport() {
    }

    /** The screens' static state, as a fresh start of the app has it. */
    static void resetScreens() {
        CollocationActivity.ENTER_LAST_PAGE = false;
        CollocationDetailFragment.CLOTHLOOK = false;
        ClothActivity.ADD_CLOTH = false;
        ClothActivity.ENTER_CLOTH = false;
        ClothActivity.mProductidArray = null;
        UnityPlayer.clearMessagesForTest();
    }

    /** Logs in on the stand-in and keeps user_id and user_token in the siren preferences, as LoginActivity does. */
    static void login(String username, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> body = new AtomicReference<>();
        RequestHelper.login(activity, username, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body.set("{}");
            }
        });
        TestSupport.idleUntil(() -> body.get() != null);
        JsonNode jn = JSON.readTree(body.get());
        activity.getSharedPreferences("siren", Context.MODE_PRIVATE).edit()
                .putInt("user_id", jn.path("user_id").asInt())
                .putString("user_token", jn.path("user_token").asText())
                .commit();
    }

    /** Lets the main looper's clock run a few frames, so that lists lay out the rows they were given. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for the stand-in's answers, letting a frame pass between polls; up to 30 seconds,
     * as a busy machine may take a while to answer the fitting room's many requests.
     */
    static void until(BooleanSupplier done) {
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The views with this id under root, in layout order (list rows included). */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /** The texts of the TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root, id)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The arguments of the messages sent to Unity's ISiren object with this method, oldest first. */
    static List<String> unity(String method) {
        List<String> args = new ArrayList<>();
        synchronized (UnityPlayer.MESSAGES) {
            for (UnityPlayer.Message m : UnityPlayer.MESSAGES) {
                if ("ISiren".equals(m.gameObject) && method.equals(m.method)) {
                    args.add(m.argument);
                }
            }
        }
        return args;
    }

    /** The "id" of each AddCloth message sent to Unity, oldest first. */
    static List<Integer> addClothIds() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (String arg : unity("AddCloth")) {
            ids.add(JSON.readTree(arg).path("id").asInt());
        }
        return ids;
    }
}
