/*
 * Checks what the share sheet hands to ShareAction from three screens: home, a topic page opened
 * from a push extra, and a promotion's goods list. ShareAction records each share in its static
 * SHARES list, which setUp empties before every test. shareTo waits for the latest popup to show,
 * taps a platform button, and checks that the sheet closed. It then returns the share most
 * recently recorded. Expected links are built from server.url(), so they follow whatever address
 * the server fixture runs on.
 */
package com.Valvifen.Siren.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.fragment.ActiveFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.fragment.TopicGoodsDetailFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import me.maxwin.view.XListView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends TestSupport.StandInTest {
    @Before
    public void setUp() {
        // SHARES is static and would otherwise keep the shares of earlier tests.
        ShareAction.clearSharesForTest();
    }

    private static PopupWindow sheet() {
        // Robolectric keeps the latest popup window of the application, which may still be one
        // opened earlier in the same test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ShareAction.Share shareTo(int platformButton) {
        // The sheet may open after the tap returns, so the test waits until a popup exists and is
        // showing.
        TestSupport.idleUntil(() -> sheet() != null && sheet().isShowing());
        sheet().getContentView().findViewById(platformButton).performClick();
        TestSupport.frames();
        assertFalse(sheet().isShowing());
        // The newest share is at the end of SHARES.
        return ShareAction.SHARES.get(ShareAction.SHARES.size() - 1);
    }

    @Test
    public void theHomeShareSheetHandsTheAppLinkAndTextToThePlatform() {
        HomeActivity home = BrowseSupport.openHome();
        BrowseSupport.tapTop(home, R.id.img_share2);

        ShareAction.Share share = shareTo(R.id.ivWeiXin);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals(server.url() + "/index.php/home/share/app", share.targetUrl);
        assertEquals("我在用Siren逛衣橱，一起来看看：", share.text);
        assertEquals("Siren", share.title);
    }

    @Test
    public void aTopicSharesItsOwnLinkAndTitle() {
        // A JPush extra holding huodong_id "2" makes HomeActivity open topic 2 when it starts.
        Intent push = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"huodong_id\":\"2\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        TopicGoodsDetailFragment topicPage = BrowseSupport.waitForTop(home, TopicGoodsDetailFragment.class);
        // On the topic page, the view with id cart is the button that opens the share sheet.
        BrowseSupport.find(topicPage, R.id.cart).performClick();

        ShareAction.Share share = shareTo(R.id.ivWeiBo);
        Catalogue.Topic topic = server.goods.topic(2);
        assertEquals(SHARE_MEDIA.SINA, share.platform);
        assertEquals(server.url() + "/index.php/home/share/topic/id/2", share.targetUrl);
        assertEquals(topic.title, share.title);
        assertTrue(share.text.endsWith(topic.title));
    }

    /** Opens the promotion at the position from the promotions page and waits for its goods. */
    private static GoodsListFragment openPromotion(HomeActivity home, ActiveFragment active, int position) {
        XListView2 entries = (XListView2) BrowseSupport.find(active, R.id.listview);
        // The position is passed both as the position and as the row id, with no clicked view.
        entries.performItemClick(null, position, position);
        GoodsListFragment list = BrowseSupport.waitForTop(home, GoodsListFragment.class);
        XListView2 goods = (XListView2) BrowseSupport.find(list, R.id.goods_obj_list);
        // The goods list counts as open only once at least one goods row has loaded.
        TestSupport.idleUntil(() -> goods.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void aGroupsGoodsListSharesItsGroupAndAListWithoutOneOpensNoSheet() {
        HomeActivity home = BrowseSupport.openHome();
        List<Catalogue.Entry> all = server.goods.activities();
        ActiveFragment active = BrowseSupport.openPromotions(home, all.size());

        // "女装上新" lists the group 1-11 (上装)
        int women = -1;
        int everything = -1;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).type == 2) {
                if (all.get(i).group == null) {
                    everything = i;
                } else {
                    women = i;
                }
            }
        }
        GoodsListFragment list = openPromotion(home, active, women);
        BrowseSupport.find(list, R.id.cart).performClick();
        ShareAction.Share share = shareTo(R.id.ivQQSpace);
        Catalogue.Group group = server.goods.group(11);
        assertEquals(SHARE_MEDIA.QZONE, share.platform);
        assertEquals("Siren · " + group.name, share.title);
        // The link ends with the group value of the promotion entry, and the title joins "Siren ·
        // " with that group's name.
        assertEquals(server.url() + "/index.php/home/share/goodslist/group/" + all.get(women).group, share.targetUrl);
        BrowseSupport.find(list, R.id.back).performClick();
        BrowseSupport.waitForTop(home, ActiveFragment.class);

        // "全场上新" names no group: there is nothing to share, and no sheet opens
        PopupWindow before = sheet();
        list = openPromotion(home, active, everything);
        BrowseSupport.find(list, R.id.cart).performClick();
        // Half a second gives a sheet time to appear if one were going to.
        TestSupport.idleFor(500);
        assertTrue(sheet() == before);
        // Only the share from the first list was recorded; the second tap recorded none.
        assertEquals(1, ShareAction.SHARES.size());
    }
}
