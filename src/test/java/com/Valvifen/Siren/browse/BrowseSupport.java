package com.Valvifen.Siren.browse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.fragment.ActiveFragment;
import com.Valvifen.Siren.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView2;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the browse tests share: the home tab and the host's fragment stack. */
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

    /** Taps a view of the home page's top section (its tiles, search bar, scanner and share buttons). */
    static void tapTop(HomeActivity home, int id) {
        ListView list = (ListView) home.findViewById(R.id.homeListView);
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
    }

    /** Opens the promotions page from home and waits until it lists the given count of entries. */
    static ActiveFragment openPromotions(HomeActivity home, int count) {
        tapTop(home, R.id.lin_main_t3);
        ActiveFragment active = waitForTop(home, ActiveFragment.class);
        XListView2 entries = (XListView2) find(active, R.id.listview);
        TestSupport.idleUntil(() -> entries.getAdapter().getCount() == count);
        return active;
    }

    static View find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
