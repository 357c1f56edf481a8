package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.prefs;
import static com.Valvifen.Siren.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = ShopServer.startAndPoint();
        logIn("13800000001", "siren123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ChangePasswordActivity change(String old, String pwd, String confirm) {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.old_pwd, old);
        type(change, R.id.new_pwd, pwd);
        type(change, R.id.confirm_pwd, confirm);
        change.findViewById(R.id.confirm_btn).performClick();
        return change;
    }

    @Test
    public void changedPasswordLogsInAgain() {
        String oldToken = prefs().getString("user_token", "");
        ChangePasswordActivity change = change("siren123", "winter2024", "winter2024");
        TestSupport.idleUntil(change::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("user_id", 0));
        assertFalse(oldToken.equals(prefs().getString("user_token", "")));

        prefs().edit().clear().commit();
        logIn("13800000001", "winter2024");
    }

    @Test
    public void wrongOldPasswordAndDifferingNewOnesAreRefused() {
        ChangePasswordActivity wrongOld = change("siren124", "winter2024", "winter2024");
        TestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrongOld.isFinishing());

        ChangePasswordActivity differing = change("siren123", "winter2024", "winter2025");
        TextView error = (TextView) differing.findViewById(R.id.confirm_pwd_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("新密码与确认密码不相同", error.getText().toString());
    }
}
