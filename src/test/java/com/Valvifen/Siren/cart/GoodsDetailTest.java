/*
 * Exercises the goods detail fragment inside the host from TestSupport.host, with no footbar. One
 * test reads how goods 101 is drawn and opens its picture viewer. Another logs in and toggles the
 * favourite, checking the count on screen and the server user's favGoods set. The last shows that
 * a guest tapping favourite is sent to LoginActivity, and that goods 115 raises the off-sale
 * alert.
 */
package com.Valvifen.Siren.cart;

import static com.Valvifen.Siren.TestSupport.all;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.PicActivity;
import com.Valvifen.Siren.fragment.GoodsDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopUser;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest extends TestSupport.StandInTest {
    /**
     * The arguments must be set before the fragment is hosted, because the fragment reads goodsid
     * from them when it loads.
     */
    static GoodsDetailFragment detail(String goodsId) {
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("goodsid", goodsId);
        bundle.putBoolean("hide_footbar", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Test
    public void detailShowsPicturesPriceColoursSizesAndRelatedGoodsAndOpensAPicture() {
        GoodsDetailFragment fragment = detail("101");
        TestSupport.Host host = TestSupport.host(fragment);
        View root = fragment.getView();
        // The related-goods grid gets its adapter late in loading, so the wait on it comes before
        // every other assertion.
        until(() -> ((GridView) root.findViewById(R.id.grid)).getAdapter() != null);
        assertEquals("优衣库   女式纯棉圆领T恤", text(root, R.id.tvTitle));
        // Goods 101 shows three pictures, two colours and three sizes.
        assertEquals(3, ((ViewPager) root.findViewById(R.id.vp_image)).getAdapter().getCount());
        assertEquals("￥79.0", text(root, R.id.tvPrice));
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.gridColor)).getChildCount());
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.gridSize)).getChildCount());
        assertTrue(((GridView) root.findViewById(R.id.grid)).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear_mogou_tj).getVisibility());

        // Tapping the first picture starts PicActivity with all three picture addresses in
        // pic_array.
        all(root, R.id.img2).get(0).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getStringArrayListExtra("pic_array").size());

        PicActivity pic = Robolectric.buildActivity(PicActivity.class, started).setup().get();
        assertEquals(3, ((ViewPager) pic.findViewById(R.id.pic_view_pager)).getAdapter().getCount());
        // The viewer opens on the first of the three pictures, so its title reads 1/3.
        assertEquals("1/3", text(pic.getWindow().getDecorView(), R.id.photoTitle));
    }

    @Test
    public void goodsAreKeptAsFavouriteAndLetGo() throws Exception {
        // After logging in, the server-side user is fetched so favourites can be checked where
        // they are stored.
        TestSupport.login("13800000001", "siren123");
        ShopUser user = server.userByName("13800000001");
        GoodsDetailFragment fragment = detail("101");
        TestSupport.host(fragment);
        View root = fragment.getView();
        // Each tap moves the count by one: from 56 to 57 on keeping the goods, and back to 56 on
        // letting it go.
        until(() -> text(root, R.id.likenum_tv).equals("关注(56)"));

        root.findViewById(R.id.isfavorite_layout).performClick();
        until(() -> text(root, R.id.likenum_tv).equals("关注(57)"));
        assertTrue(user.favGoods.contains(101));

        Thread.sleep(1100); // the button takes one tap a second
        root.findViewById(R.id.isfavorite_layout).performClick();
        until(() -> text(root, R.id.likenum_tv).equals("关注(56)"));
        assertFalse(user.favGoods.contains(101));
    }

    @Test
    public void guestsLogInToKeepFavouritesAndGoodsOffSaleAreFlagged() {
        GoodsDetailFragment fragment = detail("101");
        TestSupport.Host host = TestSupport.host(fragment);
        View root = fragment.getView();
        // The add-to-cart button becomes enabled once the detail has loaded, so the favourite tap
        // lands on a loaded page.
        until(() -> root.findViewById(R.id.add_cart_layout).isEnabled());
        root.findViewById(R.id.isfavorite_layout).performClick();
        // With no one logged in, the favourite tap starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Goods 115 is hosted next, and only the title of the alert it raises is checked.
        TestSupport.host(detail("115"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("亲,商品已下架", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
