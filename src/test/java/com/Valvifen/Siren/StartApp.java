/*
 * Starts the local shop server, grants the app its permissions and launches the app's launcher
 * activity. Each screen it passes through is captured as a numbered PNG, so a run leaves an
 * ordered visual record. It follows the started activities until MainActivity, taps every tab,
 * logs in through the mine tab, then opens the collocation page. The server is stopped whatever
 * step fails.
 */
package com.Valvifen.Siren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Valvifen.Siren.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The start command (README): starts the shop stand-in, points siren.server at it and launches the
 * app from the manifest's launcher activity, following it to MainActivity and through each tab,
 * with a screenshot of every screen under target/screens/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.RealTabHost.class, TestSupport.RealTabActivity.class,
        TestSupport.RealTabSpec.class, TestSupport.NoSdkSandbox.class,
        TestSupport.PlainNativeActivity.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    // Counts screenshots across the run, so file names sort in the order they were taken.
    private int shot;

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.startAndPoint();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before any screen starts, so screens that check storage or location
            // permissions find them already held.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // A screen that is still open is left through its skip button; one that already
            // finished itself is not tapped. Either way, the activity it started is launched next.
            while (!(screen instanceof MainActivity)) {
                TestSupport.idleFor(2000);
                if (!screen.isFinishing()) {
                    // the guide's skip
                    screen.findViewById(R.id.tv_jump).performClick();
                }
                screen = launch(shadowOf(screen).getNextStartedActivity());
            }
            MainActivity main = (MainActivity) screen;
            int[] tabs = {R.id.category_layout, R.id.cart_layout, R.id.home_layout, R.id.cloth_layout};
            for (int tab : tabs) {
                main.findViewById(tab).performClick();
                TestSupport.idleFor(2000);
                // The fitting room tab also needs its clothes groups opened, which happens inside
                // the tab's embedded activity rather than MainActivity.
                if (tab == R.id.cloth_layout) {
                    // the fitting room's clothes groups, loaded once the engine has the model
                    main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_UNITY).findViewById(R.id.group_type_obj).performClick();
                    TestSupport.idleFor(1000);
                }
                // Names the shot after the tab's id entry, e.g. cart_layout.
                screenshot(main, main.getResources().getResourceEntryName(tab));
            }
            main.sendBroadcast(new Intent(MainActivity.ACTION_SHOW_FOOT_BAR));
            TestSupport.idleFor(500);

            // the mine tab asks for a login first
            main.findViewById(R.id.mine_layout).performClick();
            // Kept so the login result can be handed back to main below.
            Intent loginIntent = shadowOf((Activity) main).getNextStartedActivity();
            Activity login = launch(loginIntent);
            ((EditText) login.findViewById(R.id.username)).setText("13800000001");
            ((EditText) login.findViewById(R.id.password)).setText("siren123");
            screenshot(login, "login_filled");
            ((Button) login.findViewById(R.id.login)).performClick();
            // Waits, polling for up to 30 seconds, until LoginActivity finishes after the server's
            // answer.
            TestSupport.idleUntil(login::isFinishing);
            // Delivers RESULT_OK for the login intent to main, as Android would when LoginActivity
            // returns.
            shadowOf((Activity) main).receiveResult(loginIntent, Activity.RESULT_OK, null);
            TestSupport.idleFor(2000);
            screenshot(main, "mine_layout");

            // The collocation page is opened by a broadcast whose page extra names the tab.
            Intent collocation = new Intent(MainActivity.ACTION_HIDE_FOOT_BAR).putExtra("page", MainActivity.TAB_TAG_COLLOCATION);
            main.sendBroadcast(collocation);
            TestSupport.idleFor(2000);
            screenshot(main, "collocation");
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so launch needs an explicit
        // intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume to visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        TestSupport.idleFor(500);
        Activity activity = controller.get();
        screenshot(activity, type.getSimpleName());
        return activity;
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // With shot at 2, name login_filled gives target/screens/03-login_filled.png.
        File out = new File(String.format("target/screens/%02d-%s.png", ++shot, name));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out);
    }
}
