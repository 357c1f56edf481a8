package com.Valvifen.Siren.near;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.NearShopActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the nearby-shop tests share: the tab's screen with location allowed, and finding shown rows. */
final class NearSupport {
    private NearSupport() {
    }

    /** A screen tall enough for every seeded shop's row to be laid out. */
    static final String TALL = "w360dp-h1600dp";

    /** The near tab's activity as MainActivity starts it, with the location permission granted. */
    static NearShopActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(NearShopActivity.class).setup().get();
    }

    /** The fragment on top of main_content. */
    static Fragment top(NearShopActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The views with this id under root that are shown, in layout order. */
    static List<View> shown(View root, int id) {
        return TestSupport.all(root, id, view -> view.getVisibility() == View.VISIBLE);
    }

    static List<String> texts(View root, int id) {
        return TestSupport.texts(shown(root, id));
    }
}
