/*
 * Covers the in-store pickup choice made at checkout. CartSupport.checkout leaves a ZiTiDialog
 * open, and its action button starts the confirmation with a ziti flag. On the confirmation, the
 * store dialog MenDianDialog lists stores, and picking one fills in the store code that goes into
 * the order. The first test sets the static position in ConstantsCode for the store tap and
 * restores it straight after. The second shows that a mixed cart only proceeds by courier, and
 * that a pickup order with no store for its goods is not submitted.
 */
package com.Valvifen.Siren.cart;

import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.CartActivity;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.dialog.MenDianDialog;
import com.Valvifen.Siren.dialog.ZiTiDialog;
import com.Valvifen.Siren.util.ConstantsCode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PickupTest extends TestSupport.LoggedInTest {
    @Test
    public void pickupInAChosenStoreFromTheCart() throws Exception {
        // One line of goods 101 is checked out; the pickup dialog opens, and confirming it starts
        // the confirmation with ziti set to true.
        CartActivity cart = CartSupport.checkout("{\"101|10111|0\":1}", 1);
        Dialog ziTi = ShadowDialog.getLatestDialog();
        assertTrue(ziTi instanceof ZiTiDialog);
        ziTi.findViewById(R.id.actionBtn).performClick();
        Intent started = shadowOf(cart).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("ziti", false));

        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, started).setup().get();
        View root = confirm.getWindow().getDecorView();
        // A pickup order pays only the goods, 79.00 with nothing added, and hides the delivery
        // address.
        until(() -> text(root, R.id.real_price_key).equals("￥79.00"));
        assertEquals(View.GONE, root.findViewById(R.id.address_layout).getVisibility());

        // Standing by the Binjiang store, which comes first.
        double lat = ConstantsCode.mLat;
        double lng = ConstantsCode.mLng;
        ConstantsCode.mLat = 30.2090;
        ConstantsCode.mLng = 120.2110;
        root.findViewById(R.id.rlMendian).performClick();
        ConstantsCode.mLat = lat;
        ConstantsCode.mLng = lng;
        Dialog stores = ShadowDialog.getLatestDialog();
        assertTrue(stores instanceof MenDianDialog);
        ListView list = (ListView) stores.findViewById(R.id.listviewShop);
        // The store list fills in after the dialog opens; it should hold three stores, and the
        // first row is chosen.
        until(() -> list.getAdapter().getCount() == 3);
        // performItemClick needs the row view, so it is taken from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        until(() -> "HZ0103".equals(text(root, R.id.tvZiTiCodeContent)));
        assertTrue(text(root, R.id.tvZiTiAddressContent).contains("滨江店"));

        int before = user.orders.size();
        root.findViewById(R.id.txtSubmit).performClick();
        until(() -> user.orders.size() == before + 1);
        ObjectNode order = user.orders.get(before);
        // zt is 1 for pickup, zt_shop holds the chosen store's code, and postage is zero.
        assertEquals(1, order.path("zt").asInt());
        assertEquals("HZ0103", order.path("zt_shop").asText());
        assertEquals(0.0, order.path("postage").asDouble(), 0.001);
        assertTrue(user.cart.isEmpty());
    }

    @Test
    public void goodsThatCannotAllBePickedUpGoByCourier() throws Exception {
        // Goods 101 and 102 are checked out together, and the dialog shows the tvZiTiCommit
        // notice.
        CartActivity cart = CartSupport.checkout("{\"101|10111|0\":1,\"102|10211|0\":1}", 2);
        Dialog ziTi = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ziTi.findViewById(R.id.tvZiTiCommit).getVisibility());
        ziTi.findViewById(R.id.actionBtn).performClick();
        // Confirming while pickup is still the choice starts nothing.
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Choosing courier with viewWuLiu and then confirming starts the confirmation with both
        // lines.
        ziTi.findViewById(R.id.viewWuLiu).performClick();
        ziTi.findViewById(R.id.actionBtn).performClick();
        Intent started = shadowOf(cart).getNextStartedActivity();
        // The default here is true, so only an explicit false from the dialog passes.
        assertFalse(started.getBooleanExtra("ziti", true));
        assertEquals(2, ((Collection<?>) started.getSerializableExtra("productarr")).size());

        // Asking for pickup of goods no store keeps: the stores dialog says so, and the order waits.
        Productids line = new Productids();
        line.setId(102);
        line.setSkuid(10211);
        line.setPrice(259.0);
        line.setCount(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("productids", line);
        intent.putExtra("ziti", true);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        View root = confirm.getWindow().getDecorView();
        root.findViewById(R.id.rlMendian).performClick();
        Dialog stores = ShadowDialog.getLatestDialog();
        until(() -> stores.findViewById(R.id.tvNoSameShop).getVisibility() == View.VISIBLE);
        // The dialog is closed without choosing a store, so the order has no pickup store.
        stores.dismiss();
        int before = user.orders.size();
        root.findViewById(R.id.txtSubmit).performClick();
        // Submitting without a store raises a toast asking for one, and no order is recorded.
        assertEquals("请选择自提门店", ShadowToast.getTextOfLatestToast());
        assertEquals(before, user.orders.size());
    }
}
