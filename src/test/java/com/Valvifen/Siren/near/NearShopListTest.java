/*
 * Tests the nearby-shops list. The device position is set through the system properties
 * siren.location.lat and siren.location.lng, and tearDown clears them after each test. chooseMap
 * taps a row's view and then an entry in the map chooser dialog that the tap opens. The tests
 * cover ranking by distance, handing navigation to a map web page or an installed map app,
 * refusals when a position or phone number is missing, listing without location permission, and
 * the empty view for a search with no match.
 */
package com.Valvifen.Siren.near;

import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.near.NearSupport.shown;
import static com.Valvifen.Siren.near.NearSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.NearShopActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = NearSupport.TALL)
public class NearShopListTest extends TestSupport.StandInTest {
    @After
    public void tearDown() {
        // System properties are shared by the whole process, so a position left set would carry
        // over into the next test.
        System.clearProperty("siren.location.lat");
        System.clearProperty("siren.location.lng");
    }

    /** Taps the row's view with this id, then the item of the map chooser it opens. */
    private static void chooseMap(View root, int id, int row, int item) {
        shown(root, id).get(row).performClick();
        // In these tests, chooser entry 0 leads to Gaode and entry 1 to Baidu.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void shopsNearMeAreListedNearestFirstFromTheDevicePosition() {
        // Placing the device near the Guomao shop decides the order checked below.
        System.setProperty("siren.location.lat", "39.9087");
        System.setProperty("siren.location.lng", "116.4600");
        NearShopActivity activity = NearSupport.open();
        View root = NearSupport.top(activity).getView();
        until(() -> shown(root, R.id.tvShopTitle).size() == 5);

        assertEquals(Arrays.asList("Siren 国贸店", "Siren 三里屯店", "Siren 王府井店", "Siren 西单店", "Siren 前门快闪店"),
                texts(root, R.id.tvShopTitle));
        // The shop without a position comes last, with no distance.
        assertEquals(Arrays.asList("43.00m", "2.816km", "4.194km", "7.33km", ""), texts(root, R.id.tvDistanceShop));
        // The first row's notice, address and opening hours belong to the nearest shop.
        assertEquals("国贸店 通勤系列上新", texts(root, R.id.tvNotice).get(0));
        assertEquals("北京市朝阳区建国门外大街 1 号", texts(root, R.id.tvAddress).get(0));
        assertEquals("10:00-22:00", texts(root, R.id.tvShopTime).get(0));
    }

    @Test
    public void navigationHandsTheShopAndMyPositionToTheMapApp() {
        // With no property set, the list is ranked from the position 39.915, 116.404, which
        // appears as the origin in the Baidu URL below.
        NearShopActivity activity = NearSupport.open();
        View root = NearSupport.top(activity).getView();
        until(() -> shown(root, R.id.tvShopTitle).size() == 5);
        assertEquals("Siren 王府井店", texts(root, R.id.tvShopTitle).get(0));

        // Baidu map, not installed: its web page, from the device position to the shop.
        chooseMap(root, R.id.llNav, 0, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        String url = Uri.decode(web.getDataString());
        assertTrue(url, url.startsWith("http://api.map.baidu.com/direction?origin=latlng:39.915,116.404|"));
        assertTrue(url, url.contains("destination=latlng:39.9139,116.4113|name:Siren 王府井店&"));

        // Gaode map, installed: its app gets the route to the second shop.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(activity.getPackageManager()).installPackage(gaode);
        chooseMap(root, R.id.llNav, 1, 0);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", app.getPackage());
        assertEquals("androidamap", app.getData().getScheme());
        // Row 1 is the Xidan shop, and its name is the destination in the app URI.
        assertTrue(app.getDataString(), Uri.decode(app.getDataString()).contains("&dname=Siren 西单店&"));
    }

    @Test
    public void withoutAPositionTheShopsComeUnmeasuredAndNavigationIsRefused() {
        // A latitude that is not a number leaves the device with no position.
        System.setProperty("siren.location.lat", "unknown");
        NearShopActivity activity = NearSupport.open();
        View root = NearSupport.top(activity).getView();
        ((EditText) root.findViewById(R.id.editsearch)).setText("Siren");
        until(() -> shown(root, R.id.tvShopTitle).size() == 5);
        assertEquals("Siren 王府井店", texts(root, R.id.tvShopTitle).get(0));
        assertEquals(Arrays.asList("", "", "", "", ""), texts(root, R.id.tvDistanceShop));

        // With no device position, both navigation and the address tap are refused with the same
        // toast, and nothing is started.
        chooseMap(root, R.id.llNav, 0, 1);
        assertEquals("未获取位置信息", ShadowToast.getTextOfLatestToast());
        shown(root, R.id.llAddress).get(1).performClick();
        assertEquals("未获取位置信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutTheLocationPermissionTheShopsAreStillListed() {
        // Building the activity directly, rather than through NearSupport.open, is the case
        // without location permission.
        NearShopActivity activity = Robolectric.buildActivity(NearShopActivity.class).setup().get();
        View root = NearSupport.top(activity).getView();
        until(() -> shown(root, R.id.tvShopTitle).size() == 5);
        assertEquals(Arrays.asList("", "", "", "", ""), texts(root, R.id.tvDistanceShop));
    }

    @Test
    public void aShopWithoutPositionOrPhoneIsRefusedAndAKeywordWithoutShopsShowsTheEmptyView() {
        NearShopActivity activity = NearSupport.open();
        View root = NearSupport.top(activity).getView();
        until(() -> shown(root, R.id.tvShopTitle).size() == 5);

        // The fifth shop has neither a position nor a phone number, so both its navigation and its
        // call are refused.
        chooseMap(root, R.id.llNav, 4, 0);
        assertEquals("没有商家位置信息", ShadowToast.getTextOfLatestToast());
        shown(root, R.id.ivCallPhone).get(4).performClick();
        assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shown(root, R.id.ivCallPhone).get(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The phone number goes into a dial intent with a tel: URI, and no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65120001", dial.getDataString());

        ((EditText) root.findViewById(R.id.editsearch)).setText("望京");
        // A keyword that matches no shop shows the empty view and hides the content area.
        until(() -> root.findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.rlContent).getVisibility());
    }
}
