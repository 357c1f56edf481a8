package com.Valvifen.Siren.space;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.MineActivity;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the space tests share: a real login on the stand-in, the host of the mine tab's fragments, and finding rows. */
final class SpaceSupport {
    private SpaceSupport() {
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
        JsonNode jn = new ObjectMapper().readTree(body.get());
        activity.getSharedPreferences("siren", Context.MODE_PRIVATE).edit()
                .putInt("user_id", jn.path("user_id").asInt())
                .putString("user_token", jn.path("user_token").asText())
                .commit();
    }

    /** The mine tab's host: main_content, where MineFunctionFragment adds the screens it opens. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragmnet);
        }
    }

    /** Starts the host and adds the fragment to main_content, as MineFunctionFragment does. */
    static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** Starts the mine tab's activity and taps the entry of MineFunctionFragment that opens a screen. */
    static MineActivity mine(int entryId) {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(entryId).performClick();
        mine.getSupportFragmentManager().executePendingTransactions();
        return mine;
    }

    /** The view of the fragment shown on top of the activity's main_content. */
    static View top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Lets the main looper's clock run a few frames, so that lists lay out the rows they were given. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for the stand-in's answers, letting the lists lay out between polls. Like
     * TestSupport.idleUntil, with more time for the first screen of a run, which loads most classes.
     */
    static void until(BooleanSupplier done) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (true) {
            frames();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for the stand-in's answer");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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
        // a space's profile header lies in the list of its shown tab; its views are no rows
        if (view instanceof ViewGroup && view.getId() != R.id.header_layout) {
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
}
