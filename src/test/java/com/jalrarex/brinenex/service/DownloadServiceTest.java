/*
 * Checks the app-update download against a file served by TestBackend. The first test queues the
 * download through ServiceManager, resets LocalBroadcastManager to this test's application and
 * runs the service's work by hand. It expects an install screen for the saved file, named from the
 * URL and holding the served bytes. The second runs the work on a thread with no Looper and
 * expects the file to be complete under external storage by the time the work returns.
 */
package com.jalrarex.brinenex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrarex.brinenex.TestBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Bytes served with the package-archive MIME type; the saved file must match them exactly.
        byte[] apk = "PK-update-2.0".getBytes(StandardCharsets.UTF_8);
        TestBackend.server().put("/app/brinenex-2.0.apk", apk, "application/vnd.android.package-archive");
        String url = TestBackend.server().url() + "/app/brinenex-2.0.apk";
        Application app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps the first Application it saw (an earlier test's) for good
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        ServiceManager.startDownloadService(app, url);
        // the job runs the work that ServiceManager queued
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its SD card
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Runs the work the job would run, with the URL and a fallback file name.
        service.onHandleWork(new Intent().putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL, url)
                .putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_DEFAULT_NAME, "Brinenex_default.apk"));
        // Waits until an activity has been started on the application, the installer hand-off.
        assertTrue(TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The file is named from the URL's last segment, not from the fallback name.
        assertEquals("brinenex-2.0.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadIsCompleteWhenTheJobsWorkReturns() throws Exception {
        byte[] apk = "PK-update-2.1".getBytes(StandardCharsets.UTF_8);
        TestBackend.server().put("/app/brinenex-2.1.apk", apk, "application/vnd.android.package-archive");
        String url = TestBackend.server().url() + "/app/brinenex-2.1.apk";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // the job runs its work on a thread of its own, without a Looper
        Thread work = new Thread(() -> service.onHandleWork(new Intent().putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL, url)));
        work.start();
        // Waits up to 30 s; the thread still alive afterwards means the work did not return in
        // time.
        work.join(30000);
        assertFalse(work.isAlive());
        // The file path is fixed under external storage, so its contents can be checked as soon as
        // the work has returned.
        File file = new File(Environment.getExternalStorageDirectory(), "Brinenex/Download/brinenex-2.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
