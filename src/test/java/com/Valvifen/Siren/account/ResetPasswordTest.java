/*
 * Tests the two-step password reset for the first account. Step one checks the SMS code and starts
 * step two with the phone number in "mobile". Step two sets the new password, which logs the user
 * in. After the reset the old password is refused and the new one works. A wrong code and
 * differing new passwords are both refused.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.TestSupport.prefs;
import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.tryLogin;
import static com.Valvifen.Siren.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.GetPwdOneActivity;
import com.Valvifen.Siren.activity.GetPwdTwoActivity;
import com.Valvifen.Siren.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends TestSupport.StandInTest {
    private static final String PHONE = "13800000001";

    /** Step one: types the phone, asks for the code and waits until the stand-in sent it. */
    private GetPwdOneActivity askForCode() {
        GetPwdOneActivity one = Robolectric.buildActivity(GetPwdOneActivity.class).setup().get();
        type(one, R.id.username, PHONE);
        one.findViewById(R.id.txtyanzm).performClick();
        // Unlike registration, step one is waited on through the server holding a code, not
        // through a dialog.
        TestSupport.idleUntil(() -> server.smsCodeFor(PHONE) != null);
        return one;
    }

    private static GetPwdTwoActivity stepTwo(String mobile, String pwd, String again) {
        Intent intent = new Intent().putExtra("mobile", mobile);
        GetPwdTwoActivity two = Robolectric.buildActivity(GetPwdTwoActivity.class, intent).setup().get();
        type(two, R.id.password, pwd);
        type(two, R.id.password_again, again);
        two.findViewById(R.id.step2next).performClick();
        return two;
    }

    @Test
    public void afterTheResetTheOldPasswordIsRefusedAndTheNewOneLogsIn() {
        GetPwdOneActivity one = askForCode();
        type(one, R.id.yanzm, server.smsCodeFor(PHONE));
        one.findViewById(R.id.step1next).performClick();
        TestSupport.idleUntil(one::isFinishing);
        // Robolectric does not launch step two, so the test takes the recorded intent and builds
        // step two from its "mobile" extra.
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(GetPwdTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("mobile"));

        GetPwdTwoActivity two = stepTwo(next.getStringExtra("mobile"), "autumn2024", "autumn2024");
        TestSupport.idleUntil(two::isFinishing);
        // The reset also logs the user in, storing user_id 1.
        assertEquals(1, prefs().getInt("user_id", 0));

        LoginActivity old = tryLogin(PHONE, "siren123");
        TextView error = (TextView) old.findViewById(R.id.password_error);
        TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("密码错误！", error.getText().toString());
        logIn(PHONE, "autumn2024");
    }

    @Test
    public void wrongCodeAndDifferingPasswordsAreRefused() {
        GetPwdOneActivity one = askForCode();
        String code = server.smsCodeFor(PHONE);
        // Only the sixth character is changed, as in registration: 482910 becomes 482911, so the
        // server must refuse it.
        type(one, R.id.yanzm, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        one.findViewById(R.id.step1next).performClick();
        TestSupport.idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(one.isFinishing());

        // This is built with the phone directly, not after a real step one. The mismatch is caught
        // by the screen at once, and the toast shows without idling.
        GetPwdTwoActivity two = stepTwo(PHONE, "autumn2024", "autumn2025");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(two.isFinishing());
    }
}
