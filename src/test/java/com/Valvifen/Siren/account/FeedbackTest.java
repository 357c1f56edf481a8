/*
 * Sends feedback through FeedbackActivity and checks what the server keeps for the account. A
 * logged-in send is stored trimmed and closes the screen with a thank-you toast. Blank text is
 * refused, and so is a send without any login. Neither refusal closes the screen or reaches the
 * server.
 */
package com.Valvifen.Siren.account;

import static com.Valvifen.Siren.account.AccountSupport.logIn;
import static com.Valvifen.Siren.account.AccountSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopUser;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends TestSupport.StandInTest {
    private static FeedbackActivity send(String text) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.feedback_content, text);
        feedback.findViewById(R.id.send).performClick();
        return feedback;
    }

    @Test
    public void feedbackIsSentAndKeptByTheShop() {
        logIn("13800000001", "siren123");
        // The padding spaces are there to prove that the text is trimmed before it is sent. The
        // server keeps it without them.
        FeedbackActivity feedback = send("  希望尺码表再详细一些  ");
        TestSupport.idleUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        ShopUser user = server.userByName("13800000001");
        assertEquals(1, user.feedback.size());
        assertEquals("希望尺码表再详细一些", user.feedback.get(0).get("content").asText());
    }

    @Test
    public void emptyTextAndAMissingLoginAreRefused() {
        // This test never logs in. The blank text is refused at once, without any idling, while
        // the logged-out refusal only appears after idling.
        FeedbackActivity empty = send("   ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        FeedbackActivity loggedOut = send("希望尺码表再详细一些");
        TestSupport.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing() || loggedOut.isFinishing());
        // An empty list shows that neither refused send stored anything for the account.
        assertTrue(server.userByName("13800000001").feedback.isEmpty());
    }
}
