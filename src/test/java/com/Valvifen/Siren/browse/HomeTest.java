/*
 * Robolectric tests of the home page: its five list sections checked against the server's
 * catalogue, the pages its items open, and the copy kept in the database that shows when the
 * server cannot be reached. section() builds a fresh section view on each call. cached() waits for
 * the banner rows written after a load, and setUp clears that table so each test begins without
 * it.
 */
package com.Valvifen.Siren.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.fragment.CategoryFragment;
import com.Valvifen.Siren.fragment.GoodsDetailFragment;
import com.Valvifen.Siren.fragment.HomeFragment;
import com.Valvifen.Siren.fragment.TopicGoodsDetailFragment;
import com.Valvifen.Siren.orm.DAOManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport.StandInTest {
    @Before
    public void setUp() throws Exception {
        // Clears the banner table that cached() counts.
        DAOManager.getInstance(RuntimeEnvironment.getApplication()).deleteAllConver();
    }

    /** A fresh copy of one of the home list's five sections, built as the list builds it. */
    private static View section(HomeActivity home, int position) {
        // Each call returns a new view, so a click on one copy does not touch the others.
        ListView list = (ListView) home.findViewById(R.id.homeListView);
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits until the home page's banners are kept in the database, and returns it. */
    private DAOManager cached() {
        DAOManager dao = DAOManager.getInstance(RuntimeEnvironment.getApplication());
        // A failed query counts as not yet stored, so the wait keeps polling instead of failing at
        // once.
        TestSupport.idleUntil(() -> {
            try {
                return dao.queryAllConver().size() == server.goods.banners.size();
            } catch (Exception e) {
                return false;
            }
        });
        return dao;
    }

    @Test
    public void homeShowsBannersRecommendationsActivitiesThemesAndOpensThem() throws Exception {
        HomeActivity home = BrowseSupport.openHome();

        View top = section(home, 0);
        // The top section shows one indicator dot per banner.
        assertEquals(server.goods.banners.size(), ((LinearLayout) top.findViewById(R.id.ll_point)).getChildCount());
        GridView recommended = (GridView) section(home, 1).findViewById(R.id.grid);
        assertEquals(server.goods.recommended.size(), recommended.getAdapter().getCount());
        ListView activities = (ListView) section(home, 2).findViewById(R.id.listview_mogou_huodong);
        assertEquals(server.goods.homeActivities.size(), activities.getAdapter().getCount());
        GridView themes = (GridView) section(home, 3).findViewById(R.id.grid_mogou_zt);
        assertEquals(server.goods.themes.size(), themes.getAdapter().getCount());
        LinearLayout feed = (LinearLayout) section(home, 4).findViewById(R.id.waterfall_container);
        // The feed is split over columns, so adding up each column's children gives the number of
        // goods shown; columns of 3 and 2 make 5.
        int fed = 0;
        for (int i = 0; i < feed.getChildCount(); i++) {
            fed += ((ViewGroup) feed.getChildAt(i)).getChildCount();
        }
        assertEquals(server.goods.specialRecommended.size(), fed);

        // a recommendation opens its goods
        ListAdapter adapter = recommended.getAdapter();
        // The click goes to the cell's inner lin view, which is the view that opens the goods.
        adapter.getView(0, null, recommended).findViewById(R.id.lin).performClick();
        GoodsDetailFragment detail = BrowseSupport.waitForTop(home, GoodsDetailFragment.class);
        // The goods id is passed to the detail page as a string argument.
        assertEquals(String.valueOf(server.goods.recommended.get(0)), detail.getArguments().getString("goodsid"));

        // the first banner (type 3) opens its topic
        ViewPager pager = (ViewPager) top.findViewById(R.id.viewPager);
        // Builds the pager page for position 0 and clicks it, as a tap on the first banner would.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        page.performClick();
        TopicGoodsDetailFragment topic = BrowseSupport.waitForTop(home, TopicGoodsDetailFragment.class);
        assertEquals(String.valueOf(server.goods.banners.get(0).topicId), topic.getArguments().getString("topic_id"));

        // the category tile opens the category page over home, with a way back
        section(home, 0).findViewById(R.id.lin_main_t1).performClick();
        CategoryFragment categories = BrowseSupport.waitForTop(home, CategoryFragment.class);
        assertEquals(View.VISIBLE, BrowseSupport.find(categories, R.id.relback).getVisibility());

        // and the page is kept for the next start
        assertFalse(cached().queryAllRecommend().isEmpty());
    }

    @Test
    public void homeShowsTheCachedCopyWhenTheServerIsDown() {
        // The first start fills the cache, and cached() waits until every banner is stored before
        // the server stops.
        BrowseSupport.openHome();
        cached();
        server.stop();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment fragment = BrowseSupport.waitForTop(home, HomeFragment.class);
        ListView list = (ListView) BrowseSupport.find(fragment, R.id.homeListView);
        // The list is filled from the cache without any wait.
        assertTrue(list.getAdapter() != null);
        assertEquals(server.goods.banners.size(),
                ((LinearLayout) section(home, 0).findViewById(R.id.ll_point)).getChildCount());
        // Gives a failed request 300 ms to show the retry panel, which must stay hidden.
        TestSupport.idleFor(300);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.rlNoNetwrok).getVisibility());
    }
}
