/*
 * Robolectric tests of the goods list opened from the promotions page's type 2 entry that has no
 * group, which lists every goods on sale. setUp opens that list and keeps the fragment and its
 * XListView2 in fields. The helpers read prices and titles by building row views from the adapter.
 * The tests compare these with the same goods sorted and filtered in the server's catalogue.
 */
package com.Valvifen.Siren.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.fragment.ActiveFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.sortlistview.GroupMemberBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.Catalogue;

/** The goods list of the promotion "全场上新" (every goods on sale): sorting, filters, paging. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest extends TestSupport.StandInTest {
    private HomeActivity home;
    private GoodsListFragment list;
    private XListView2 goods;

    @Before
    public void setUp() {
        home = BrowseSupport.openHome();
        List<Catalogue.Entry> all = server.goods.activities();
        ActiveFragment active = BrowseSupport.openPromotions(home, all.size());
        XListView2 entries = (XListView2) BrowseSupport.find(active, R.id.listview);
        // The loop keeps the last type 2 entry without a group, and the value stays -1 if there is
        // none.
        int everything = -1;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).type == 2 && all.get(i).group == null) {
                everything = i;
            }
        }
        // The row index equals the entry index because openPromotions waited for one row per
        // entry.
        entries.performItemClick(null, everything, everything);
        list = BrowseSupport.waitForTop(home, GoodsListFragment.class);
        goods = (XListView2) BrowseSupport.find(list, R.id.goods_obj_list);
    }

    private List<Double> prices() {
        List<Double> prices = new ArrayList<Double>();
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            View item = goods.getAdapter().getView(i, null, goods);
            String text = ((TextView) item.findViewById(R.id.tvPrice)).getText().toString();
            // The first character of the shown price is dropped and the rest is parsed, so a
            // symbol followed by "129.5" gives 129.5.
            prices.add(Double.valueOf(text.substring(1)));
        }
        return prices;
    }

    /** Whether the prices rise (direction 1) or fall (-1) along the list, never going back. */
    private static boolean ordered(List<Double> prices, int direction) {
        for (int i = 1; i < prices.size(); i++) {
            if (Double.compare(prices.get(i), prices.get(i - 1)) * direction < 0) {
                return false;
            }
        }
        return true;
    }

    private double cheapest() {
        // Starts at Double.MAX_VALUE, which is returned unchanged when nothing is on sale.
        double min = Double.MAX_VALUE;
        for (Catalogue.Goods g : server.goods.onSale()) {
            min = Math.min(min, g.price);
        }
        return min;
    }

    private String firstTitle() {
        View item = goods.getAdapter().getView(0, null, goods);
        return ((TextView) item.findViewById(R.id.tvTitle)).getText().toString();
    }

    private void loadMore() {
        // The footer view is the parent of the footer content, and clicking it asks for the next
        // page.
        View footer = (View) goods.findViewById(R.id.xlistview_footer_content).getParent();
        footer.performClick();
    }

    private void click(int id) {
        BrowseSupport.find(list, id).performClick();
    }

    @Test
    public void pagesOfTwentyLoadMoreUntilThereIsNoMore() {
        int total = server.goods.onSale().size();
        // More than 20 goods on sale guarantees that a second page exists.
        assertTrue(total > 20);
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20);
        List<Catalogue.Goods> newest = server.goods.onSale();
        // The first shown title must match the first goods after sorting the catalogue by key "4",
        // the order the list opens with.
        Catalogue.sort(newest, "4");
        assertEquals(newest.get(0).title, firstTitle());

        loadMore();
        // One more page reaches the total, so the catalogue holds between 21 and 40 goods on sale.
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == total);
        loadMore();
        // A third request finds nothing and only shows a toast, and the count must stay at the
        // total.
        TestSupport.idleUntil(() -> "没有更多了!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(total, goods.getAdapter().getCount());
    }

    @Test
    public void sortingByPriceTurnsTheOrderAndFilteringKeepsTheBrandAndPriceChosen() {
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20);

        // The first tap sorts by rising price and the second by falling price. Each wait also
        // requires a full first page of 20.
        click(R.id.btn_price);
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20 && ordered(prices(), 1));
        // The cheapest goods on sale must come first, within 0.001.
        assertEquals(cheapest(), prices().get(0), 0.001);
        click(R.id.btn_price);
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20 && ordered(prices(), -1));

        // the filter panel: brand 李宁, 100 to 300
        click(R.id.btn_filter);
        View panel = BrowseSupport.find(list, R.id.all_band_pop);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView brands = (ListView) BrowseSupport.find(list, R.id.country_lvcountry);
        // Moves the main looper's clock on by one second so that delayed work posted by the panel
        // runs before the brand list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> brands.getAdapter() != null && brands.getAdapter().getCount() > 0);
        // Finds the index of the brand row named 李宁; if there are several, the last match wins.
        int lining = -1;
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            if ("李宁".equals(((GroupMemberBean) brands.getAdapter().getItem(i)).getName())) {
                lining = i;
            }
        }
        brands.performItemClick(null, lining, lining);
        ((EditText) BrowseSupport.find(list, R.id.edt1)).setText("300");
        ((EditText) BrowseSupport.find(list, R.id.edt2)).setText("100");
        // A minimum of 300 with a maximum of 100 must be refused with a toast, and the panel must
        // stay open.
        click(R.id.listok);
        assertEquals("请填写正确的价格区间", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((EditText) BrowseSupport.find(list, R.id.edt1)).setText("100");
        ((EditText) BrowseSupport.find(list, R.id.edt2)).setText("300");
        click(R.id.listok);
        assertEquals(View.GONE, panel.getVisibility());
        // The expected result is brand 6 narrowed to prices from 100 to 300, and the title shows
        // the chosen brand.
        List<Catalogue.Goods> expected = server.goods.byBrand(6);
        Catalogue.filterPrice(expected, "100", "300");
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == expected.size());
        assertEquals("李宁", ((TextView) BrowseSupport.find(list, R.id.tvTitle)).getText().toString());
        for (int i = 0; i < expected.size(); i++) {
            View item = goods.getAdapter().getView(i, null, goods);
            assertEquals("李宁", ((TextView) item.findViewById(R.id.brand)).getText().toString());
        }
        // The falling price order chosen before the filter is kept after filtering.
        assertTrue(ordered(prices(), -1));

        // back closes an open panel before it leaves the list
        click(R.id.btn_filter);
        // With the panel open, a key-down for BACK only closes the panel and leaves the list on
        // top.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(BrowseSupport.top(home) == list);
    }
}
