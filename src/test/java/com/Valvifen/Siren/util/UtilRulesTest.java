package com.Valvifen.Siren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.Valvifen.Siren.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The rules of the utilities that the screens' prices and checks rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void pricesAreExactDecimalsRoundedHalfUpToCents() {
        assertEquals(0.3, ArithUtil.add(0.1, 0.2), 0);
        assertEquals(0.1, ArithUtil.sub(0.3, 0.2), 0);
        assertEquals(59.7, ArithUtil.mul(19.9, 3), 0);
        assertEquals(3.35, ArithUtil.mulBigDouble(1.115, 3), 0);
        assertEquals(0.3333333333, ArithUtil.div(1, 3), 0);
        assertEquals("0.13", ArithUtil.doubleToString(0.125));
        assertEquals("10.00", CommUtils.getPriceString(9.995));
        assertEquals(59.7, CommUtils.mul(19.9, 3), 0);
    }

    @Test
    public void loginNeedsBothUserIdAndTokenAndPhoneNumbersAreChecked() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CommUtils.isLogin(context));
        context.getSharedPreferences("siren", 0).edit().putInt("user_id", 1).commit();
        assertFalse(CommUtils.isLogin(context));
        context.getSharedPreferences("siren", 0).edit().putString("user_token", "t").commit();
        assertTrue(CommUtils.isLogin(context));

        assertTrue(CommUtils.isMobileNO("13800000001"));
        assertFalse(CommUtils.isMobileNO("12800000001"));
        assertFalse(CommUtils.isMobileNO("1380000000"));
    }

    @Test
    public void aRetCodeToastShowsTheServersTextOrTheCode() {
        ShopServer server = ShopServer.startAndPoint();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CommUtils.makeToast(activity, 5);
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            String wrongPassword = ShadowToast.getTextOfLatestToast();
            assertFalse(wrongPassword.contains("5"));

            CommUtils.makeToast(activity, 999);
            TestSupport.idleUntil(() -> !wrongPassword.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("999"));
        } finally {
            server.stop();
        }
    }
}
