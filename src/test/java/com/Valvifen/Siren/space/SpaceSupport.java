package com.Valvifen.Siren.space;

import android.view.View;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.MineActivity;

import java.util.List;

import org.robolectric.Robolectric;

/** What the space tests share: the mine tab's entries, and finding rows. */
final class SpaceSupport {
    private SpaceSupport() {
    }

    /** Starts the mine tab's activity and taps the entry of MineFunctionFragment that opens a screen. */
    static MineActivity mine(int entryId) {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(entryId).performClick();
        mine.getSupportFragmentManager().executePendingTransactions();
        return mine;
    }

    /** The views with this id under root, in layout order (list rows included). */
    static List<View> all(View root, int id) {
        // a space's profile header lies in the list of its shown tab; its views are no rows
        return TestSupport.all(root, id, view -> view.getId() != R.id.header_layout);
    }

    /** The texts of the TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        return TestSupport.texts(all(root, id));
    }
}
