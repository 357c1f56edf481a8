/*
 * Robolectric tests that walk the app's browse pages from the home screen and compare what they
 * show with the catalogue of the local shop server held in the inherited server field. Each test
 * starts HomeActivity through BrowseSupport and moves through the pages by clicks, side-bar
 * touches or the back key. After each move it waits with TestSupport.idleUntil for the expected
 * fragment to reach the top of the host's stack, and only then reads that fragment's views. Web
 * pages are checked in two ways: through ShadowWebView, which records loads and back calls, and by
 * fetching the address over HTTP from the server.
 */
package com.Valvifen.Siren.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.activity.WebviewActivity;
import com.Valvifen.Siren.fragment.ActiveFragment;
import com.Valvifen.Siren.fragment.BrandListFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.fragment.HomeFragment;
import com.Valvifen.Siren.fragment.TopicGoodsDetailFragment;
import com.Valvifen.Siren.fragment.WebviewFragment;
import com.Valvifen.Siren.sortlistview.GroupDataModle;
import com.Valvifen.Siren.sortlistview.SideBar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.XListView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import shopserver.Catalogue;

/** Brands A-Z, promotions, topics and web pages, each opened from the home page as the app does. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePagesTest extends TestSupport.StandInTest {
    /**
     * Activity under test, set at the start of each test that opens home.
     */
    private HomeActivity home;

    /**
     * Sends only a key-down for BACK straight to the activity's onKeyDown, then runs
     * TestSupport.frames() before the caller checks which fragment is on top.
     */
    private static void back(HomeActivity home) {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.frames();
    }

    @Test
    public void brandsStandUnderTheirLettersAndOpenTheirGoods() {
        home = BrowseSupport.openHome();
        BrowseSupport.tapTop(home, R.id.lin_main_t2);
        BrandListFragment brands = BrowseSupport.waitForTop(home, BrandListFragment.class);
        ListView sections = (ListView) BrowseSupport.find(brands, R.id.country_lvcountry);
        // The brand sections come from the server, so the adapter stays null until the answer is
        // handled and cannot be read earlier.
        TestSupport.idleUntil(() -> sections.getAdapter() != null);
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            // Each section item is a GroupDataModle whose type is its letter, so letters holds the
            // section headers in list order.
            letters.add(((GroupDataModle) sections.getAdapter().getItem(i)).getType());
        }
        // pinyin initials in order; 361° has none and stands last under "#"
        assertEquals(Arrays.asList("A", "B", "H", "L", "M", "N", "S", "Y", "Z", "#"), letters);

        // touching H on the side bar brings its brands to the top
        TestSupport.frames();
        SideBar sideBar = (SideBar) BrowseSupport.find(brands, R.id.sidrbar);
        // The touch treats the side bar as 27 rows of equal height and lands in the middle of row
        // 7, counting from 0. The assertions below expect that row to be H. With a height of 540
        // this gives y = 540 × 7.5 / 27 = 150.
        float y = sideBar.getHeight() * (7 + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        TestSupport.frames();
        // H is the third section (index 2, after A and B), so the touch must have scrolled it to
        // the top.
        assertEquals(2, sections.getFirstVisiblePosition());
        assertEquals("H", ((TextView) BrowseSupport.find(brands, R.id.dialog)).getText().toString());

        // 耐克 (N) opens a goods list of its own goods only
        View row = sections.getAdapter().getView(letters.indexOf("N"), null, sections);
        GridView grid = (GridView) row.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        GoodsListFragment list = BrowseSupport.waitForTop(home, GoodsListFragment.class);
        // Brand 7 of the catalogue is the brand expected in that cell. Its title must be both the
        // page title and the brand of every listed goods.
        Catalogue.Brand nike = server.goods.brand(7);
        assertEquals(nike.title, ((TextView) BrowseSupport.find(list, R.id.tvTitle)).getText().toString());
        XListView2 goods = (XListView2) BrowseSupport.find(list, R.id.goods_obj_list);
        int expected = server.goods.byBrand(nike.id).size();
        // The list fills asynchronously, so the loop below runs only once the count matches the
        // catalogue's goods for that brand.
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == expected);
        for (int i = 0; i < expected; i++) {
            View item = goods.getAdapter().getView(i, null, goods);
            assertEquals(nike.title, ((TextView) item.findViewById(R.id.brand)).getText().toString());
        }
    }

    @Test
    public void aBrandWithoutGoodsShowsSo() {
        home = BrowseSupport.openHome();
        BrowseSupport.tapTop(home, R.id.lin_main_t2);
        BrandListFragment brands = BrowseSupport.waitForTop(home, BrandListFragment.class);
        ListView sections = (ListView) BrowseSupport.find(brands, R.id.country_lvcountry);
        TestSupport.idleUntil(() -> sections.getAdapter() != null);
        // The last section is "#". Its first brand has no goods in the server's catalogue, so its
        // goods page must show the blank message instead of a list.
        View row = sections.getAdapter().getView(sections.getAdapter().getCount() - 1, null, sections);
        ((GridView) row.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        GoodsListFragment list = BrowseSupport.waitForTop(home, GoodsListFragment.class);
        TextView blank = (TextView) BrowseSupport.find(list, R.id.blank);
        // The message appears only after the empty answer arrives, hence the wait before the text
        // check.
        TestSupport.idleUntil(() -> blank.getVisibility() == View.VISIBLE);
        assertEquals("此品牌暂无商品", blank.getText().toString());
    }

    @Test
    public void promotionsOpenTopicsGoodsListsAndWebPages() throws IOException {
        home = BrowseSupport.openHome();
        List<Catalogue.Entry> entries = server.goods.activities();
        // Waits until the promotions list holds one row per catalogue entry, so a row index equals
        // the index into entries.
        ActiveFragment active = BrowseSupport.openPromotions(home, entries.size());
        XListView2 list = (XListView2) BrowseSupport.find(active, R.id.listview);

        // type 3: the topic's goods under its title
        int t = indexOfType(entries, 3);
        clickItem(list, t);
        TopicGoodsDetailFragment topicPage = BrowseSupport.waitForTop(home, TopicGoodsDetailFragment.class);
        Catalogue.Topic topic = server.goods.topic(entries.get(t).topicId);
        XListView2 goods = (XListView2) BrowseSupport.find(topicPage, R.id.goods_obj_list);
        // Only the topic's goods that are still on sale are expected in the list.
        int expected = server.goods.onSale(topic.goodsIds).size();
        View blank = BrowseSupport.find(topicPage, R.id.blank);
        // Both conditions are awaited because the blank view stays visible until the topic's goods
        // have loaded.
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() == expected && blank.getVisibility() == View.GONE);
        assertEquals(topic.title, ((TextView) BrowseSupport.find(topicPage, R.id.tvTitle)).getText().toString());
        // The page's own back button, not the key, must return to the promotions page.
        BrowseSupport.find(topicPage, R.id.back).performClick();
        BrowseSupport.waitForTop(home, ActiveFragment.class);

        // type 2: the goods of its group
        int g = indexOfType(entries, 2);
        clickItem(list, g);
        GoodsListFragment groupPage = BrowseSupport.waitForTop(home, GoodsListFragment.class);
        XListView2 groupGoods = (XListView2) BrowseSupport.find(groupPage, R.id.goods_obj_list);
        int inGroup = server.goods.inGroupPath(entries.get(g).group).size();
        TestSupport.idleUntil(() -> groupGoods.getAdapter().getCount() == inGroup);
        // Here the back key is used instead, which covers the key path out of a goods list.
        back(home);
        BrowseSupport.waitForTop(home, ActiveFragment.class);

        // type 1: its page on the web page screen
        int w = indexOfType(entries, 1);
        clickItem(list, w);
        // A type 1 entry starts WebviewActivity instead of pushing a fragment, so it shows up as
        // the next started intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.goods.url(entries.get(w).url), started.getStringExtra("url"));
        // The address must really answer with an HTML page, not only be well formed.
        assertServed(started.getStringExtra("url"));
    }

    @Test
    public void anUnknownTopicFromAPushShowsTheServersMessageAndBackReturnsHome() {
        // A push extra that names a topic id unknown to the server; HomeActivity reads it on start
        // and opens the topic page directly.
        Intent push = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"huodong_id\":\"999\"}");
        home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        TopicGoodsDetailFragment topicPage = BrowseSupport.waitForTop(home, TopicGoodsDetailFragment.class);
        TextView blank = (TextView) BrowseSupport.find(topicPage, R.id.blank);
        // The text comes from the server's answer, so the test waits for that exact message.
        TestSupport.idleUntil(() -> "该专题不存在或已结束".equals(blank.getText().toString()));
        assertEquals(View.VISIBLE, blank.getVisibility());

        // Back from a topic opened by a push returns to home instead of closing the activity.
        back(home);
        BrowseSupport.waitForTop(home, HomeFragment.class);
    }

    @Test
    public void aWebBannerOpensItsPageAndBackWalksThePageHistoryFirst() throws IOException {
        home = BrowseSupport.openHome();
        // Picks the first banner of type 1, the kind that opens a web page.
        Catalogue.Entry banner = server.goods.banners.get(indexOfType(server.goods.banners, 1));
        ListView list = (ListView) home.findViewById(R.id.homeListView);
        // A fresh copy of the top section gives access to the banner pager. The page at the
        // banner's index is then built and clicked, as a tap would do.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                list.getAdapter().getView(0, null, list).findViewById(R.id.viewPager);
        ((View) pager.getAdapter().instantiateItem(pager, server.goods.banners.indexOf(banner))).performClick();

        WebviewFragment page = BrowseSupport.waitForTop(home, WebviewFragment.class);
        // The web view is looked up from the activity, which holds the WebviewFragment's views.
        WebView web = (WebView) home.findViewById(R.id.web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(server.goods.url(banner.url), shadow.getLastLoadedUrl());
        assertServed(shadow.getLastLoadedUrl());

        // a link inside the page opens in the same view (the engine keeps the pages it showed);
        // back returns to the first page before it leaves
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        String link = server.url() + "/index.php/home/page/help";
        // A return of true means the app's client handles the link itself. The next assertion
        // shows that it loads the link in the same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(link);
        // With a page behind it, back must call goBack exactly once and keep the web page on top.
        back(home);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(BrowseSupport.top(home) == page);

        // The second back leaves for home. The old page counts as gone when it has no view or is
        // not visible.
        back(home);
        BrowseSupport.waitForTop(home, HomeFragment.class);
        assertFalse(page.getView() != null && page.isVisible());
    }

    @Test
    public void theWebPageScreenRefusesAnEmptyAddress() {
        // An empty url extra must be refused before any load happens.
        Intent intent = new Intent().putExtra("url", "");
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        TextView blank = (TextView) screen.findViewById(R.id.blank);
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertEquals("页面地址无效", blank.getText().toString());
        // No address was ever passed to the web view.
        assertEquals(null, shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** Loads the address as the web view would: the stand-in answers it with an HTML page. */
    private static void assertServed(String url) throws IOException {
        // Opens a real HTTP connection to the address, as the web view would.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        // Releases the connection once the status and content type have been read.
        page.disconnect();
    }

    /**
     * Returns the first index of an entry with the type. If none exists it throws AssertionError
     * instead of returning -1, so the test fails with the missing type named.
     */
    private static int indexOfType(List<Catalogue.Entry> entries, int type) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).type == type) {
                return i;
            }
        }
        throw new AssertionError("no entry of type " + type);
    }

    private static void clickItem(PLA_AdapterView<?> list, int position) {
        // Clicks a row of the PLA_AdapterView with a freshly built row view, passing the position
        // also as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
