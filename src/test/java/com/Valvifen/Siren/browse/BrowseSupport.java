package com.Valvifen.Siren.browse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.fragment.HomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the browse tests share: the home tab, the host's fragment stack, and letting views lay out. */
final class BrowseSupport {
    private BrowseSupport() {
    }

    /** The host's fragments that are not detached, oldest first. */
    static List<Fragment> stack(FragmentActivity host) {
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isDetached()) {
                shown.add(f);
            }
        }
        return shown;
    }

    static Fragment top(FragmentActivity host) {
        List<Fragment> shown = stack(host);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Waits until the host's top fragment is of the type and has its view, and returns it. */
    static <T extends Fragment> T waitForTop(FragmentActivity host, Class<T> type) {
        TestSupport.idleUntil(() -> type.isInstance(top(host)) && top(host).getView() != null);
        return type.cast(top(host));
    }

    /** Starts the home tab and waits until the index answer (or the cached copy) fills its list. */
    static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment fragment = waitForTop(home, HomeFragment.class);
        ListView list = (ListView) find(fragment, R.id.homeListView);
        try {
            TestSupport.idleUntil(() -> list.getAdapter() != null);
        } catch (AssertionError e) {
            throw new AssertionError("home list not filled; retry panel "
                    + (find(fragment, R.id.rlNoNetwrok).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", last toast " + ShadowToast.getTextOfLatestToast(), e);
        }
        return home;
    }

    /** Runs the frames due in the next moment, so lists lay out their rows. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static View find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
