/*
 * Smoke-tests the older activities and fragments. Each is started the way its callers start it.
 * The test then waits until the progress view is gone and asserts three things: the main view is
 * shown, no network-failure toast appeared, and, for activities, the screen is not finishing.
 * setUp logs in and stores one cart line on the device so the older carts have something to list.
 * Extras that screens need, such as a goods detail, an outfit, a topic and a garment, are built
 * from real RequestHelper answers before any screen starts.
 */
package com.Valvifen.Siren.old;

import static com.Valvifen.Siren.TestSupport.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.Model3DObj;
import com.Valvifen.Siren.Models.TopicObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.AddCartActivity;
import com.Valvifen.Siren.activity.AddressItemFragment;
import com.Valvifen.Siren.activity.BrandActivity;
import com.Valvifen.Siren.activity.CardFragment;
import com.Valvifen.Siren.activity.CartOldActivity;
import com.Valvifen.Siren.activity.CollocationDetailActivity;
import com.Valvifen.Siren.activity.CollocationItemActivity;
import com.Valvifen.Siren.activity.CollocationReviewObjActivity;
import com.Valvifen.Siren.activity.GoodsItemDetailActivity;
import com.Valvifen.Siren.activity.GoodsObjActivity;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.activity.HomePageActivity;
import com.Valvifen.Siren.activity.MineActivity;
import com.Valvifen.Siren.activity.MoreActivity;
import com.Valvifen.Siren.activity.NearShopActivity;
import com.Valvifen.Siren.activity.OrderObjFragment;
import com.Valvifen.Siren.activity.SaleActivity;
import com.Valvifen.Siren.activity.TopicGoodsObjActivity;
import com.Valvifen.Siren.activity.TopicObjActivity;
import com.Valvifen.Siren.activity.Unity3d414Activity;
import com.Valvifen.Siren.activity.Unity3d414CartActivity;
import com.Valvifen.Siren.fragment.NearShopSearchFragment;
import com.Valvifen.Siren.fragment.OrderFragment;
import com.Valvifen.Siren.fragment.SearchFragmentNew;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The older versions of screens: each starts against the stand-in as its callers start it
 * (fragments in the tab that hosts their current versions) and shows its main view once the
 * stand-in has answered, without a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends TestSupport.StandInTest {
    /**
     * A single mapper, shared by the tests, binds request answers to the model classes passed as
     * extras.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Before
    public void setUp() throws Exception {
        // Recorded engine messages are cleared so the ChangeModel wait in oldScreensStart only
        // sees messages sent during this test.
        UnityPlayer.clearMessagesForTest();
        // Every test runs as the logged-in demo user.
        TestSupport.login("13800000001", "siren123");
        // a cart line kept on the device, which the older carts list
        TestSupport.prefs().edit().putString("cart_json", "[{\"id\":101,\"skuid\":10111,\"title\":\"T恤\",\"price\":99.0,\"count\":1,\"stock\":5}]").commit();
    }

    /** The intent that starts the screen, with the extras its callers put (name, value, ...). */
    private static Intent with(Class<?> screen, Object... extras) {
        Bundle bundle = new Bundle();
        // Extras come as name, value pairs, so the loop steps by two; an odd-length list throws
        // ArrayIndexOutOfBoundsException when it reads the last name's value.
        for (int i = 0; i < extras.length; i += 2) {
            // Integers are put as ints so they read back as ints; every other value, strings
            // included, must be Serializable or the cast throws ClassCastException.
            if (extras[i + 1] instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else {
                bundle.putSerializable((String) extras[i], (Serializable) extras[i + 1]);
            }
        }
        // The intent's component names the screen, and the test later reads that class name back
        // to build the activity.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
    }

    /** Once every request is answered (the progress view is gone), the main view is shown and no request failed. */
    private static void shows(String name, View root, int mainView) {
        View progress = root.findViewById(R.id.progress_layout);
        // A root with no progress view passes the wait at once; otherwise the looper runs until
        // the progress view is gone, that is, until the requests have been answered.
        TestSupport.idleUntil(() -> progress == null || progress.getVisibility() == View.GONE);
        // A further 200 ms of idling lets work posted after the answers run before the main view
        // is checked.
        TestSupport.idleFor(200);
        View view = root.findViewById(mainView);
        assertTrue(name, view != null && view.isShown());
        // A network-failure toast fails the test even when the main view is shown; the screen's
        // name goes into the failure message.
        assertFalse(name, ShadowToast.showedToast("网络连接失败"));
    }

    @Test
    public void oldScreensStart() throws Exception {
        // Real answers supply the extras the screens expect: the detail of goods 101, the first
        // outfit, the topic at index 1, and the first item from getAllDressingByType.
        GoodsItemDetail detail = JSON.treeToValue(call((a, h) -> RequestHelper.getGoodsItemDetail(a, "101", h)), GoodsItemDetail.class);
        CollocationItem outfit = JSON.treeToValue(call((a, h) -> RequestHelper.getCollocation(a, 1, 0, 0, 20, h)).findValue("items").get(0), CollocationItem.class);
        TopicObj topic = JSON.treeToValue(call((a, h) -> RequestHelper.getTopic(a, h)).findValue("items").get(1), TopicObj.class);
        Model3DObj garment = JSON.treeToValue(call((a, h) -> RequestHelper.getAllDressingByType(a, 1, 0, 1, 0, 0, 10, h)).findValue("items").get(0), Model3DObj.class);

        // Each row pairs a starting intent with the id of the view that must be shown;
        // SaleActivity takes its sale id and name from the same topic that TopicGoodsObjActivity
        // receives.
        Object[][] screens = {
            {with(HomePageActivity.class, "user_id", 2), R.id.fav_collocation_list},
            {with(CartOldActivity.class), R.id.cart_item_list},
            {with(GoodsItemDetailActivity.class, "goodsid", "101"), R.id.vp_image},
            {with(GoodsObjActivity.class, "topic", "search", "keyword", "T恤"), R.id.goods_obj_list},
            {with(CollocationItemActivity.class), R.id.collocation_item_list},
            {with(CollocationDetailActivity.class, "collocation_item", outfit), R.id.collocation_goods_obj_list},
            {with(CollocationReviewObjActivity.class, "collocationid", 1), R.id.collocation_review_obj_list},
            {with(TopicObjActivity.class), R.id.topic_obj_view_pager},
            {with(TopicGoodsObjActivity.class, "topic_obj", topic), R.id.goods_obj_list},
            {with(SaleActivity.class, "saleid", topic.getSaleid(), "salename", topic.getTitle()), R.id.goods_obj_list},
            {with(BrandActivity.class), R.id.brand_group_grid},
            {with(MoreActivity.class), R.id.feedback_layout},
            {with(AddCartActivity.class, "topic", "add_cart", "id", 101, "image", "", "goods_item_detail", detail), R.id.gridColor},
            {with(Unity3d414Activity.class, "from", "FootBarActivity"), R.id.unity_layout},
            {with(Unity3d414CartActivity.class, "currentModel3DObjArray", new ArrayList<>(Arrays.asList(garment))), R.id.cart_item_list},
        };
        for (Object[] screen : screens) {
            Intent intent = (Intent) screen[0];
            // Toasts are reset for each screen, so a failure toast from an earlier screen is not
            // blamed on this one.
            ShadowToast.reset();
            // The class is read back from the intent's component, so each row builds exactly the
            // activity its intent names, with that intent as its starting intent.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The 3D room only counts as ready once a ChangeModel message has reached the engine;
            // the 100 ms idle afterwards lets the work that follows the message run.
            if (activity instanceof Unity3d414Activity) {
                // the model that the 3D room asked the engine for has loaded
                TestSupport.idleUntil(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> "ChangeModel".equals(m.method)));
                TestSupport.idleFor(100);
            }
            shows(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), (Integer) screen[1]);
            // A screen that closed itself while starting fails here, even if its main view had
            // been laid out.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void oldFragmentsStart() {
        // The older mine pages stand where MineFunctionFragment adds the current ones, the older
        // searches where the current searches are added: over the tab's first page, in main_content.
        Object[][] fragments = {
            {MineActivity.class, new com.Valvifen.Siren.activity.MineFragment(), R.id.fav_collocation_list},
            {MineActivity.class, new CardFragment(), R.id.youhuicard_list},
            {MineActivity.class, new AddressItemFragment(), R.id.address_item_list},
            {MineActivity.class, new OrderObjFragment(), R.id.pay_list},
            {MineActivity.class, new com.Valvifen.Siren.fragment.MineFragment(), R.id.fav_collocation_list},
            {MineActivity.class, new OrderFragment(), R.id.pay_list},
            {NearShopActivity.class, new NearShopSearchFragment(), R.id.editsearch},
            {HomeActivity.class, new SearchFragmentNew(), R.id.editsearch},
        };
        // Each row names a host activity, a fragment and its main view; a new host is built for
        // each row, so fragments never stack on one another.
        for (Object[] row : fragments) {
            Fragment fragment = (Fragment) row[1];
            Bundle arguments = new Bundle();
            arguments.putBoolean("hide_footbar", true);
            fragment.setArguments(arguments);
            ShadowToast.reset();
            FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                    ((Class<?>) row[0]).asSubclass(Activity.class)).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
            // executePendingTransactions runs the add at once, so getView is non-null when shows
            // reads it.
            host.getSupportFragmentManager().executePendingTransactions();
            // The full class name tells the two MineFragment classes apart, since they share a
            // simple name.
            shows(fragment.getClass().getName(), fragment.getView(), (Integer) row[2]);
            View menu = fragment.getView().findViewById(R.id.sliding_menu);
            // Only fragments whose layout has a sliding_menu view are tapped; the wait ends once
            // the fragment is detached from its host.
            if (menu != null) {
                // The older mine pages' menu button goes back to the tab's function list.
                menu.performClick();
                TestSupport.idleUntil(fragment::isDetached);
            }
        }
    }
}
