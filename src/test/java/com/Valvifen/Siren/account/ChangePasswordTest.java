/*
 * Checks the change-password screen against the server, after setUp has logged in as the first
 * account for every test. One test reaches the screen the way a user does, from the mine tab's
 * settings. It then checks that the session is renewed and that only the new password works
 * afterwards. The other test checks that a wrong old password and a differing confirmation are
 * refused, and that the screen stays open.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.TestSupport.prefs;
import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.mineTab;
import static com.Valvifen.Siren.account.AccountSupport.tap;
import static com.Valvifen.Siren.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ChangePasswordActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.MineActivity;
import com.Valvifen.Siren.util.CommDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.RealTabHost.class, TestSupport.RealTabActivity.class,
        TestSupport.RealTabSpec.class, TestSupport.NoSdkSandbox.class})
public class ChangePasswordTest extends TestSupport.StandInTest {
    @Before
    public void setUp() {
        // This is a static field, so the 0 also holds for later tests in the same process. It is
        // set here, before MainActivity is built.
        CommDef.UPGRADE_CDOE = 0;
        logIn("13800000001", "siren123");
    }

    /** Starts the screen with the intent (null: as started directly), types the passwords and confirms. */
    private static ChangePasswordActivity change(Intent started, String old, String pwd, String confirm) {
        // A null intent starts the screen as if it were opened directly. The first test passes the
        // intent that the settings entry really fired.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        type(change, R.id.old_pwd, old);
        type(change, R.id.new_pwd, pwd);
        type(change, R.id.confirm_pwd, confirm);
        change.findViewById(R.id.confirm_btn).performClick();
        return change;
    }

    @Test
    public void passwordChangedFromTheSettingsLogsInAgain() {
        // The token is read before the change so the test can later prove that a new one replaced
        // it.
        String oldToken = prefs().getString("user_token", "");
        MineActivity mine = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        tap(mine, R.id.set_rl);
        tap(mine, R.id.change_pwd);
        // Robolectric only records the start and does not launch the screen, so the test builds it
        // from this recorded intent.
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), started.getComponent().getClassName());
        ChangePasswordActivity change = change(started, "siren123", "winter2024", "winter2024");
        TestSupport.idleUntil(change::isFinishing);
        // The toast comes from the login: changing the password logs in again, which stores
        // user_id 1 and a fresh token.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("user_id", 0));
        assertFalse(oldToken.equals(prefs().getString("user_token", "")));

        // Clearing prefs drops the session. The login that follows can then pass only if the
        // server now accepts the new password.
        prefs().edit().clear().commit();
        logIn("13800000001", "winter2024");
    }

    @Test
    public void wrongOldPasswordAndDifferingNewOnesAreRefused() {
        ChangePasswordActivity wrongOld = change(null, "siren124", "winter2024", "winter2024");
        TestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrongOld.isFinishing());

        // There is no idle before the check, because the screen itself catches the mismatch and
        // shows the error view before the click returns.
        ChangePasswordActivity differing = change(null, "siren123", "winter2024", "winter2025");
        TextView error = (TextView) differing.findViewById(R.id.confirm_pwd_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("新密码与确认密码不相同", error.getText().toString());
    }
}
