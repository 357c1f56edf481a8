/*
 * Drives the order screens under Robolectric as a logged-in user. Each test opens a tab of the
 * orders area through mine and waits with until for the rows the server sends. It then taps
 * through to a row's button or to OrderDetailActivity and accepts the dialog with confirm. Checks
 * read the toast and the order record held by server, where orderstate moves to 6 after receipt
 * and to 4 after a cancel. When a detail closes, giveResult hands its result back to the host so
 * the list can reload and the row can be seen to leave.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.screen;
import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.confirm;
import static com.Valvifen.Siren.orders.OrdersSupport.giveResult;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.order;
import static com.Valvifen.Siren.orders.OrdersSupport.row;
import static com.Valvifen.Siren.orders.OrdersSupport.rows;
import static com.Valvifen.Siren.orders.OrdersSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.util.RequestHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order lists by state, confirming receipt, and cancelling, deleting and reordering from the detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends TestSupport.LoggedInTest {
    @Test
    public void receiptIsConfirmedFromTheOrdersAwaitingIt() {
        // The awaiting-receipt tab is expected to hold exactly one order, so confirming it must
        // leave the list empty; rows is checked both before and after.
        TestSupport.Host host = mine(R.id.stay_order_layout);
        View list = screen(host).findViewById(R.id.confirm_list);
        until(() -> row(list, "男式印花短袖T恤") != null);
        assertEquals("待收货", text(screen(host), R.id.tvTitle));
        assertEquals(1, rows(list));
        View confirmButton = row(list, "男式印花短袖T恤").findViewById(R.id.actionBtn);
        assertEquals("确认收货", text(row(list, "男式印花短袖T恤"), R.id.actionBtn));

        // The click only raises a confirmation dialog, and confirm accepts it; nothing reaches the
        // server until then.
        confirmButton.performClick();
        confirm();
        untilToast("确认收货成功");
        // On the server the order moves to state 6. The list is expected to reload by itself, and
        // with no rows left the empty view relnodata must show.
        assertEquals(6, order(server, "1607050004").path("orderstate").asInt());
        until(() -> rows(list) == 0);
        assertEquals(View.VISIBLE, screen(host).findViewById(R.id.relnodata).getVisibility());
    }

    @Test
    public void anUnpaidOrderIsCancelledFromItsDetailAndLeavesTheUnpaidList() {
        TestSupport.Host host = mine(R.id.wait_pay_layout);
        View list = screen(host).findViewById(R.id.pay_list);
        // Two unpaid orders to start with; the one cancelled here is 1607090006, so only the other
        // should remain.
        until(() -> rows(list) == 2);
        row(list, "男式梭织运动夹克").findViewById(R.id.infoLayoutView).performClick();
        OrderDetailActivity detail = started(host, OrderDetailActivity.class);
        assertEquals("订单编号:  1607090006", text(detail.getWindow().getDecorView(), R.id.originOrderTv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.canleOrderLL).getVisibility());
        assertEquals("立即支付", text(detail.getWindow().getDecorView(), R.id.actionBtn));

        detail.findViewById(R.id.cancleOrder).performClick();
        confirm();
        untilToast("订单取消成功");
        // A successful cancel finishes the detail, which is why giveResult is needed below to
        // bring its result back to the host.
        assertTrue(detail.isFinishing());
        assertEquals(4, order(server, "1607090006").path("orderstate").asInt());

        giveResult(host, detail);
        until(() -> rows(list) == 1);
        assertTrue(row(list, "女式速干运动T恤") != null);
    }

    @Test
    public void aCancelledOrderCanBeOrderedAgainOrDeleted() {
        TestSupport.Host host = mine(R.id.all_layout);
        View list = screen(host).findViewById(R.id.all_order_list);
        until(() -> row(list, "女式高腰直筒牛仔裤") != null);
        // The all tab is expected to list six orders for this account, whatever their states.
        assertEquals(6, rows(list));
        View cancelled = row(list, "女式高腰直筒牛仔裤");
        assertEquals("已取消", text(cancelled, R.id.actionBtn));
        cancelled.findViewById(R.id.infoLayoutView).performClick();
        OrderDetailActivity detail = started(host, OrderDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delorderLL).getVisibility());

        // Ordering again does not touch the server: it starts ConfirmOrderActivity with the
        // order's goods in the productarr extra, where the first is product 104.
        detail.findViewById(R.id.ageinPayBtn).performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), again.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Productids> goods = (ArrayList<Productids>) again.getSerializableExtra("productarr");
        assertEquals(104, goods.get(0).getId());

        // Deleting removes the record outright, so order returns null, and the detail reports
        // RESULT_OK to the screen that opened it.
        detail.findViewById(R.id.delorder).performClick();
        confirm();
        untilToast("订单删除成功");
        assertNull(order(server, "1606100001"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** A detail left open while the order was cancelled elsewhere cannot cancel it again. */
    @Test
    public void cancellingAnOrderNoLongerUnpaidFails() {
        TestSupport.Host host = mine(R.id.wait_pay_layout);
        View list = screen(host).findViewById(R.id.pay_list);
        until(() -> rows(list) == 2);
        row(list, "女式速干运动T恤").findViewById(R.id.infoLayoutView).performClick();
        OrderDetailActivity detail = started(host, OrderDetailActivity.class);

        // An AtomicBoolean is a mutable flag that the anonymous handler can set and the until
        // lambda can read. onFinish runs after success and failure alike, so the wait ends either
        // way.
        AtomicBoolean done = new AtomicBoolean();
        // Cancels 1607080005 directly while its detail is still open, so the detail's own cancel
        // below meets an order already in state 4.
        RequestHelper.cancelOrder(host, "1607080005", 1, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                done.set(true);
            }
        });
        until(done::get);
        detail.findViewById(R.id.cancleOrder).performClick();
        confirm();
        untilToast("订单取消失败");
        // On failure the detail stays open and the state is still 4.
        assertFalse(detail.isFinishing());
        assertEquals(4, order(server, "1607080005").path("orderstate").asInt());
    }
}
