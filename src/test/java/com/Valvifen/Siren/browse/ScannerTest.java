/*
 * Tests what the QR scanner screen does with a decoded code, and the outcome depends on the "tag"
 * extra its caller sends. Each test first sets the camera's next frame and availability through
 * static calls on CameraManager. It then builds ScannerQRCodeActivity and runs rescan so the
 * scanner reads that frame. With no tag, a goods code opens GoodsDetailActivity, and a code that
 * names no goods raises a toast while scanning goes on. With "register", the code opens
 * RegisterActivity with the invite code, and with "1" the code comes back as the activity result.
 */
package com.Valvifen.Siren.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.GoodsDetailActivity;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.RegisterActivity;
import com.Valvifen.Siren.activity.ScannerQRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends TestSupport.StandInTest {
    /** The links' address: fixed, since zxing cannot read back some codes of the stand-in's changing port. */
    private static final String LINK = "http://127.0.0.1";

    /**
     * The frame and availability are set through static calls, so they would otherwise carry from
     * one test into the next; each test starts with no frame and a working camera.
     */
    @Before
    public void setUp() {
        CameraManager.setFrame(null);
        CameraManager.setAvailable(true);
    }

    @After
    public void tearDown() {
        // Resetting after each test as well means a test that fails partway does not leave its
        // frame or a missing camera for test classes that run later.
        CameraManager.setFrame(null);
        CameraManager.setAvailable(true);
    }

    /** What the camera sees when a QR code holding the text is held before it. */
    private static Bitmap qr(String text) throws Exception {
        // QRCodeWriter returns a BitMatrix at least 240 by 240, and every set module becomes a
        // black pixel with the rest white. The pixels array is row-major, so at width 240 the
        // module at x=3, y=2 lands at index 2*240+3 = 483.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * A flat light grey frame with no QR finder patterns, so every decode attempt on it finds
     * nothing.
     */
    private static Bitmap blank() {
        int[] pixels = new int[240 * 240];
        java.util.Arrays.fill(pixels, Color.LTGRAY);
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    /** Lets the scanner take its next frames. */
    private static void rescan() {
        // Advances the paused main looper's clock by one second, which runs every task posted to
        // fire within that time, including the scanner's pending decode of the current frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void scanningAGoodsCodeFromHomeOpensThatGoods() throws Exception {
        HomeActivity home = BrowseSupport.openHome();
        // The home screen's scan button starts the scanner without a "tag" extra; the missing tag
        // is what sends a decoded code to the goods detail screen.
        BrowseSupport.tapTop(home, R.id.img_scaner2);
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ScannerQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertNull(scan.getStringExtra("tag"));

        // nothing readable in view: it keeps looking
        CameraManager.setFrame(blank());
        // The blank frame is set before the activity is built, so the very first decode already
        // sees nothing readable.
        ScannerQRCodeActivity scanner = Robolectric.buildActivity(ScannerQRCodeActivity.class, scan).setup().get();
        rescan();
        assertFalse(scanner.isFinishing());

        Catalogue.Goods jeans = server.goods.goods(104);
        // The code is a goods URL whose last path segment is the product number. The scanner
        // passes that segment on as "goodsid" with "type" "1" and finishes itself.
        CameraManager.setFrame(qr(LINK + "/index.php/home/APIGoodsPub/GoodsItemDetail/producnumb/" + jeans.producnumb));
        rescan();
        assertTrue(scanner.isFinishing());
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("type"));
        assertEquals(jeans.producnumb, detail.getStringExtra("goodsid"));

        // the detail screen looks the goods up by that number
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
        TextView title = (TextView) page.findViewById(R.id.tvTitle);
        // The detail page loads the goods asynchronously, so the test waits until the title holds
        // the catalogue title instead of checking it at once.
        TestSupport.idleUntil(() -> title.getText().toString().contains(jeans.title));
    }

    @Test
    public void aCodeThatNamesNoGoodsIsRefusedAndScanningGoesOn() throws Exception {
        // A URL with no goods path is refused: the toast appears and the scanner stays open.
        CameraManager.setFrame(qr("https://example.com/about"));
        ScannerQRCodeActivity scanner = Robolectric.buildActivity(ScannerQRCodeActivity.class).setup().get();
        rescan();
        assertEquals("不是商品二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // getNextStartedActivity removes the intent it returns, so null here proves that the
        // refused code started nothing. The next intent read below is therefore the one started by
        // the second code.
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // Bare text with no URL around it is accepted as a goods number and passed through
        // unchanged as "goodsid".
        CameraManager.setFrame(qr("A1001"));
        rescan();
        assertEquals("A1001", shadowOf(scanner).getNextStartedActivity().getStringExtra("goodsid"));
    }

    @Test
    public void scanningFromLoginOpensRegisterWithTheInviteCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.lin_login_saoyisao).performClick();
        Intent scan = shadowOf(login).getNextStartedActivity();
        // The login screen marks its scan with the tag "register", which sends the code to
        // registration instead of goods detail.
        assertEquals("register", scan.getStringExtra("tag"));

        // The invite code is read from the "mbk" query parameter and kept as a string, so the
        // leading zero in "0571" survives.
        CameraManager.setFrame(qr(LINK + "/index.php/home/share/invite?mbk=0571"));
        ScannerQRCodeActivity scanner = Robolectric.buildActivity(ScannerQRCodeActivity.class, scan).setup().get();
        rescan();
        Intent register = shadowOf(scanner).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("0571", register.getStringExtra("mbk"));
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // RegisterActivity copies the "mbk" extra it was started with into the invite-code field.
        assertEquals("0571", ((EditText) page.findViewById(R.id.invitecodeView)).getText().toString());
    }

    @Test
    public void scanningForRegisterReturnsTheInviteCodeAsResult() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.lin_saoyisao).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(register).getNextStartedActivityForResult();
        // The register screen asks for a result and tags the scan "1"; in that mode the scanner
        // returns the code instead of starting another screen.
        assertEquals("1", asked.intent.getStringExtra("tag"));

        // Plain text is returned unchanged as "mbk", because this mode does not parse a URL.
        CameraManager.setFrame(qr("8877"));
        ScannerQRCodeActivity scanner = Robolectric.buildActivity(ScannerQRCodeActivity.class, asked.intent).setup().get();
        rescan();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent data = shadowOf(scanner).getResultIntent();
        assertEquals("8877", data.getStringExtra("mbk"));

        // receiveResult delivers the scanner's result to the register screen's onActivityResult,
        // which writes the code into the invite field.
        shadowOf(register).receiveResult(asked.intent, Activity.RESULT_OK, data);
        assertEquals("8877", ((EditText) register.findViewById(R.id.invitecodeView)).getText().toString());
    }

    @Test
    public void withoutACameraTheScannerSaysSoAndCloses() {
        // The camera is reported missing before the activity is built. The scanner shows its toast
        // and finishes during setup, so no rescan is needed.
        CameraManager.setAvailable(false);
        ScannerQRCodeActivity scanner = Robolectric.buildActivity(ScannerQRCodeActivity.class).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals("无法打开相机，请检查相机权限", ShadowToast.getTextOfLatestToast());
    }
}
