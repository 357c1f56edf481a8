/*
 * Drives the nearby-shop search page inside the near tab's activity on a tall screen. The tests
 * cover a keyword search that opens a shop and records it, and the history list the page builds
 * from the near_shop preferences. Each test adds a fresh NearShopSearchFragment over main_content
 * with the footbar hidden, types into its edit box, and waits with until for rows that load
 * asynchronously. It then checks both the rows shown and the JSON kept under history_search_json.
 * The second test seeds four entries before the activity opens, so the page reads them when it is
 * created.
 */
package com.Valvifen.Siren.near;

import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.near.NearSupport.shown;
import static com.Valvifen.Siren.near.NearSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.NearShopActivity;
import com.Valvifen.Siren.fragment.NearShopGoodsFragment;
import com.Valvifen.Siren.fragment.NearShopSearchFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = NearSupport.TALL)
public class NearShopSearchTest extends TestSupport.StandInTest {
    /**
     * Both tests read and seed this private preferences file; a value written here before
     * openSearch is what the new search page shows as history.
     */
    private static SharedPreferences nearShop() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("near_shop", Context.MODE_PRIVATE);
    }

    /** Adds the search page on the near tab's fragment stack, as the tab's pages are added. */
    private static View openSearch(NearShopActivity activity) {
        NearShopSearchFragment search = new NearShopSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hide_footbar", true);
        search.setArguments(bundle);
        // Add rather than replace leaves the earlier page underneath, so a second call stacks a
        // new search page whose view is built afresh.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content, search).commit();
        // The commit runs later, and getView returns null until the fragment's view is created, so
        // frames() lets the transaction run first.
        TestSupport.frames();
        return search.getView();
    }

    @Test
    public void aShopFoundByKeywordIsEnteredAndKeptInTheHistory() throws Exception {
        NearShopActivity activity = NearSupport.open();
        View search = openSearch(activity);
        ((EditText) search.findViewById(R.id.editsearch)).setText("三里屯");
        // Results arrive after the text change, so the test polls until exactly one shop title is
        // shown for the keyword instead of checking at once.
        until(() -> shown(search, R.id.tvShopTitle).size() == 1);
        assertEquals("三里屯店 牛仔周末八折", texts(search, R.id.tvShopTitle).get(0));

        // Tapping the row's content area opens the shop; the history check below expects exactly
        // one entry, with this shop's id 3.
        shown(search, R.id.rlContent).get(0).performClick();
        TestSupport.frames();
        Fragment shop = NearSupport.top(activity);
        assertTrue(shop instanceof NearShopGoodsFragment);
        until(() -> "Siren 三里屯店".equals(text(shop.getView(), R.id.tvTitle)));
        // Defaulting to an empty array makes a missing key fail the size check instead of
        // throwing.
        JsonNode history = new ObjectMapper().readTree(nearShop().getString("history_search_json", "[]"));
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).path("id").asInt());

        // A second page created after the visit reads the stored history, so the history panel is
        // visible and lists only the visited shop.
        View again = openSearch(activity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_history).getVisibility());
        assertEquals(Arrays.asList("三里屯店 牛仔周末八折"), texts(again, R.id.txtcontent));
    }

    @Test
    public void theHistoryShowsTheNewestThreeAndADeletionKeepsTheHiddenOnes() throws Exception {
        // The four entries are stored in an order that differs from their history_date values, so
        // the order shown proves the page sorts by that field and keeps three.
        nearShop().edit().putString("history_search_json", "["
                + "{\"id\":1,\"shop_title\":\"王府井店 春装新品到店\",\"history_date\":\"2025-03-01 10:00:00\"},"
                + "{\"id\":2,\"shop_title\":\"西单店 运动专区开业\",\"history_date\":\"2025-03-04 10:00:00\"},"
                + "{\"id\":3,\"shop_title\":\"三里屯店 牛仔周末八折\",\"history_date\":\"2025-03-02 10:00:00\"},"
                + "{\"id\":4,\"shop_title\":\"国贸店 通勤系列上新\",\"history_date\":\"2025-03-03 10:00:00\"}]").commit();
        NearShopActivity activity = NearSupport.open();
        View search = openSearch(activity);
        // Sorted newest first, the ids are 2, 4, 3, 1; the first three are shown, id 1 is hidden,
        // and the operate label offers the full record.
        assertEquals(Arrays.asList("西单店 运动专区开业", "国贸店 通勤系列上新", "三里屯店 牛仔周末八折"),
                texts(search, R.id.txtcontent));
        assertEquals("全部搜索记录", text(search, R.id.txtOperate));

        // Index 1 of the shown delete icons is the second row, id 4; afterwards only ids 2 and 3
        // are listed, because the hidden id 1 is not brought into view.
        shown(search, R.id.imgdel).get(1).performClick();
        TestSupport.frames();
        assertEquals(Arrays.asList("西单店 运动专区开业", "三里屯店 牛仔周末八折"), texts(search, R.id.txtcontent));
        // The stored array still holds three entries: id 1, which was never shown, is kept, and
        // only id 4 is removed.
        JsonNode kept = new ObjectMapper().readTree(nearShop().getString("history_search_json", "[]"));
        assertEquals(3, kept.size());
        assertTrue(kept.toString().contains("王府井店") && !kept.toString().contains("国贸店"));

        EditText box = (EditText) search.findViewById(R.id.editsearch);
        box.setText("望京");
        // A keyword with no matching shop brings up the no-data view. Clearing the box must
        // restore the history layout and hide no-data, which is checked without waiting.
        until(() -> search.findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
        box.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.lindata).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.relnodata).getVisibility());
    }
}
