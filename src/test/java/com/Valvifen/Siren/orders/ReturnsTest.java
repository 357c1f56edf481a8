/*
 * Walks the return flow for the received order 1606200002. The detail's return button opens
 * RejectOrderActivity, where the user ticks lines, taps return, picks a reason from a list dialog
 * and confirms. Success is judged on the server record and on the returns tab. The record should
 * show orderstate 5, a back_status per line and the reason saved with the return, and the tab
 * should list the new return and open its detail in a fragment. The other two tests check
 * refusals: no line ticked, an order shipped too long ago, and a reason left over from a cancelled
 * dialog.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.screen;
import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.account;
import static com.Valvifen.Siren.orders.OrdersSupport.confirm;
import static com.Valvifen.Siren.orders.OrdersSupport.detail;
import static com.Valvifen.Siren.orders.OrdersSupport.giveResult;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.order;
import static com.Valvifen.Siren.orders.OrdersSupport.row;
import static com.Valvifen.Siren.orders.OrdersSupport.rows;
import static com.Valvifen.Siren.orders.OrdersSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.activity.RejectOrderActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Returning goods of a received order in three steps, and the list of returns. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest extends TestSupport.LoggedInTest {
    /** The return screen of the received order 1606200002, opened from its detail. */
    private static RejectOrderActivity returnScreen(OrderDetailActivity detail) {
        View button = detail.findViewById(R.id.rejectedll);
        // Asserting visibility first makes a hidden return button fail here, since performClick
        // would click it even while hidden.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.findViewById(R.id.rejectedBtn).performClick();
        return started(detail, RejectOrderActivity.class);
    }

    @Test
    public void aReceivedLineIsReturnedAndTheReturnIsListed() {
        OrderDetailActivity detail = detail(mine(R.id.all_layout), "女式碎花雪纺衬衫");
        RejectOrderActivity reject = returnScreen(detail);
        View lines = reject.findViewById(R.id.productids_list);
        // The order has two lines. Only the first is ticked, so only it should be returned.
        until(() -> rows(lines) == 2);

        // Each line shows its brand above its own title.
        assertEquals("ZARA", text(row(lines, "女式碎花雪纺衬衫"), R.id.tvPinPai));
        row(lines, "女式碎花雪纺衬衫").findViewById(R.id.imgSelectAll).performClick();
        reject.findViewById(R.id.rejectOrder).performClick();
        // clickOnItem(1) picks the second reason in the list dialog; its text is what the server
        // is expected to store under bak.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        untilToast("退货成功,正在处理中...");
        assertEquals(Activity.RESULT_OK, shadowOf(reject).getResultCode());
        ObjectNode returned = order(server, "1606200002");
        // State 5 marks the order as being returned. back_status becomes 0 on the ticked line and
        // stays -1 on the other line.
        assertEquals(5, returned.path("orderstate").asInt());
        assertEquals(0, returned.path("productids").path(0).path("back_status").asInt());
        assertEquals(-1, returned.path("productids").path(1).path("back_status").asInt());
        JsonNode bak = account(server).returns.get(0).path("bak");
        assertEquals(1, bak.size());
        assertEquals("尺码不合适", bak.path(0).path("reason").asText());

        giveResult(detail, reject);
        // Handing RESULT_OK back to the detail closes it too.
        assertTrue(detail.isFinishing());

        TestSupport.Host returns = mine(R.id.reject_layout);
        View list = screen(returns).findViewById(R.id.rejectOrderListView);
        until(() -> rows(list) == 1);
        assertTrue(text(list, R.id.rejectIdTv).startsWith("退换货单:  TH"));
        assertEquals("申请中", text(list, R.id.rejectStatus));
        assertEquals("ZARA", text(row(list, "女式碎花雪纺衬衫"), R.id.tvPinPai));
        list.findViewById(R.id.infoLayoutView).performClick();
        // Tapping the row swaps in a detail fragment; running the pending transactions makes it
        // present before its views are read.
        returns.getSupportFragmentManager().executePendingTransactions();
        assertEquals("原订单号:  1606200002", text(screen(returns), R.id.originOrderTv));
        // frames lets the fragment's goods load before the line is looked up.
        TestSupport.frames();
        assertEquals("ZARA", text(row(screen(returns).findViewById(R.id.productids_list), "女式碎花雪纺衬衫"), R.id.tvPinPai));
    }

    @Test
    public void aReturnNeedsALineAndClosesFifteenDaysAfterShipping() {
        OrderDetailActivity detail = detail(mine(R.id.all_layout), "女式碎花雪纺衬衫");
        RejectOrderActivity reject = returnScreen(detail);
        until(() -> rows(reject.findViewById(R.id.productids_list)) == 2);
        reject.findViewById(R.id.rejectOrder).performClick();
        // With no line ticked, the tap only shows the choose-goods toast.
        untilToast("请选择退货的商品");

        // As if the order had shipped 20 days ago, while the detail was left open.
        synchronized (server) {
            // The edit is made while holding the server object's lock, so it does not interleave
            // with code that synchronizes on server.
            for (ObjectNode order : account(server).orders) {
                if ("1606200002".equals(order.path("orderid").asText())) {
                    // fhtime is written in the yyyy-MM-dd HH:mm:ss form, twenty days back: 20 × 24
                    // × 60 × 60 × 1000 = 1,728,000,000 ms. The L keeps the product in long, which
                    // matters from 25 days on, where 2,160,000,000 is past the int range.
                    order.put("fhtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                            .format(new Date(System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000)));
                }
            }
        }
        // The return screen is reopened from the same detail, whose button was shown before the
        // edit. It is expected to refuse, list no lines and create no return.
        RejectOrderActivity late = returnScreen(detail);
        untilToast("该订单不能退货");
        assertEquals(0, rows(late.findViewById(R.id.productids_list)));
        assertTrue(account(server).returns.isEmpty());
    }

    @Test
    public void aReasonPickedInACancelledDialogIsNotSentFromTheNextOne() {
        OrderDetailActivity detail = detail(mine(R.id.all_layout), "女式碎花雪纺衬衫");
        RejectOrderActivity reject = returnScreen(detail);
        View lines = reject.findViewById(R.id.productids_list);
        until(() -> rows(lines) == 2);

        row(lines, "女式碎花雪纺衬衫").findViewById(R.id.imgSelectAll).performClick();
        reject.findViewById(R.id.rejectOrder).performClick();
        // A reason is picked, and then the dialog is cancelled with its negative button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.frames();

        // The second dialog is confirmed without a pick. The choice left from the first must not
        // be sent, so the reason toast appears.
        reject.findViewById(R.id.rejectOrder).performClick();
        confirm();
        assertTrue(ShadowToast.showedToast("请选择退货原因"));
        // idleFor(500) gives a wrongly sent request time to reach the server before the checks
        // that nothing was stored.
        TestSupport.idleFor(500);
        assertTrue(account(server).returns.isEmpty());
        assertEquals(-1, order(server, "1606200002").path("productids").path(0).path("back_status").asInt());
    }
}
