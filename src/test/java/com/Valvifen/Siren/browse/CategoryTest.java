/*
 * Robolectric tests of the category page: the two-level tree read from the local shop server, the
 * goods list that a sub-category opens, and the copy of the tree kept in the RightCat tables. Both
 * tests start from empty tables, so whether the tree or the retry panel shows depends only on the
 * server state each test sets up.
 */
package com.Valvifen.Siren.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.RightCatSub;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.CategoryActivity;
import com.Valvifen.Siren.fragment.CategoryFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.orm.DAOManager;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.Catalogue;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends TestSupport.StandInTest {
    /**
     * The app's database singleton, shared with CategoryFragment, so rows written by one test
     * would otherwise remain for the next.
     */
    private final DAOManager dao = DAOManager.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Clearing both tables before each test keeps a cached tree from hiding a failed load.
        dao.deleteAllRightCat();
        dao.deleteAllRightCatSub();
    }

    /**
     * Builds each left row's view to read the name it shows, in list order.
     */
    private static List<String> leftNames(CategoryFragment fragment) {
        ListView left = (ListView) BrowseSupport.find(fragment, R.id.lvLeftCat);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            View row = left.getAdapter().getView(i, null, left);
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static List<String> mainGroupNames(ShopServer server) {
        List<String> names = new ArrayList<String>();
        for (Catalogue.Group main : server.goods.mainGroups()) {
            names.add(main.name);
        }
        return names;
    }

    @Test
    public void categoryTreeOpensTheGoodsOfASubCategory() throws Exception {
        CategoryActivity host = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        CategoryFragment fragment = BrowseSupport.waitForTop(host, CategoryFragment.class);
        ListView left = (ListView) BrowseSupport.find(fragment, R.id.lvLeftCat);
        // The tree arrives from the server, so the left list starts empty.
        TestSupport.idleUntil(() -> left.getAdapter().getCount() > 0);
        assertEquals(mainGroupNames(server), leftNames(fragment));
        // the tab's own page has nothing to go back to
        assertEquals(View.INVISIBLE, BrowseSupport.find(fragment, R.id.relback).getVisibility());

        // the second main group shows its groups, each with its subs
        Catalogue.Group main = server.goods.mainGroups().get(1);
        // Clicking the second main group fills the right pane at once, so its child count is
        // checked without waiting.
        left.performItemClick(null, 1, 1);
        ViewGroup right = (ViewGroup) BrowseSupport.find(fragment, R.id.llRightCat);
        // The right pane has one child per group of that main group, and each child holds a plSub
        // container with one child per sub.
        assertEquals(main.children.size(), right.getChildCount());
        Catalogue.Group group = main.children.get(0);
        ViewGroup subs = (ViewGroup) right.getChildAt(0).findViewById(R.id.plSub);
        assertEquals(group.name, ((TextView) right.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(group.children.size(), subs.getChildCount());

        Catalogue.Group sub = group.children.get(1);
        // The second sub of the first group must open a goods list that carries the sub's path in
        // its "group" argument.
        subs.getChildAt(1).performClick();
        GoodsListFragment list = BrowseSupport.waitForTop(host, GoodsListFragment.class);
        assertEquals("category_good", list.getArguments().getString("topic"));
        assertEquals(sub.path(), ((RightCatSub) list.getArguments().getSerializable("group")).getGroup());
        assertEquals(sub.name, ((TextView) BrowseSupport.find(list, R.id.tvTitle)).getText().toString());
        XListView2 goods = (XListView2) BrowseSupport.find(list, R.id.goods_obj_list);
        int expected = server.goods.inGroupPath(sub.path()).size();
        // Guards against an empty sub, where a count of zero would match at once and the wait
        // would prove nothing.
        assertTrue(expected > 0);
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == expected);

        // the tree is kept in the RightCat tables
        int groups = 0;
        for (Catalogue.Group m : server.goods.mainGroups()) {
            groups += m.children.size();
        }
        assertEquals(groups, dao.queryAllRightCat().size());
        assertTrue(dao.queryAllRightCatSub().size() > dao.queryAllRightCat().size());
    }

    @Test
    public void withTheServerDownTheCachedTreeShowsAndWithoutCacheTheRetryPanel() {
        // The server is stopped before the activity starts, and setUp cleared the tables, so there
        // is neither an answer nor a cache and the retry panel must appear.
        server.stop();
        CategoryActivity host = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        CategoryFragment empty = BrowseSupport.waitForTop(host, CategoryFragment.class);
        View retry = BrowseSupport.find(empty, R.id.rlNoNetwrok);
        TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        // once loaded, the tree stays on hand for the next time the server cannot be reached
        server = ShopServer.startAndPoint();
        BrowseSupport.find(empty, R.id.txtLoadAgain).performClick();
        ListView left = (ListView) BrowseSupport.find(empty, R.id.lvLeftCat);
        TestSupport.idleUntil(() -> left.getAdapter().getCount() > 0);
        assertEquals(View.GONE, retry.getVisibility());
        // Stopped again so the next activity can only show what the first load stored.
        server.stop();

        host = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        CategoryFragment cached = BrowseSupport.waitForTop(host, CategoryFragment.class);
        // The expected names still come from the stopped server's catalogue object.
        assertEquals(mainGroupNames(server), leftNames(cached));
        // Waits 300 ms so a failed request has time to show the retry panel, which must stay
        // hidden while cached data is shown.
        TestSupport.idleFor(300);
        assertEquals(View.GONE, BrowseSupport.find(cached, R.id.rlNoNetwrok).getVisibility());
    }
}
