/*
 * Tests the search page opened from the home page's search bar. It covers the hot keyword grid,
 * brand suggestions while typing, the keyboard search key opening GoodsListFragment, and the
 * search history kept as JSON in preferences under "history_search_json". openSearch sets the home
 * field and waits for the hot keywords to load. results then reads the goods list from that same
 * home, so openSearch must run first. Expected counts and keywords come from the server fixture's
 * catalogue, so the assertions follow its data and not fixed numbers.
 */
package com.Valvifen.Siren.browse;

import static com.Valvifen.Siren.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends TestSupport.StandInTest {
    /**
     * Set by each openSearch call and read by results; a second openSearch call replaces it with a
     * new home screen.
     */
    private HomeActivity home;

    /** Opens the search page from the home page's search bar. */
    private SearchFragment openSearch() {
        home = BrowseSupport.openHome();
        BrowseSupport.tapTop(home, R.id.title_bar_inside);
        // The search bar tap pushes SearchFragment; waitForTop returns only once it is the top
        // fragment of home.
        SearchFragment search = BrowseSupport.waitForTop(home, SearchFragment.class);
        GridView hot = (GridView) BrowseSupport.find(search, R.id.gridview);
        // The grid gets its adapter only when the hot keywords arrive, so tests that read it start
        // after loading.
        TestSupport.idleUntil(() -> hot.getAdapter() != null);
        return search;
    }

    /** Waits for the goods list of the search and returns the titles it shows. */
    private List<String> results(String keyword) {
        GoodsListFragment list = BrowseSupport.waitForTop(home, GoodsListFragment.class);
        // The goods list fragment shows the searched keyword as its title.
        assertEquals(keyword, ((TextView) BrowseSupport.find(list, R.id.tvTitle)).getText().toString());
        XListView2 goods = (XListView2) BrowseSupport.find(list, R.id.goods_obj_list);
        // The number of rows the list should reach is taken from the catalogue's own search for
        // the keyword; the wait ends when the adapter holds exactly that many.
        int expected = server.goods.search(keyword).size();
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == expected);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < expected; i++) {
            // Passing a null convertView inflates a fresh row for each position, so titles are
            // read straight from the adapter without the list having laid out its rows.
            View item = goods.getAdapter().getView(i, null, goods);
            titles.add(((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Reads the txtcontent text of the first count rows, inflated without a parent; used for the
     * hot grid, brand suggestions and history rows alike.
     */
    private static List<String> rows(ListAdapter adapter, int count) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.txtcontent)).getText().toString());
        }
        return names;
    }

    @Test
    public void hotKeywordsAndTypedKeywordsFindTheGoodsNamedAndOnlyTypedOnesAreKept() {
        // Clears any stored history so the later checks on what is kept start from nothing.
        prefs().edit().remove("history_search_json").commit();
        SearchFragment search = openSearch();
        GridView hot = (GridView) BrowseSupport.find(search, R.id.gridview);
        // The grid lists the catalogue's hot keywords in the same order.
        assertEquals(server.goods.hotKeywords, rows(hot.getAdapter(), hot.getAdapter().getCount()));

        // typing suggests the brands whose name holds the text
        EditText edit = (EditText) BrowseSupport.find(search, R.id.editsearch);
        ListView brands = (ListView) BrowseSupport.find(search, R.id.listview);
        edit.setText("nike");
        // The one suggestion shows the name 耐克 although "nike" was typed, so a match is not
        // limited to the text that is displayed.
        TestSupport.idleUntil(() -> brands.getVisibility() == View.VISIBLE && brands.getAdapter().getCount() == 1);
        assertEquals("耐克", rows(brands.getAdapter(), 1).get(0));
        edit.setText("zzz");
        View noData = BrowseSupport.find(search, R.id.relnodata);
        // Text that matches no brand shows the relnodata view instead.
        TestSupport.idleUntil(() -> noData.getVisibility() == View.VISIBLE);

        // the search key finds the goods whose names hold the keyword, and keeps the keyword
        edit.setText("牛仔");
        // IME_ACTION_SEARCH acts as the keyboard's search key and starts the search for the typed
        // text.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (String title : results("牛仔")) {
            assertTrue(title, title.contains("牛仔"));
        }
        // The typed keyword is written into the stored history JSON.
        assertTrue(prefs().getString("history_search_json", "").contains("牛仔"));

        // a hot keyword searches too, but is not kept
        search = openSearch();
        hot = (GridView) BrowseSupport.find(search, R.id.gridview);
        // The click listener is on the inflated row's rlContent, so clicking the unattached view
        // from getView still starts the search for keyword 2.
        hot.getAdapter().getView(2, null, hot).findViewById(R.id.rlContent).performClick();
        List<String> shoes = results(server.goods.hotKeywords.get(2));
        assertFalse(shoes.isEmpty());
        // A keyword taken from the hot grid is searched but not added to the history.
        assertFalse(prefs().getString("history_search_json", "").contains(server.goods.hotKeywords.get(2)));
    }

    @Test
    public void historyShowsTheNewestThreeExpandsDeletesOneAndClearsAll() {
        // Five entries are stored out of date order. The newest three by date are 李宁 (03-05), 跑步鞋
        // (03-04) and T恤 (03-03), the rows the history should show first.
        prefs().edit().putString("history_search_json", "["
                + "{\"name\":\"外套\",\"date\":\"2024-03-01 10:00:00\"},"
                + "{\"name\":\"李宁\",\"date\":\"2024-03-05 10:00:00\"},"
                + "{\"name\":\"T恤\",\"date\":\"2024-03-03 10:00:00\"},"
                + "{\"name\":\"跑步鞋\",\"date\":\"2024-03-04 10:00:00\"},"
                + "{\"name\":\"牛仔裤\",\"date\":\"2024-03-02 10:00:00\"}]").commit();
        SearchFragment search = openSearch();
        ListView history = (ListView) BrowseSupport.find(search, R.id.listview_history);
        // The history list wraps its adapter in a HeaderViewListAdapter to add a footer, so the
        // rows are read from the wrapped adapter.
        ListAdapter shown = ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter();
        List<String> newest = new ArrayList<String>();
        newest.add("李宁");
        newest.add("跑步鞋");
        newest.add("T恤");
        assertEquals(newest, rows(shown, shown.getCount()));

        // In the wrapping adapter, position 3 comes right after the three rows and is the footer,
        // whose txtOperate expands the list.
        TextView footer = (TextView) history.getAdapter().getView(3, null, history).findViewById(R.id.txtOperate);
        footer.performClick();
        // After expanding, all 5 entries show and the footer's text turns into the clear-all
        // action.
        assertEquals(5, shown.getCount());
        assertEquals("清空全部搜索记录", footer.getText().toString());

        // deleting one row keeps the others stored
        shown.getView(0, null, history).findViewById(R.id.imgdel).performClick();
        String stored = prefs().getString("history_search_json", "");
        assertFalse(stored.contains("李宁"));
        assertTrue(stored.contains("外套") && stored.contains("牛仔裤"));

        // clearing all asks first, then forgets every keyword
        footer.performClick();
        // Clear-all asks first through an AlertDialog, and the positive button confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.frames();
        // An empty JSON array is stored, and the whole history block is hidden.
        assertEquals("[]", prefs().getString("history_search_json", ""));
        assertEquals(View.GONE, BrowseSupport.find(search, R.id.view_history).getVisibility());
    }
}
