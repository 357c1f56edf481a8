/*
 * Tests RegisterActivity: it asks the server for an SMS code for an unused phone and registers
 * with that code and an invite code. It checks that the code button counts down and becomes
 * clickable again. A registration logs the new user in, and the password then works for a later
 * login. A wrong code and a missing agreement tap are both refused without creating the account.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.TestSupport.prefs;
import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.RegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopUser;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestSupport.StandInTest {
    /**
     * No account uses this phone before registration, so userByName returns null until a
     * registration succeeds.
     */
    private static final String PHONE = "13700000003";

    /** Opens registration, types the phone and asks for the SMS code; returns once the stand-in sent it. */
    private RegisterActivity askForCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username, PHONE);
        register.findViewById(R.id.txtyanzm).performClick();
        // The screen shows an AlertDialog once the code request succeeds. The test waits for that
        // dialog and then checks that the server holds a code.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(server.smsCodeFor(PHONE));
        return register;
    }

    private static void fill(RegisterActivity register, String code) {
        type(register, R.id.yanzm, code);
        type(register, R.id.password, "spring2024");
        type(register, R.id.invitecodeView, "0571");
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        RegisterActivity register = askForCode();
        TextView getCode = (TextView) register.findViewById(R.id.txtyanzm);
        assertTrue(getCode.getText().toString().startsWith("剩余"));
        assertFalse(getCode.isClickable());
        // Sixty-one seconds of the looper's clock let the countdown run out, so the button text
        // resets and the button can be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        fill(register, server.smsCodeFor(PHONE));
        // The agreement has to be tapped before registering, as the second test shows.
        register.findViewById(R.id.img_agree).performClick();
        register.findViewById(R.id.register).performClick();
        TestSupport.idleUntil(register::isFinishing);

        ShopUser user = server.userByName(PHONE);
        assertEquals("0571", user.invitedBy);
        // Registering also logs the user in, storing the new account's id.
        assertEquals(user.id, prefs().getInt("user_id", 0));

        prefs().edit().clear().commit();
        logIn(PHONE, "spring2024");
        assertEquals(user.id, prefs().getInt("user_id", 0));
    }

    @Test
    public void wrongCodeIsRefusedAndTheAgreementIsRequired() {
        RegisterActivity register = askForCode();
        String code = server.smsCodeFor(PHONE);
        // Only the sixth character is changed, so the code is surely wrong: 482910 becomes 482911,
        // and 482911 becomes 482910.
        fill(register, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));

        register.findViewById(R.id.register).performClick();
        // Without the agreement, the screen refuses at once and never asks the server.
        assertEquals("同意后才能注册", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.img_agree).performClick();
        register.findViewById(R.id.register).performClick();
        TestSupport.idleUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.userByName(PHONE));
        assertFalse(register.isFinishing());
    }
}
