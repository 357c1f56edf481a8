/*
 * Drives the order confirmation screen under Robolectric and checks each case twice: on screen,
 * and in the order the server records for the logged-in user. checkout turns a cart selection into
 * the intent the cart starts. confirm builds the confirmation activity from that intent and waits
 * until the payable total is drawn, so prices are only read after loading ends. The tests cover a
 * courier order whose address is changed through the picker, a bonded order that needs identity
 * details, and discounts chosen on the card screen. Each submission is found by the growth of
 * user.orders, then read at the count taken just before the tap.
 */
package com.Valvifen.Siren.cart;

import static com.Valvifen.Siren.TestSupport.all;
import static com.Valvifen.Siren.TestSupport.call;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.texts;
import static com.Valvifen.Siren.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ActivityPaySelecter;
import com.Valvifen.Siren.activity.AddressItemActivity;
import com.Valvifen.Siren.activity.CardActivity;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ConfirmOrderTest extends TestSupport.LoggedInTest {
    /** Checks out these lines from the cart; returns the confirmation it started. */
    static Intent checkout(String prodata, int lines) throws Exception {
        // Only the first activity the returned cart started is taken; Robolectric gives null here
        // if the cart started nothing.
        return shadowOf(CartSupport.checkout(prodata, lines)).getNextStartedActivity();
    }

    static ConfirmOrderActivity confirm(Intent intent) {
        // setup() takes the activity through create, start and resume before the wait begins.
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // The totals are filled in after the activity is up, so asserting on prices without this
        // wait could read an empty text.
        until(() -> text(confirm.getWindow().getDecorView(), R.id.real_price_key).length() > 0);
        return confirm;
    }

    @Test
    public void anOrderFromTheCartTakesItsLinesToTheChosenAddressAndGoesOnToPayment() throws Exception {
        // Stores a second address on the server before checkout, so the picker has a receiver to
        // choose besides the one shown by default.
        AddressItem office = new AddressItem();
        office.setRejname("西西");
        office.setMob("13800000009");
        office.setShen("浙江省");
        office.setShi("杭州市");
        office.setQu("滨江区");
        office.setMore("江南大道 588 号");
        call((a, h) -> RequestHelper.addAddress(a, office, h));

        // Three cart lines with a count of one each, and all three are selected.
        Intent started = checkout("{\"102|10211|0\":1,\"104|10412|0\":1,\"106|10612|0\":1}", 3);
        assertEquals(ConfirmOrderActivity.class.getName(), started.getComponent().getClassName());
        ConfirmOrderActivity confirm = confirm(started);
        View root = confirm.getWindow().getDecorView();
        // The confirmation opens with the account's existing receiver, not the address just added.
        assertEquals("收货人：小西", text(root, R.id.txtname));
        // The identity panel stays hidden when no line is bonded; the bonded test below expects it
        // shown.
        assertEquals(View.GONE, root.findViewById(R.id.rl_ht).getVisibility());
        // 259 + 499 + 59; 美特斯邦威's 59 is under 99 and pays 10 postage.
        assertEquals("￥817.00", text(root, R.id.price_key));
        assertEquals("￥10.00", text(root, R.id.postageWuLiu));
        // The payable total is goods plus postage: 817 + 10 = 827.
        assertEquals("￥827.00", text(root, R.id.real_price_key));

        root.findViewById(R.id.address_layout).performClick();
        // Tapping the address area starts the address picker, which is then built by hand from
        // that same intent.
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        assertEquals(AddressItemActivity.class.getName(), pick.getComponent().getClassName());
        AddressItemActivity picker = Robolectric.buildActivity(AddressItemActivity.class, pick).setup().get();
        View pickerRoot = picker.getWindow().getDecorView();
        // The address list loads after setup, so the test waits for the new receiver's name before
        // scanning rows.
        until(() -> texts(pickerRoot, R.id.name).contains("西西"));
        View row = null;
        // Every row is checked, and the last row whose name matches is the one kept.
        for (View item : all(pickerRoot, R.id.lin_item)) {
            if (texts(item, R.id.name).contains("西西")) {
                row = item;
            }
        }
        row.performClick();
        // Robolectric does not pass results between activities built separately, so the picker's
        // result intent is handed back with the original request intent.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("收货人：西西", text(root, R.id.txtname));

        // Counting first lets the new order be read by index once the list grows by one.
        int before = user.orders.size();
        root.findViewById(R.id.txtSubmit).performClick();
        until(() -> user.orders.size() == before + 1);
        ObjectNode order = user.orders.get(before);
        assertEquals(0, order.path("orderstate").asInt());
        assertEquals("西西", order.path("recv_rejname").asText());
        assertEquals("滨江区", order.path("recv_qu").asText());
        assertEquals(3, order.path("productids").size());
        // The stored price excludes postage, which is kept in its own field.
        assertEquals(817.0, order.path("price").asDouble(), 0.001);
        assertEquals(10.0, order.path("postage").asDouble(), 0.001);
        // Submitting also empties the server-side cart, and SKU 10211 reads a stock of 3
        // afterwards.
        assertTrue(user.cart.isEmpty());
        assertEquals(3, server.goods.stock(10211));
        // The payment screen is started only after the order is stored, so it is awaited instead
        // of read at once.
        until(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ActivityPaySelecter.class.getName(), pay.getComponent().getClassName());
    }

    @Test
    public void bondedGoodsAreOrderedWithTheBuyersRealNameAndIdNumber() throws Exception {
        // A single line of goods 109 makes the order bonded, which brings up the identity panel.
        ConfirmOrderActivity confirm = confirm(checkout("{\"109|10913|0\":1}", 1));
        View root = confirm.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_ht).getVisibility());
        ((EditText) root.findViewById(R.id.rejname)).setText("王西");
        int before = user.orders.size();
        root.findViewById(R.id.txtSubmit).performClick();
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());

        ((EditText) root.findViewById(R.id.et_idcard)).setText("330106199001011234");
        Thread.sleep(1100); // the button takes one tap a second
        root.findViewById(R.id.txtSubmit).performClick();
        until(() -> user.orders.size() == before + 1);
        ObjectNode order = user.orders.get(before);
        assertEquals("王西", order.path("realname").asText());
        assertEquals("330106199001011234", order.path("idcard").asText());
        // The three parts are joined so province, city and district are compared in a single
        // assertion.
        assertEquals("浙江省杭州市西湖区", order.path("bssend").asText() + order.path("bscity").asText()
                + order.path("bsarea").asText());
    }

    @Test
    public void couponsGiftCardsAndPointsComeFromTheCardScreenWithinTheirRules() throws Exception {
        // Builds the confirmation from one product line passed in the productids extra, without
        // going through the cart.
        Productids line = new Productids();
        line.setId(104);
        line.setSkuid(10412);
        line.setTitle("女式高腰直筒牛仔裤");
        line.setPrice(499.0);
        line.setCount(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("productids", line);
        ConfirmOrderActivity confirm = confirm(intent);
        View root = confirm.getWindow().getDecorView();

        root.findViewById(R.id.ll_card).performClick();
        Intent cards = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), cards.getComponent().getClassName());
        // The card screen is started with a points ceiling of 120 for this 499 order.
        assertEquals(120, cards.getIntExtra("max_jifen", 0));

        // A 20 yuan coupon and 100 points together: refused by the shop.
        Intent back = new Intent();
        back.putIntegerArrayListExtra("use_you_hui_card_id", ids(1));
        back.putIntegerArrayListExtra("use_gift_card_id", ids());
        back.putExtra("use_jifen", 100);
        shadowOf(confirm).receiveResult(cards, Activity.RESULT_OK, back);
        // The refusal arrives after the result is handled, so the toast is awaited.
        until(() -> "积分与优惠券不能同时使用".equals(ShadowToast.getTextOfLatestToast()));

        // The coupon and the 200 yuan gift card: 499 - 220.
        back.putIntegerArrayListExtra("use_gift_card_id", ids(1));
        back.putExtra("use_jifen", 0);
        shadowOf(confirm).receiveResult(cards, Activity.RESULT_OK, back);
        until(() -> "￥279.00".equals(text(root, R.id.real_price_key)));
        // The discount line shows the coupon and gift card together: 20 + 200 = 220.
        assertEquals("-￥220.00", text(root, R.id.yhprice_key));

        int before = user.orders.size();
        root.findViewById(R.id.txtSubmit).performClick();
        until(() -> user.orders.size() == before + 1);
        // After the order, the user holds exactly one coupon and no gift card.
        assertTrue(user.youhuicards.size() == 1 && user.giftcards.isEmpty());
    }

    /**
     * Copies the varargs into an ArrayList because putIntegerArrayListExtra only accepts that
     * type; calling it with no ids gives an empty list.
     */
    private static ArrayList<Integer> ids(Integer... ids) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer id : ids) {
            list.add(id);
        }
        return list;
    }
}
