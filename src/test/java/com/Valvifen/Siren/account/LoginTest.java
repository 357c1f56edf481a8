/*
 * Runs LoginActivity against the server. A right password closes the screen with RESULT_OK, stores
 * user_id, token and name, and sets the push alias to the user id. A wrong password or an unknown
 * account shows the server's text under the matching field. Empty fields are caught by the screen
 * before any request is made.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.TestSupport.prefs;
import static com.Valvifen.Siren.account.AccountSupport.tryLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.LoginActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport.StandInTest {
    @Before
    public void setUp() {
        // The push alias is recorded statically, so it is reset before each test. Without this, a
        // previous test's alias could satisfy the alias check.
        JPushInterface.resetForTest();
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void rightPasswordStoresTheSessionAndSetsThePushAlias() {
        LoginActivity login = tryLogin("13800000001", "siren123");
        TestSupport.idleUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("user_id", 0));
        assertFalse(prefs().getString("user_token", "").isEmpty());
        assertEquals("13800000001", prefs().getString("user_name", ""));
        // The alias is set asynchronously after the login, so the test idles until it reads "1",
        // the same value as the stored user_id.
        TestSupport.idleUntil(() -> "1".equals(JPushInterface.getRecordedAlias()));
        assertTrue(prefs().getBoolean("setTagForUserId", false));
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheServersRefusal() {
        LoginActivity login = tryLogin("13800000001", "wrong-pass");
        // Each refusal lands in its own error view, password_error here and username_error below,
        // and appears only after the server answers.
        TestSupport.idleUntil(() -> text(login, R.id.password_error).getVisibility() == View.VISIBLE);
        assertEquals("密码错误！", text(login, R.id.password_error).getText().toString());

        LoginActivity unknown = tryLogin("13800009999", "siren123");
        TestSupport.idleUntil(() -> text(unknown, R.id.username_error).getVisibility() == View.VISIBLE);
        assertEquals("帐号不存在！", text(unknown, R.id.username_error).getText().toString());

        assertFalse(login.isFinishing() || unknown.isFinishing());
        // Neither refused login stored a session, so the default 0 is read back.
        assertEquals(0, prefs().getInt("user_id", 0));
    }

    @Test
    public void emptyFieldsAreCaughtByTheScreen() {
        // These checks run right after the click with no idling. A password of only spaces counts
        // as empty, and progress_layout staying GONE shows that no request was started.
        LoginActivity noAccount = tryLogin("", "siren123");
        assertEquals("请输入帐号！", text(noAccount, R.id.username_error).getText().toString());
        assertEquals(View.VISIBLE, text(noAccount, R.id.username_error).getVisibility());

        LoginActivity noPassword = tryLogin("13800000001", "  ");
        assertEquals("请输入密码！", text(noPassword, R.id.password_error).getText().toString());
        assertEquals(View.GONE, noPassword.findViewById(R.id.progress_layout).getVisibility());
    }
}
