/*
 * Checks the gift line of a paid order from end to end. The order detail must show the gift code,
 * and the greeting dialog refuses blank words. Going on opens the present screen with the greeting
 * filled in, and sending shares a link built from the code. After the share through the ivWeiXin
 * button, the test reads the order back from the server to confirm the greeting was saved on its
 * first product line.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.detail;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.order;
import static com.Valvifen.Siren.orders.OrdersSupport.row;
import static com.Valvifen.Siren.orders.OrdersSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.activity.PresentCrabActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Giving a gift line of a paid order with a greeting (PresentCrabDialog, PresentCrabActivity, Apiwm/getxieli). */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends TestSupport.LoggedInTest {
    /**
     * The title finds the gift line among the order's rows; both tests open the same order through
     * it.
     */
    private static final String GIFT = "阳澄湖大闸蟹礼券（4对装）";

    @Before
    public void setUp() {
        // Recorded shares are cleared so that SHARES.get(0) below is the share made in this test.
        ShareAction.clearSharesForTest();
    }

    /** Opens the greeting dialog of the gift line and writes the greeting in it. */
    private static Dialog greeting(OrderDetailActivity detail, String words) {
        // row returns null when no shown title matches, so a missing gift line fails here with a
        // NullPointerException.
        View line = row(detail.findViewById(R.id.productids_list), GIFT);
        assertEquals(View.VISIBLE, line.findViewById(R.id.rlPresent).getVisibility());
        assertEquals("XL8K2M4Q", text(line, R.id.presentCode));
        line.findViewById(R.id.presentBtn).performClick();
        // The dialog is read right after the tap, so the click must show it synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPresentTalk)).setText(words);
        dialog.findViewById(R.id.presentNext).performClick();
        return dialog;
    }

    @Test
    public void aGiftIsSentWithAGreetingAndShared() {
        OrderDetailActivity detail = detail(mine(R.id.all_layout), GIFT);
        Dialog dialog = greeting(detail, "中秋快乐，蟹蟹有你");
        // The present screen only starts once the greeting is accepted, so waiting for it also
        // puts the dismissal check after that point.
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertTrue(!dialog.isShowing());
        PresentCrabActivity present = started(detail, PresentCrabActivity.class);
        assertEquals("中秋快乐，蟹蟹有你", text(present.getWindow().getDecorView(), R.id.etPresentTalk));

        present.findViewById(R.id.tvSentPresent).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.ivWeiXin).performClick();
        until(present::isFinishing);
        ShareAction.Share shared = ShareAction.SHARES.get(0);
        // The share URL must end with the gift code shown on the line, and the shared text must be
        // the greeting exactly as typed.
        assertTrue(shared.targetUrl, shared.targetUrl.endsWith("/share/xieli/code/XL8K2M4Q"));
        assertEquals("中秋快乐，蟹蟹有你", shared.text);
        // Reading the order back proves the greeting was saved on its first product line, not only
        // handed to the next screen.
        assertEquals("中秋快乐，蟹蟹有你",
                order(server, "1607010003").path("productids").path(0).path("presentTalk").asText());
    }

    @Test
    public void aGiftWithoutAGreetingIsNotSent() {
        OrderDetailActivity detail = detail(mine(R.id.all_layout), GIFT);
        // Two spaces count as no greeting: a toast asks for one, and frames() then lets any late
        // work run, so a dismissal or screen start would still be caught.
        Dialog dialog = greeting(detail, "  ");
        untilToast("您忘记写祝福语了");
        TestSupport.frames();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }
}
