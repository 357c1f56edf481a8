/*
 * From the nearby-shops list, tapping the first shop's address starts ChooseAddressActivity with
 * that shop and the device position. The test builds that activity and checks that the map is
 * centred on the shop. It then takes the confirm button, picks the first entry of the chooser, and
 * checks the navigation intent that results and that the map activity finishes.
 */
package com.Valvifen.Siren.near;

import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.near.NearSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.Valvifen.Siren.Models.MyLatLng;
import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ChooseAddressActivity;
import com.Valvifen.Siren.activity.NearShopActivity;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = NearSupport.TALL)
public class ChooseAddressTest extends TestSupport.StandInTest {
    @Test
    public void aShopsAddressOpensItOnTheMapWhoseButtonNavigatesThere() {
        NearShopActivity activity = NearSupport.open();
        View list = NearSupport.top(activity).getView();
        // The list fills in after opening; the five shop rows mark that loading is done.
        until(() -> shown(list, R.id.tvShopTitle).size() == 5);
        shown(list, R.id.llAddress).get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseAddressActivity.class.getName(), started.getComponent().getClassName());
        // The first row is shop 1, and the device latitude 39.915 is passed along with it.
        assertEquals(1, ((Shop) started.getSerializableExtra("shop")).getId());
        assertEquals(39.915, ((MyLatLng) started.getSerializableExtra("myPostion")).getLatitude(), 1e-9);

        ChooseAddressActivity map = Robolectric.buildActivity(ChooseAddressActivity.class, started).setup().get();
        MapStatus camera = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus();
        // The camera is centred on the shop's own coordinates at zoom 18; the zero tolerance on
        // zoom asks for an exact value.
        assertEquals(39.9139, camera.target.latitude, 1e-9);
        assertEquals(116.4113, camera.target.longitude, 1e-9);
        assertEquals(18f, camera.zoom, 0f);
        // The confirm button is awaited before it is tapped.
        until(() -> map.findViewById(R.id.tvConfirm) != null);

        map.findViewById(R.id.tvConfirm).performClick();
        // The first chooser entry leads to the amap web navigation page, with the shop's name as
        // destination and car mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        String url = Uri.decode(route.getDataString());
        assertTrue(url, url.startsWith("https://uri.amap.com/navigation?from="));
        assertTrue(url, url.contains(",Siren 王府井店&mode=car"));
        // Handing off the route finishes the map activity.
        assertTrue(map.isFinishing());
    }
}
