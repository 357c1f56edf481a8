/*
 * Walks through the invoice entry of the mine tab against the shop server. The steps are the empty
 * invoice list, the orders that can be invoiced, the form built from the ticked order, submitting
 * with a title, and cancelling the resulting request. Screens are swapped inside one Host through
 * its fragment manager, so after each step the test runs pending transactions and reads
 * screen(host) again instead of keeping an old view. The server's account for the demo user is
 * read directly to check what was stored or removed.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.screen;
import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.account;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.rows;
import static com.Valvifen.Siren.orders.OrdersSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.MuchOrderDetailActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invoices from the mine tab: asking for one over chosen orders, and cancelling it (apiApp). */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest extends TestSupport.LoggedInTest {
    /** From the invoice list, ticks the newest paid order and goes on to the invoice form. */
    private static View invoiceForm(TestSupport.Host host) {
        // linadd opens the orders that can be invoiced; screen(host) is read again after the
        // transaction because the page shown has changed.
        screen(host).findViewById(R.id.linadd).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        View orders = screen(host);
        View list = orders.findViewById(R.id.recepit_order_list);
        // Three order rows are expected; the first row's number is checked so the tick below is
        // known to apply to that order.
        until(() -> rows(list, R.id.recepit_no) == 3);
        assertEquals("普通订单  1607050004", text(list, R.id.recepit_no));
        // findViewById returns the first select icon in the list, which belongs to the row just
        // checked; ticking it makes the next button visible.
        list.findViewById(R.id.imgselect).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.next_tv).getVisibility());
        orders.findViewById(R.id.next_tv).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        View form = screen(host);
        // The form counts as loaded once its scroll view shows; its detail grid then holds three
        // children for the single ticked order.
        until(() -> form.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        assertEquals(3, ((ViewGroup) form.findViewById(R.id.gridDetail)).getChildCount());
        return form;
    }

    @Test
    public void anInvoiceIsAskedForAndCancelled() {
        TestSupport.Host host = mine(R.id.receipt_ll);
        until(() -> screen(host).findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
        View form = invoiceForm(host);
        ((EditText) form.findViewById(R.id.ed_note)).setText("杭州西子服饰有限公司");
        form.findViewById(R.id.recepit_btn).performClick();
        untilToast("提交成功!");
        // The stored invoice carries the typed title, the ticked order and an amount written with
        // two decimals, 67.00.
        ObjectNode invoice = account(server).invoices.get(0);
        assertEquals("杭州西子服饰有限公司", invoice.path("invoice_title").asText());
        assertEquals("1607050004", invoice.path("orderids").path(0).asText());
        assertEquals("67.00", invoice.path("invoice_money").asText());

        // A fresh host reloads the list, which now holds the one request under its server-made
        // number, in the applying state.
        TestSupport.Host again = mine(R.id.receipt_ll);
        View list = screen(again).findViewById(R.id.recepit_list);
        until(() -> rows(list, R.id.recepit_no) == 1);
        assertEquals("发票单号:  " + invoice.path("invoice_numb").asText(), text(list, R.id.recepit_no));
        assertEquals("申请中", text(list, R.id.state));
        // Cancelling removes the request from the server's account, and the list falls back to its
        // no-data view.
        list.findViewById(R.id.cancle).performClick();
        untilToast("成功");
        assertTrue(account(server).invoices.isEmpty());
        until(() -> screen(again).findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderToInvoiceOpensItsDetail() {
        TestSupport.Host host = mine(R.id.receipt_ll);
        screen(host).findViewById(R.id.linadd).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        View list = screen(host).findViewById(R.id.recepit_order_list);
        until(() -> rows(list, R.id.recepit_no) == 3);
        // rl_click is the part of the row that opens the order's detail instead of ticking it.
        list.findViewById(R.id.rl_click).performClick();
        until(() -> shadowOf(host).peekNextStartedActivity() != null);
        MuchOrderDetailActivity detail = started(host, MuchOrderDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        assertEquals("订单号:1607050004", text(page, R.id.originOrderTv));
        // Several views on the page can carry commentBtn, so the first one that is a Button is
        // taken; get() throws if there is none.
        Button action = (Button) TestSupport.all(page, R.id.commentBtn).stream()
                .filter(v -> v instanceof Button).findFirst().get();
        assertEquals("确认收货", action.getText().toString());
    }

    @Test
    public void anInvoiceNeedsATitle() {
        View form = invoiceForm(mine(R.id.receipt_ll));
        // Submitting with an empty title shows the toast asking for one, and nothing is stored on
        // the server.
        form.findViewById(R.id.recepit_btn).performClick();
        untilToast("请输入发票抬头");
        TestSupport.frames();
        assertTrue(account(server).invoices.isEmpty());
    }
}
