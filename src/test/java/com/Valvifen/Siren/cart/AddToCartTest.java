/*
 * Tests adding goods to the cart from the goods detail screen. A guest's cart is kept in
 * preferences as "cart_json" with a piece total in "cart_count", while a logged-in user's cart
 * lives on the server, read here through user.cart. detailActivity opens the detail screen and
 * waits for its goods and sizes to load. The add button then opens a colour and size popup, which
 * popup returns and chip drives, while badge reads the cart count shown on screen. Counts above
 * the stock are cut or refused, and the stock counted includes the pieces already in the cart.
 */
package com.Valvifen.Siren.cart;

import static com.Valvifen.Siren.TestSupport.call;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.texts;
import static com.Valvifen.Siren.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.GoodsDetailActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.fragment.CartFragmentGoodsDetails;
import com.Valvifen.Siren.fragment.GoodsDetailFragment;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.CartCountView;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AddToCartTest extends TestSupport.StandInTest {
    /**
     * Builds GoodsDetailActivity for the goods id and returns the controller, so callers can also
     * drive pause and resume.
     */
    static ActivityController<GoodsDetailActivity> detailActivity(String goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("goodsid", goodsId);
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
        // The add button turns enabled and the size grid fills only after the goods data has
        // loaded, so tests start from a loaded page.
        until(() -> controller.get().findViewById(R.id.add_cart_layout).isEnabled()
                && ((ViewGroup) controller.get().findViewById(R.id.gridSize)).getChildCount() > 0);
        return controller;
    }

    /** The colour/size popup the add-to-cart button opened. */
    static View popup() {
        // The popup opened most recently by the add-to-cart button; a test must open it before
        // calling this.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** Taps the chip with this text in the popup's colour or size row. */
    static void chip(View popup, int row, String name) {
        // row is the id of the colour or size grid. Chips are matched on their name text, and an
        // AssertionError names any text that matches no chip.
        ViewGroup chips = (ViewGroup) popup.findViewById(row);
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (name.equals(((TextView) chip.findViewById(R.id.name)).getText().toString())) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + name);
    }

    static String badge(View root) {
        // Returns the text of the first CartCountView under root, or "" when that badge is hidden
        // or none exists.
        for (View v : TestSupport.all(root, View.NO_ID)) {
            if (v instanceof CartCountView) {
                return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
            }
        }
        return "";
    }

    @Test
    public void guestPicksColourSizeAndCountIntoTheStoredCartAndTheBadgeFollows() throws Exception {
        GoodsDetailActivity detail = detailActivity("101").get();
        detail.findViewById(R.id.add_cart_layout).performClick();
        View popup = popup();
        chip(popup, R.id.gridColor, "黑色");
        chip(popup, R.id.gridSize, "L");
        // 黑色 L has 3 in stock: a count of 5 is cut to 3.
        ((EditText) popup.findViewById(R.id.edt_stock_count)).setText("5");
        assertEquals("3", ((EditText) popup.findViewById(R.id.edt_stock_count)).getText().toString());
        popup.findViewById(R.id.add_cart_layout).performClick();
        TestSupport.frames();

        // The stored cart JSON is read back into Productids objects; "[]" stands for a missing
        // key.
        Productids[] cart = new ObjectMapper().readValue(TestSupport.prefs().getString("cart_json", "[]"), Productids[].class);
        assertEquals(1, cart.length);
        assertEquals(10123, cart[0].getSkuid());
        assertEquals(3, cart[0].getCount());
        // cart_count holds the total number of pieces, here the 3 of the one line.
        assertEquals(3, TestSupport.prefs().getInt("cart_count", 0));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", badge(detail.getWindow().getDecorView()));
    }

    @Test
    public void loggedInAddGoesToTheServerCartShownByTheCartPushedFromDetail() throws Exception {
        TestSupport.login("13800000001", "siren123");
        // Uses GoodsDetailTest's helper to show the detail page as a fragment in a host activity,
        // so the cart fragment it pushes can be found.
        GoodsDetailFragment fragment = GoodsDetailTest.detail("101");
        TestSupport.Host host = TestSupport.host(fragment);
        View root = fragment.getView();
        until(() -> root.findViewById(R.id.add_cart_layout).isEnabled());

        root.findViewById(R.id.add_cart_layout).performClick();
        View popup = popup();
        // One tap on addIv raises the count from 1 to 2, the pro_num the server cart is then
        // checked for.
        popup.findViewById(R.id.addIv).performClick();
        popup.findViewById(R.id.add_cart_layout).performClick();
        // A logged-in add goes to the server, so the test waits until the user's server cart holds
        // the line.
        until(() -> user.cart.size() == 1);
        assertEquals(10111, user.cart.get(0).path("skuid").asInt());
        assertEquals(2, user.cart.get(0).path("pro_num").asInt());

        root.findViewById(R.id.cart).performClick();
        // Runs the pending fragment transaction so the cart fragment is already in the manager
        // when the loop looks for it.
        host.getSupportFragmentManager().executePendingTransactions();
        CartFragmentGoodsDetails cart = null;
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragmentGoodsDetails) {
                cart = (CartFragmentGoodsDetails) f;
            }
        }
        View cartRoot = cart.getView();
        until(() -> texts(cartRoot, R.id.tvTitle).contains("女式纯棉圆领T恤"));
        // The total is the one line: 79 x 2 = 158.
        assertEquals("￥158.00", text(cartRoot, R.id.total_price));
    }

    @Test
    public void countsAboveTheStockAreRefusedCountingWhatTheCartHolds() throws Exception {
        TestSupport.login("13800000001", "siren123");
        // The prodata key joins goods id, SKU id and 0 with "|", and its value is the piece count.
        call((a, h) -> RequestHelper.setCart(a, "{\"prodata\":{\"101|10123|0\":3},\"type\":1}", h));
        ActivityController<GoodsDetailActivity> controller = detailActivity("101");
        GoodsDetailActivity detail = controller.get();
        until(() -> "3".equals(badge(detail.getWindow().getDecorView())));

        // The page's own count: 白色 S has 12.
        ((EditText) detail.findViewById(R.id.edt_stock_count)).setText("20");
        // 20 is over the 12 in stock, so the field drops to 12 and a toast explains why.
        assertEquals("12", ((EditText) detail.findViewById(R.id.edt_stock_count)).getText().toString());
        assertEquals("库存不足,自动设置到最大库存", ShadowToast.getTextOfLatestToast());

        // 黑色 L has 3, all of them in the cart already.
        detail.findViewById(R.id.add_cart_layout).performClick();
        View popup = popup();
        chip(popup, R.id.gridColor, "黑色");
        chip(popup, R.id.gridSize, "L");
        // 3 in stock minus the 3 already in the cart leaves 0, so adding even one piece is
        // refused.
        popup.findViewById(R.id.add_cart_layout).performClick();
        assertEquals("购买数量超出库存，请重新选择", ShadowToast.getTextOfLatestToast());
        TestSupport.frames();
        assertEquals(1, user.cart.size());
        // The refused add leaves the server cart with its single line of 3.
        assertEquals(3, user.cart.get(0).path("pro_num").asInt());
    }

    @Test
    public void aGuestWhoLogsInFromTheFavouriteButtonGetsTheGoodsAsFavourite() throws Exception {
        GoodsDetailActivity detail = detailActivity("101").get();
        // A guest's favourite tap starts LoginActivity instead of sending the favourite.
        detail.findViewById(R.id.isfavorite_layout).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        TestSupport.login("13800000001", "siren123");
        // A RESULT_OK from login, with no data, makes the detail screen send the favourite it was
        // asked for.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        // Coming back from login opens no colour and size popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        until(() -> user.favGoods.contains(101));
    }

    @Test
    public void theStockLeftBesideTheCartStaysTheSameEachTimeTheScreenComesBack() throws Exception {
        TestSupport.login("13800000001", "siren123");
        call((a, h) -> RequestHelper.setCart(a, "{\"prodata\":{\"101|10111|0\":2},\"type\":1}", h));
        ActivityController<GoodsDetailActivity> controller = detailActivity("101");
        View root = controller.get().getWindow().getDecorView();
        until(() -> "2".equals(badge(root)));
        // Each pause and resume hides the badge and then fills it again with 2, the same number
        // each time.
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            assertEquals("", badge(root));
            until(() -> "2".equals(badge(root)));
        }

        // 白色 S has 12, 2 of them in the cart.
        controller.get().findViewById(R.id.add_cart_layout).performClick();
        View popup = popup();
        ((EditText) popup.findViewById(R.id.edt_stock_count)).setText("20");
        // 12 in stock minus the 2 in the cart leaves 10, so 20 is cut to 10.
        assertEquals("10", ((EditText) popup.findViewById(R.id.edt_stock_count)).getText().toString());
    }
}
