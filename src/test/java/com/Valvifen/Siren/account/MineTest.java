/*
 * Tests the mine tab inside MainActivity after setUp logs in as the first account and builds
 * MainActivity. It covers the user's data shown on the page and the liked goods of a second
 * account. It also checks that each entry opens its screen, either an activity or a fragment on
 * top. Finally it checks that the settings start feedback and log out, which clears the session
 * and switches to the home tab.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.TestSupport.prefs;
import static com.Valvifen.Siren.TestSupport.top;
import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.mineTab;
import static com.Valvifen.Siren.account.AccountSupport.tap;
import static com.Valvifen.Siren.account.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.Valvifen.Siren.Models.UserInfo;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.FeedbackActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.MineActivity;
import com.Valvifen.Siren.activity.UserInfoActivity;
import com.Valvifen.Siren.fragment.AddressItemFragment;
import com.Valvifen.Siren.fragment.CardFragment;
import com.Valvifen.Siren.fragment.CommonOrder;
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.Valvifen.Siren.fragment.OwnerRecepitFragment;
import com.Valvifen.Siren.fragment.RejectOrderFragment;
import com.Valvifen.Siren.fragment.SetFragment;
import com.Valvifen.Siren.util.CommDef;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine tab as MainActivity shows it: the user's data, its entries, and logging out in its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.RealTabHost.class, TestSupport.RealTabActivity.class,
        TestSupport.RealTabSpec.class, TestSupport.NoSdkSandbox.class})
public class MineTest extends TestSupport.StandInTest {
    // The MainActivity is built fresh in each setUp, after the login, so its tabs load the
    // logged-in user.
    private MainActivity main;

    @Before
    public void setUp() {
        CommDef.UPGRADE_CDOE = 0;
        logIn("13800000001", "siren123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mineTabShowsTheUsersData() {
        MineActivity mine = mineTab(main);
        assertEquals("您于2015-06-18成为了我们尊贵的会员", text(mine, R.id.desc));
        assertEquals("服务热线：0571-88880000", text(mine, R.id.mojingMobile));
        assertEquals("1", text(mine, R.id.followsnum_tv));
    }

    @Test
    public void mineTabListsTheLikedGoods() {
        // This second login replaces the session from setUp. The test opens the tab by hand
        // because mineTab waits for the first account's nickname, which this page never shows.
        logIn("13900000002", "demo4567");
        main.findViewById(R.id.mine_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_MIME);
        // The liked list is read only once progress_layout is GONE, that is, after the page's data
        // has arrived.
        TestSupport.idleUntil(() -> mine.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        TestSupport.frames();
        assertEquals(Arrays.asList("女式速干运动T恤", "男式纯色圆领T恤", "女式轻盈跑步鞋"),
                TestSupport.texts(mine.findViewById(R.id.fav_collocation_list), R.id.txt_title));
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MineActivity mine = mineTab(main);
        tap(mine, R.id.portrait);
        ShadowActivity.IntentForResult profile = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, so only the request code the fragment passed is
        // compared, not any bits added above it.
        assertEquals(MineFunctionFragment.USER_INFO, profile.requestCode & 0xffff);
        assertEquals("小西", ((UserInfo) profile.intent.getSerializableExtra("user_info")).getNickname());

        // entries and screens are parallel arrays: the tap on entries[i] must leave screens[i] on
        // top. Three order entries share CommonOrder, so the two arrays must keep the same length
        // and order.
        int[] entries = {R.id.wait_pay_layout, R.id.stay_order_layout, R.id.reject_layout, R.id.all_layout,
                R.id.address_ll, R.id.receipt_ll, R.id.ll_gif, R.id.set_rl};
        Class<?>[] screens = {CommonOrder.class, CommonOrder.class, RejectOrderFragment.class, CommonOrder.class,
                AddressItemFragment.class, OwnerRecepitFragment.class, CardFragment.class, SetFragment.class};
        for (int i = 0; i < entries.length; i++) {
            tap(mine, entries[i]);
            assertEquals(screens[i], top(mine).getClass());
        }
    }

    @Test
    public void settingsOfferFeedbackAndLogOutToTheHomeTab() {
        MineActivity mine = mineTab(main);
        tap(mine, R.id.set_rl);
        tap(mine, R.id.feedback_rl);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        tap(mine, R.id.logout);
        // Logging out first asks for confirmation, and the positive button confirms. The idle then
        // runs what the click posted.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, prefs().getInt("user_id", 0));
        assertEquals("", prefs().getString("user_token", ""));
        // After logout the settings fragment is no longer on top, and MainActivity shows the home
        // tab.
        assertFalse(top(mine) instanceof SetFragment);
        assertEquals(MainActivity.TAB_TAG_HOME, main.getTabHost().getCurrentTabTag());
        assertTrue(MineFunctionFragment.again);
    }
}
