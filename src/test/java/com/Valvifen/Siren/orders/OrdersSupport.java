package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.all;
import static com.Valvifen.Siren.TestSupport.frames;
import static com.Valvifen.Siren.TestSupport.host;
import static com.Valvifen.Siren.TestSupport.screen;
import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport.Host;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.ShopUser;

/**
 * What the order tests share: the mine tab's host with its entries, waiting for a toast, finding
 * rows, and reading the stand-in's orders.
 */
final class OrdersSupport {
    static final String USER = "13800000001";

    private OrdersSupport() {
    }

    /** Starts the mine tab's page and taps one of its entries; answers the screen it opened. */
    static Host mine(int entry) {
        Host host = host(new MineFunctionFragment());
        frames();
        screen(host).findViewById(entry).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        frames();
        return host;
    }

    /** Waits until a toast with this text has been shown. */
    static void untilToast(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
    }

    /** The row of a list (a direct child of list) that shows a goods title, or null. */
    static View row(View list, String title) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            for (View t : all(child, R.id.tvTitle)) {
                if (t.isShown() && title.equals(((TextView) t).getText().toString())) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The rows of a list that show a goods title (headers and footers left out). */
    static int rows(View list) {
        return rows(list, R.id.tvTitle);
    }

    /** The rows of a list that hold a view with this id. */
    static int rows(View list, int id) {
        int n = 0;
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (!all(group.getChildAt(i), id).isEmpty()) {
                n++;
            }
        }
        return n;
    }

    /** The detail of the order showing this goods, opened from the list of all orders. */
    static OrderDetailActivity detail(Host host, String goods) {
        View list = screen(host).findViewById(R.id.all_order_list);
        until(() -> row(list, goods) != null);
        row(list, goods).findViewById(R.id.infoLayoutView).performClick();
        OrderDetailActivity detail = started(host, OrderDetailActivity.class);
        frames();
        return detail;
    }

    /** Lets the finished screen's result reach the screen that started it. */
    static void giveResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Puts the Alipay app on the device. */
    static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    /** The demo user's order on the stand-in, or null. */
    static ObjectNode order(ShopServer server, String orderid) {
        synchronized (server) {
            for (ObjectNode order : account(server).orders) {
                if (orderid.equals(order.path("orderid").asText())) {
                    return order.deepCopy();
                }
            }
        }
        return null;
    }

    static ShopUser account(ShopServer server) {
        return server.userByName(USER);
    }
}
