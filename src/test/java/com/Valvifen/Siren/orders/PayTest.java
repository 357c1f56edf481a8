/*
 * Tests paying an unpaid order, either from the unpaid list or from an order's detail.
 * ActivityPaySelecter records the chosen way in the preferences, and giveResult hands the choice
 * back so the host starts the payment. The static recorders PayTask.ORDERS and
 * PaymentTask.PAYMENTS capture what each payment library would have received, and they are emptied
 * before every test. Checks then read the recorded request, the preference and the server's order
 * state, which stays 0 while the order is unpaid.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.prefs;
import static com.Valvifen.Siren.TestSupport.screen;
import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.giveResult;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.order;
import static com.Valvifen.Siren.orders.OrdersSupport.row;
import static com.Valvifen.Siren.orders.OrdersSupport.rows;
import static com.Valvifen.Siren.orders.OrdersSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ActivityPaySelecter;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.alipay.android.Keys;
import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paying an unpaid order: the way chosen in ActivityPaySelecter is kept in select_pay_which; the
 * billing stand-ins answer unpaid unless the test itself says paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends TestSupport.LoggedInTest {
    @Before
    public void setUp() {
        // The recorders are static, so without clearing them, requests left by an earlier test in
        // the same JVM would sit at index 0 here.
        PayTask.ORDERS.clear();
        PaymentTask.PAYMENTS.clear();
    }

    /** Taps pay on the unpaid list's order showing this goods, and picks a way to pay. */
    private TestSupport.Host payFromList(String goods, int way) {
        TestSupport.Host host = mine(R.id.wait_pay_layout);
        View list = screen(host).findViewById(R.id.pay_list);
        until(() -> rows(list) == 2);
        row(list, goods).findViewById(R.id.actionBtn).performClick();
        ActivityPaySelecter selecter = started(host, ActivityPaySelecter.class);
        selecter.findViewById(way).performClick();
        // Choosing a way closes the selecter at once; the payment starts only when giveResult
        // delivers its result to host.
        assertTrue(selecter.isFinishing());
        giveResult(host, selecter);
        return host;
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysToPay() throws Exception {
        OrdersSupport.installAlipay();
        TestSupport.Host host = payFromList("男式梭织运动夹克", R.id.zhifubao_layout);
        // The preference values seen in these tests are 1 for the zhifubao layout, 2 for weixin
        // and 3 for telecom.
        assertEquals(1, prefs().getInt("select_pay_which", -1));

        until(() -> !PayTask.ORDERS.isEmpty());
        String trade = PayTask.ORDERS.get(0);
        assertTrue(trade, trade.contains("out_trade_no=\"1607090006\""));
        assertTrue(trade, trade.contains("total_fee=\"599.0\""));
        assertTrue(trade, trade.contains("&sign=\""));
        // the order string is signed with the key the shop handed out
        int at = trade.indexOf("&sign=\"");
        // at points to the seven-character marker &sign=" so at + 7 is the first character of the
        // signature, which runs up to the quote before &sign_type. Everything before at is the
        // signed content.
        String sign = URLDecoder.decode(trade.substring(at + 7, trade.indexOf("\"&sign_type")), "UTF-8");
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        // The public key is Base64 X.509 data. SHA1WithRSA over the UTF-8 bytes before at must
        // match the signature once it is URL-decoded and then Base64-decoded.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(Keys.PUBLIC))));
        verifier.update(trade.substring(0, at).getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
        // frames lets pending work finish, so a late change to the order's state would be caught
        // by the next check.
        TestSupport.frames();
        assertEquals(0, order(server, "1607090006").path("orderstate").asInt());
        View list = screen(host).findViewById(R.id.pay_list);
        assertEquals("立即支付", text(row(list, "男式梭织运动夹克"), R.id.actionBtn));
    }

    @Test
    public void alipayAnsweringPaidShowsTheOrderPaid() {
        OrdersSupport.installAlipay();
        TestSupport.Host host = mine(R.id.wait_pay_layout);
        View list = screen(host).findViewById(R.id.pay_list);
        until(() -> rows(list) == 2);
        row(list, "女式速干运动T恤").findViewById(R.id.infoLayoutView).performClick();
        OrderDetailActivity detail = started(host, OrderDetailActivity.class);
        detail.findViewById(R.id.actionBtn).performClick();
        ActivityPaySelecter selecter = started(detail, ActivityPaySelecter.class);
        selecter.findViewById(R.id.zhifubao_layout).performClick();

        // This is set before giveResult, because the payment starts when the selecter's result
        // reaches the detail.
        PayTask.setNextResultPaidForTest(true);
        giveResult(detail, selecter);
        untilToast("支付成功");
        // The preference is 1 here too. The recorded trade carries the total 129 × 2 = 258, + 79 =
        // 337, + 8 postage = 345, − 20 coupon = 325.
        assertEquals(1, prefs().getInt("select_pay_which", -1));
        // price 129x2 + 79, postage 8, coupon 20
        assertTrue(PayTask.ORDERS.get(0), PayTask.ORDERS.get(0).contains("total_fee=\"325.0\""));
    }

    @Test
    public void withoutAlipayInstalledNothingIsPaid() {
        // installAlipay is not called, so the only outcome expected is the install toast, with no
        // trade recorded and the order still at 0.
        payFromList("男式梭织运动夹克", R.id.zhifubao_layout);
        untilToast("请安装支付宝后再付款,或选择其它支付方式!");
        TestSupport.frames();
        assertTrue(PayTask.ORDERS.isEmpty());
        assertEquals(0, order(server, "1607090006").path("orderstate").asInt());
    }

    @Test
    public void bestpayAndWechatLeaveTheOrderUnpaid() {
        // The telecom choice records a payment whose params carry the order number and the amount.
        // Its result code is RESULT_CANCELED, so the order stays unpaid.
        payFromList("男式梭织运动夹克", R.id.telecomLayout);
        assertEquals(3, prefs().getInt("select_pay_which", -1));
        until(() -> !PaymentTask.PAYMENTS.isEmpty());
        PaymentTask.Payment payment = PaymentTask.PAYMENTS.get(0);
        assertEquals("1607090006", payment.params.get("ORDERSEQ"));
        assertEquals("599.0", payment.params.get("ORDERAMOUNT"));
        assertEquals(Activity.RESULT_CANCELED, payment.resultCode);

        // The same steps run again with weixin. Without that app installed, only the install toast
        // appears and the order stays at state 0.
        payFromList("男式梭织运动夹克", R.id.weixin_layout);
        assertEquals(2, prefs().getInt("select_pay_which", -1));
        untilToast("请安装微信后再付款,或选择其它支付方式!");
        assertEquals(0, order(server, "1607090006").path("orderstate").asInt());
    }
}
