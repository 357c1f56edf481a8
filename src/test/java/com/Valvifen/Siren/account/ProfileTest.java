/*
 * Tests UserInfoActivity for the first account, which setUp logs in. The screen is opened without
 * user_info, so it loads the profile itself. One test edits the nickname and description and saves
 * them to the server. Another picks an album photo that must upload as the avatar. The last one
 * checks that a blank nickname and an album result without a photo are refused and change nothing
 * on the server.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.UserInfoActivity;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopUser;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport.StandInTest {
    @Before
    public void setUp() {
        logIn("13800000001", "siren123");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the profile as the mine page does before its data arrived (no user_info): it loads it itself. */
    private static UserInfoActivity openProfile() {
        // No intent extras are passed, so the fields start empty. A non-empty username means the
        // screen's own load has finished.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestSupport.idleUntil(() -> !text(profile, R.id.username).isEmpty());
        return profile;
    }

    /** Taps the avatar and chooses the album; returns the album request. */
    private static ShadowActivity.IntentForResult pickPhoto(UserInfoActivity profile) {
        profile.findViewById(R.id.portrait).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The avatar dialog's neutral button is the album choice, as the ACTION_GET_CONTENT check
        // below confirms.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        return album;
    }

    @Test
    public void profileShowsAndSavesTheUsersData() {
        UserInfoActivity profile = openProfile();
        assertEquals("13800000001", text(profile, R.id.username));
        assertEquals("小西", text(profile, R.id.nickname));
        assertEquals("喜欢简约的通勤风", text(profile, R.id.desc));

        type(profile, R.id.nickname, "西西");
        type(profile, R.id.desc, "周末爱逛街");
        // Saving ends with RESULT_OK and a finished screen, and only then is the server checked
        // for the new nickname and description.
        profile.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        ShopUser user = server.userByName("13800000001");
        assertEquals("西西", user.nickname);
        assertEquals("周末爱逛街", user.desc);
    }

    @Test
    public void photoFromTheAlbumBecomesTheAvatar() {
        UserInfoActivity profile = openProfile();
        ShadowActivity.IntentForResult album = pickPhoto(profile);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // These eight bytes become the content behind the picked URI. The server must store
        // exactly these bytes.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x10, 0x20, 0x30, (byte) 0xFF, (byte) 0xD9};
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        // This hands the screen the album's answer as if the user had picked the URI. It uses the
        // recorded request intent, so the result matches the request the screen made.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        TestSupport.idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ShopUser user = server.userByName("13800000001");
        assertArrayEquals(photo, user.portraitImage);
        // The stored avatar address points back to the server that received the upload.
        assertTrue(user.portrait.startsWith(server.url()));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void emptyNicknameAndAPickWithoutAPhotoAreRefused() {
        UserInfoActivity profile = openProfile();
        // A nickname of only spaces counts as empty and is refused at once, without idling.
        type(profile, R.id.nickname, "  ");
        profile.findViewById(R.id.save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        ShadowActivity.IntentForResult album = pickPhoto(profile);
        // An album result with no data URI gives a failure toast. The server keeps the old
        // nickname and no portrait image.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertEquals("小西", server.userByName("13800000001").nickname);
        assertNull(server.userByName("13800000001").portraitImage);
    }
}
