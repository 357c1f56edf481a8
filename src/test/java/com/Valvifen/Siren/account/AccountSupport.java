package com.Valvifen.Siren.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.MineActivity;

import org.robolectric.Robolectric;

/** What the account tests share: typing into a screen, a login through the login screen and the mine tab. */
final class AccountSupport {
    private AccountSupport() {
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the login screen and taps login with the account and password as typed. */
    static LoginActivity tryLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the login screen and waits until it has closed with RESULT_OK. */
    static void logIn(String username, String password) {
        LoginActivity login = tryLogin(username, password);
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Taps MainActivity's mine tab and waits until the mine page shows the user. */
    static MineActivity mineTab(MainActivity main) {
        main.findViewById(R.id.mine_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_MIME);
        TestSupport.idleUntil(() -> "13800000001".equals(text(mine, R.id.nickname)));
        return mine;
    }

    static String text(MineActivity mine, int id) {
        TextView view = (TextView) mine.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static void tap(MineActivity mine, int id) {
        mine.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
