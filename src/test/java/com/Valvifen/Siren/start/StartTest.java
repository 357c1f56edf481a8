package com.Valvifen.Siren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.GuideActivity;
import com.Valvifen.Siren.activity.HomeActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.SplashActivity;
import com.Valvifen.Siren.activity.UpgradeServcie;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.GuidePageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch job: splash, the first-run guide, the main tabs and the upgrade offer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.RealTabHost.class, TestSupport.RealTabActivity.class,
        TestSupport.RealTabSpec.class, TestSupport.NoSdkSandbox.class})
public class StartTest extends TestSupport.StandInTest {
    private Application app;

    @Before
    public void setUp() {
        server.goods.notice = "";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CommDef.UPGRADE_CDOE = 0;
    }

    /** Runs the splash screen until it goes on, and returns the intent it started. */
    private Intent splash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestSupport.idleFor(2000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleFor(2000);
        return main;
    }

    private void guideSeen() {
        GuidePageData.getThis().init(app);
        GuidePageData.getThis().setflag(3);
    }

    @Test
    public void launchReachesMainActivityWithTheHomeTabStarted() {
        guideSeen();
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = main(next);
        assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_HOME) instanceof HomeActivity);
    }

    @Test
    public void aFirstRunShowsTheGuideWhichEndsInMainActivityOnce() {
        Intent next = splash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.tv_jump).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    /** The bound upgrade service, as a device would connect it. */
    private void connectUpgradeService() {
        UpgradeServcie service = Robolectric.setupService(UpgradeServcie.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgradeServcie.class),
                service.onBind(new Intent(app, UpgradeServcie.class)));
    }

    @Test
    public void anUpgradeIsOfferedOnlyForANewerVersion() {
        guideSeen();
        connectUpgradeService();
        main(splash());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setMobileVersion(2, "2.0");
        main(splash());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals(app.getString(R.string.find_new_version), shadowOf(offer).getTitle().toString());
    }
}
