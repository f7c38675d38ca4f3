/*
 * Tests two screens that no other screen opens, by building them directly with Robolectric. The
 * upgrade test plays the download service itself. It finds the single request the screen enqueued,
 * using the id the screen saved in preferences, and fetches the stub server's upgrade URL into
 * that request's destination. It then marks the request successful, sends the completion broadcast
 * and checks the install intent the screen starts. The splash test checks that, with no ad, the
 * splash moves on to the main screen and finishes.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.selretix.clothjxc.bean.Version;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Screens nothing in the app reaches: the self-update and the splash ad. */
public class RemainingScreensTest extends AppTestBase {

    @Test
    public void upgradeDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Only the size and description are set; the upgrade screen is then opened with this
        // version as its extra.
        Version version = new com.google.gson.Gson().fromJson("{\"fileSize\":1000,\"description\":\"修复已知问题\"}", Version.class);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, new Intent().putExtra("version", version)).setup().get();
        upgrade.findViewById(R.id.button_upgrade).performClick();

        // The download service: fetch what was asked for into the destination, then report it done.
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        // The screen keeps the download id under "reference" in the "config" preferences; -1 would
        // mean no id was saved.
        long id = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getLong("reference", -1);
        DownloadManager.Request request = shadow.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals(stubserver.StubServer.baseUrl() + "/version/upgrade", shadowRequest.getUri().toString());
        File apk = new File(shadowRequest.getDestination().getPath());
        // The destination folder may not exist in the test file system, so it is created before
        // the write.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // The status is set before the broadcast so the screen sees a finished download when it
        // handles the completion.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        upgrade.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // The installer is opened as an APK view intent through the app's file provider.
        Intent install = waitForStart(upgrade);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.selretix.clothjxc.fileprovider", install.getData().getAuthority());
        // The bytes on disk are the stub server's upgrade response, which names the APK file.
        assertTrue(new String(Files.readAllBytes(apk.toPath())).contains("clothjxc-3.7.2.apk"));
    }

    @Test
    public void splashWithoutAnAdGoesOnToTheStart() {
        // Built without any ad data, so the splash goes straight on to the main screen.
        SplashActivitybak splash = Robolectric.buildActivity(SplashActivitybak.class).setup().get();
        follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
