package com.Valvifen.Siren.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.ShopUser;

/**
 * What the order tests share: a real login, the mine tab's host with its entries, waiting for the
 * stand-in, finding rows, and reading the stand-in's orders.
 */
final class OrdersSupport {
    static final String USER = "13800000001";

    private OrdersSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("siren", Context.MODE_PRIVATE);
    }

    /** Logs in on the stand-in and keeps user_id and user_token in the siren preferences, as LoginActivity does. */
    static void login(String username, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> body = new AtomicReference<>();
        RequestHelper.login(activity, username, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body.set("{}");
            }
        });
        TestSupport.idleUntil(() -> body.get() != null);
        JsonNode jn = new ObjectMapper().readTree(body.get());
        prefs().edit().putInt("user_id", jn.path("user_id").asInt())
                .putString("user_token", jn.path("user_token").asText()).commit();
    }

    /** The mine tab's host: main_content, where MineFunctionFragment adds the screens it opens. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragmnet);
        }
    }

    /** Starts the mine tab's page and taps one of its entries; answers the screen it opened. */
    static Host mine(int entry) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, new MineFunctionFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        frames();
        top(host).getView().findViewById(entry).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        frames();
        return host;
    }

    /** The fragment added last to the host. */
    static Fragment top(FragmentActivity host) {
        List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The view of the fragment added last. */
    static View screen(FragmentActivity host) {
        return top(host).getView();
    }

    /** Lets the main looper's clock run a few frames, so that lists lay out their rows. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void until(BooleanSupplier done) {
        TestSupport.idleUntil(() -> {
            frames();
            return done.getAsBoolean();
        });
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

    /** The views with this id under root, in layout order (list rows included). */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
        int n = 0;
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (!all(group.getChildAt(i), R.id.tvTitle).isEmpty()) {
                n++;
            }
        }
        return n;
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

    /** The activity the last tap started, checked to be of the class, started as Android would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
