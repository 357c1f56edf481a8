/*
 * Tests the shop page reached from the nearby-shops list. enterShop waits for the five shops, taps
 * one row's enter button, lets frames run so the fragment transaction completes, and returns the
 * view of the NearShopGoodsFragment on top. One test reads the shop header, the first page of
 * goods, the promotions, the info tab and the next page, then opens a goods detail for this shop.
 * The other test covers a shop with no goods, and a shop id the server does not know that is added
 * straight to main_content.
 */
package com.Valvifen.Siren.near;

import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.near.NearSupport.shown;
import static com.Valvifen.Siren.near.NearSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.NearShopActivity;
import com.Valvifen.Siren.fragment.GoodsDetailFragment;
import com.Valvifen.Siren.fragment.NearShopGoodsFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = NearSupport.TALL)
public class NearShopGoodsTest extends TestSupport.StandInTest {
    /** Opens the near tab and enters the shop of the given row as its 进店 button does. */
    private static View enterShop(NearShopActivity activity, int row) {
        View list = NearSupport.top(activity).getView();
        until(() -> shown(list, R.id.tvShopTitle).size() == 5);
        shown(list, R.id.llZiTi).get(row).performClick();
        // The tap only queues the fragment change, so frames run before the top fragment is read.
        TestSupport.frames();
        Fragment shop = NearSupport.top(activity);
        assertTrue(shop instanceof NearShopGoodsFragment);
        return shop.getView();
    }

    @Test
    public void aShopsGoodsArePagedAndOpenGoodsDetail() {
        NearShopActivity activity = NearSupport.open();
        View root = enterShop(activity, 0);
        // The first page holds ten goods.
        until(() -> shown(root, R.id.tvShopTitle).size() == 10);

        assertEquals("Siren 王府井店", text(root, R.id.tvTitle));
        assertEquals("010-65120001", text(root, R.id.tvPhone));
        assertEquals("北京市东城区王府井大街 138 号", text(root, R.id.tvAddress));
        assertEquals("女式纯棉圆领T恤", texts(root, R.id.tvShopTitle).get(0));
        assertEquals("月销量 46", texts(root, R.id.tvSaleCountMonth).get(0));
        assertEquals("￥79.00", texts(root, R.id.tvPrice).get(0));
        // Two goods are on promotion: tag and promotion price beside the struck price.
        assertEquals(2, shown(root, R.id.cx_tab).size());
        // The promotion texts, in row order, are 599.00 and 99.00.
        assertEquals(Arrays.asList("￥599.00", "￥99.00"), texts(root, R.id.tvCXTab));

        // The shop's information tab.
        root.findViewById(R.id.llMerchantInfromation).performClick();
        // The tab switch takes effect only after frames run; the goods tab is restored the same
        // way before paging.
        TestSupport.frames();
        assertEquals("王府井步行街北口，商场一层。支持到店自提、试衣和免费修改裤长。", texts(root, R.id.tvShopDetail).get(0));
        root.findViewById(R.id.llGoods).performClick();
        TestSupport.frames();

        // 查看更多 brings the last goods on sale (the shop's off-sale T-shirt is left out).
        ((View) shown(root, R.id.xlistview_footer_content).get(0).getParent()).performClick();
        until(() -> shown(root, R.id.tvShopTitle).size() == 11);
        assertEquals("女式方头平底单鞋", texts(root, R.id.tvShopTitle).get(10));

        // A goods' row opens its detail, for this shop.
        View row = null;
        // The row is found by its title, and the last match is kept.
        for (View title : shown(root, R.id.tvShopTitle)) {
            if ("女式碎花雪纺衬衫".equals(((TextView) title).getText().toString())) {
                row = title;
            }
        }
        // Climbs from the title up to the direct child of the goods list view, which is the row
        // that handles the tap.
        while (row.getParent() != root.findViewById(R.id.nearShopGoodsListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestSupport.frames();
        Fragment detail = NearSupport.top(activity);
        assertTrue(detail instanceof GoodsDetailFragment);
        // The detail gets goods 102 as its goodsid and the shop with id 1 in its arguments.
        assertEquals("102", detail.getArguments().getString("goodsid"));
        assertEquals(1, ((Shop) detail.getArguments().getSerializable("shop")).getId());
    }

    @Test
    public void aShopWithoutGoodsShowsTheEmptyViewAndAnUnknownShopIsRefused() {
        NearShopActivity activity = NearSupport.open();
        // The fifth shop, at index 4, has no goods, so the empty view shows and the list is
        // hidden.
        View empty = enterShop(activity, 4);
        until(() -> empty.findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.nearShopGoodsListView).getVisibility());

        Shop gone = new Shop();
        // Id 99 is a shop the server does not have; the fragment is added directly, and the
        // server's answer raises the toast.
        gone.setId(99);
        gone.setShop_name("Siren 已关闭的店");
        NearShopGoodsFragment fragment = new NearShopGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("shop", gone);
        bundle.putBoolean("hide_footbar", true);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
        until(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
