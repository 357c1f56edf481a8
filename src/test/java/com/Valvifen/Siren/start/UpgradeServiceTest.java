package com.Valvifen.Siren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Valvifen.Siren.IUpgradeInterface;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.UpgradeServcie;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The upgrade service downloads the archive the server names and reports the download's state. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest extends TestSupport.StandInTest {
    private ServiceController<UpgradeServcie> controller;
    private IUpgradeInterface state;

    @Before
    public void setUp() {
        server.setMobileVersion(2, "2.0");
        controller = Robolectric.buildService(UpgradeServcie.class).create();
        state = IUpgradeInterface.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    private File download(String name) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpgradeServcie.class)
                .putExtra("url", server.url() + "/download/" + name);
        // called directly: the controller's startCommand idles the main looper, where the end of a
        // quick download may already be waiting
        controller.get().onStartCommand(start, 0, 1);
        assertTrue(state.getUpgradeState());
        TestSupport.idleUntil(() -> {
            try {
                return !state.getUpgradeState();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return new File(StorageUtils.getOwnCacheDirectory(RuntimeEnvironment.getApplication(), "MoGou"), name);
    }

    @Test
    public void theNewVersionIsDownloadedIntoTheCacheAndHandedToTheInstaller() throws Exception {
        File archive = download("siren-android-2.0.apk");
        assertTrue(archive.length() > 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(archive.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void aFailedDownloadLeavesNoArchiveAndEndsTheUpgrade() throws Exception {
        File archive = download("siren-android-9.9.apk");
        assertFalse(archive.exists());
        assertFalse(new File(archive.getPath() + ".tmp").exists());
        assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
    }
}
