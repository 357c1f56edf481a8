/*
 * Tests the cart screen both for a logged-in user, whose lines are put on the server through
 * RequestHelper.setCart, and for a guest, whose lines sit in preferences. It checks the titles and
 * brand labels shown, the total price, and the checkout count in "结算(n)". It also covers raising a
 * count, unchecking a line, deleting checked lines, trimming a guest cart, and merging a guest
 * cart into the server cart after login. row finds a cart row by its title for per-row buttons,
 * count reads a SKU's pieces in the server cart, and brands lists the brand labels shown.
 */
package com.Valvifen.Siren.cart;

import static com.Valvifen.Siren.TestSupport.all;
import static com.Valvifen.Siren.TestSupport.call;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.texts;
import static com.Valvifen.Siren.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.view.ViewParent;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.CartActivity;
import com.Valvifen.Siren.util.RequestHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartTest extends TestSupport.StandInTest {
    /** The cart row (ll_content) that shows this title. */
    static View row(View root, String title) {
        // Climbs from the first matching title through its parents to the enclosing ll_content;
        // every title is expected to sit inside one.
        for (View v : all(root, R.id.tvTitle)) {
            if (title.equals(((android.widget.TextView) v).getText().toString())) {
                ViewParent p = v.getParent();
                while (((View) p).getId() != R.id.ll_content) {
                    p = p.getParent();
                }
                return (View) p;
            }
        }
        throw new AssertionError("no cart row " + title);
    }

    @Test
    public void cartShowsTheServerLinesWithTheirTotalAndChangesACount() throws Exception {
        TestSupport.login("13800000001", "siren123");
        call((a, h) -> RequestHelper.setCart(a, "{\"prodata\":{\"101|10111|0\":2,\"118|11811|0\":3},\"type\":1}", h));

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View root = cart.getWindow().getDecorView();
        // Both lines load asynchronously, so the test waits until both titles are shown.
        until(() -> texts(root, R.id.tvTitle).containsAll(Arrays.asList("女式纯棉圆领T恤", "女式速干运动T恤")));

        assertEquals(Arrays.asList("优衣库", "李宁"), brands(root));
        // 79 x 2, and 118's promotion: 99 for the first 2 of 3, 129 for the third.
        assertEquals("￥485.00", text(root, R.id.total_price));
        assertEquals("结算(5)", text(root, R.id.cart_count));

        row(root, "女式纯棉圆领T恤").findViewById(R.id.addIv).performClick();
        // user.cart's first line is the 101 line, so this waits until the server holds 3 pieces of
        // it.
        until(() -> user.cart.get(0).path("pro_num").asInt() == 3);
        // 79 x 3 = 237 plus 327 gives 564, for 3 + 3 = 6 pieces.
        assertEquals("￥564.00", text(root, R.id.total_price));
        assertEquals("结算(6)", text(root, R.id.cart_count));
    }

    @Test
    public void uncheckedLinesLeaveTheTotalAndCheckedOnesAreDeleted() throws Exception {
        TestSupport.login("13800000001", "siren123");
        call((a, h) -> RequestHelper.setCart(a, "{\"prodata\":{\"101|10111|0\":2,\"118|11811|0\":3},\"type\":1}", h));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View root = cart.getWindow().getDecorView();
        until(() -> texts(root, R.id.tvTitle).contains("女式速干运动T恤"));

        // Unchecking the second line drops its 327 and its 3 pieces, leaving 158 and 2.
        row(root, "女式速干运动T恤").findViewById(R.id.imgSelectAll).performClick();
        TestSupport.frames();
        assertEquals("￥158.00", text(root, R.id.total_price));
        assertEquals("结算(2)", text(root, R.id.cart_count));

        View delete = null;
        // Keeps the last visible delete button found.
        for (View v : all(root, R.id.txtdel)) {
            if (v.getVisibility() == View.VISIBLE) {
                delete = v;
            }
        }
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the checked 101 line is deleted, so the server keeps the one 11811 line.
        until(() -> user.cart.size() == 1);
        assertEquals(11811, user.cart.get(0).path("skuid").asInt());
        assertEquals(Arrays.asList("李宁"), brands(root));
    }

    @Test
    public void guestCartDropsGoodsTakenOffSaleAndCutsCountsToTheStock() throws Exception {
        TestSupport.prefs().edit().putString("cart_json", "["
                + "{\"id\":101,\"skuid\":10123,\"title\":\"女式纯棉圆领T恤\",\"pinpai\":\"优衣库\",\"price\":79.0,\"count\":5,\"stock\":3},"
                + "{\"id\":115,\"skuid\":11512,\"title\":\"男式纯色圆领T恤\",\"pinpai\":\"森马\",\"price\":49.0,\"count\":1,\"stock\":10},"
                + "{\"id\":102,\"skuid\":10211,\"title\":\"女式碎花雪纺衬衫\",\"pinpai\":\"ZARA\",\"price\":259.0,\"count\":1,\"stock\":4}]")
                .putInt("cart_count", 7).commit();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View root = cart.getWindow().getDecorView();
        until(() -> texts(root, R.id.tvTitle).contains("女式碎花雪纺衬衫"));

        // The 115 line is dropped from the cart, and 101 is cut to its stock of 3.
        assertFalse(texts(root, R.id.tvTitle).contains("男式纯色圆领T恤"));
        assertEquals("3", ((TextView) row(root, "女式纯棉圆领T恤").findViewById(R.id.count)).getText().toString());
        // 79 x 3 + 259 = 496, and cart_count becomes 3 + 1 = 4.
        assertEquals("￥496.00", text(root, R.id.total_price));
        assertEquals(4, TestSupport.prefs().getInt("cart_count", 0));
    }

    @Test
    public void aGuestCartJoinsTheServerCartAfterLogin() throws Exception {
        TestSupport.login("13800000001", "siren123");
        call((a, h) -> RequestHelper.setCart(a, "{\"prodata\":{\"118|11811|0\":1},\"type\":1}", h));
        // The guest cart holds SKU 10111 with 2 pieces, while the server already holds 118 with 1.
        TestSupport.prefs().edit().putString("cart_json", "[{\"id\":101,\"skuid\":10111,\"title\":\"女式纯棉圆领T恤\","
                + "\"pinpai\":\"优衣库\",\"price\":79.0,\"count\":2,\"stock\":12}]").putInt("cart_count", 2).commit();

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View root = cart.getWindow().getDecorView();
        // Opening the cart sends the guest line to the server, so the wait ends when the server
        // holds both lines.
        until(() -> user.cart.size() == 2);

        assertTrue(texts(root, R.id.tvTitle).containsAll(Arrays.asList("女式纯棉圆领T恤", "女式速干运动T恤")));
        assertEquals(2, count(10111));
        // After the merge, the guest cart in preferences is emptied to an empty JSON array.
        assertEquals("[]", TestSupport.prefs().getString("cart_json", null));
    }

    /** Pieces of the SKU in the user's cart on the stand-in. */
    private int count(int skuId) {
        // Returns the pro_num of the first line with this SKU, or 0 when the server cart has none.
        for (com.fasterxml.jackson.databind.node.ObjectNode line : user.cart) {
            if (line.path("skuid").asInt() == skuId) {
                return line.path("pro_num").asInt();
            }
        }
        return 0;
    }

    private static java.util.List<String> brands(View root) {
        java.util.List<String> brands = new java.util.ArrayList<>();
        // Hidden brand labels are skipped, so the list holds only the labels shown on screen, in
        // view-tree order.
        for (View v : all(root, R.id.txtbrand)) {
            if (v.getVisibility() == View.VISIBLE) {
                brands.add(((android.widget.TextView) v).getText().toString());
            }
        }
        return brands;
    }
}
