package com.jalrarex.brinenex;

import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.library.UpYun;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.chat.activity.PrivateConsultantActivity;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.journal.JournalEditActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.moudles.welcome.WelcomeActivity;
import com.jalrarex.common.http.BaseVolleyHttpClient;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import server.BackendServer;

/**
 * Starts the backend stand-in (stubs/server) on loopback, once per test sandbox, and points every
 * host of the app at it: HttpClient's hosts (HOST_URL, OUTER_HOST_URL, HOST_IMG_URL and the
 * geocode, invitation and transport hosts) at its root, ServerConfig's address at "/v3/" (the
 * paths answered in the ZNM envelope), the Volley queue's hosts (BaseVolleyHttpClient.HOST_URL), and
 * the few fixed hosts requested outside these (upload storage, chat admin API, QQ's open API, the
 * update download, the splash, reward and memo images, the chat avatars).
 * Each start forgets what earlier tests put there. As a Robolectric plugin (META-INF/services) it
 * starts before each test's Application is created, so the app's start-up requests reach it too.
 */
public final class TestBackend implements TestEnvironmentLifecyclePlugin {

    private static BackendServer server;

    private static final java.util.concurrent.ExecutorService LOOPJ_THREAD = java.util.concurrent.Executors.newSingleThreadExecutor();

    @Override
    public void onSetupApplicationState() {
        // Singletons that would keep an earlier test's Application, receivers or state.
        forget("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
        forget("org.greenrobot.eventbus.EventBus", "defaultInstance");
        forget("com.jalrarex.brinenex.moudles.custom.utils.ACache", "instance");
        // image folders kept from an earlier test's Application (deleted with it)
        forget("com.jalrarex.brinenex.task.ImageUploader", "mInstance");
        forget("com.jalrarex.brinenex.util.image.ImageUtil", "imageUploadDirectory");
        forget("com.jalrarex.brinenex.util.image.ImageUtil$ForUser", "userImageDirectory");
        clearMap("androidx.core.app.JobIntentService", "sClassWorkEnqueuer");
        // (these classes' set-up needs an Application: only after a first test)
        if (com.jalrarex.common.base.BaseApplication.app != null) {
            // requests of an earlier test (loopj retries a refused connection for seconds) would
            // hold the shared client's few threads
            com.jalrarex.brinenex.connection.ConnectionManager.mClient.cancelAllRequests(true);
            // loopj runs every request in one shared HttpContext, where httpclient keeps the
            // connection in use: two at once can take each other's released connection ("Connection
            // has been shut down"), a failure without a body that most managers never hear of.
            // The tests send them one at a time.
            com.jalrarex.brinenex.connection.ConnectionManager.mClient.setThreadPool(LOOPJ_THREAD);
            // the plan an earlier test opened, and the last position it found
            com.jalrarex.brinenex.app.BrinenexApplication.mPlanCache.resetCache();
            forget("com.jalrarex.brinenex.app.BrinenexApplication", "mLocationManager");
            forget("com.jalrarex.brinenex.app.BrinenexApplication", "locaiton");
        }
        // the Volley queue: its requests still in flight when a test ended hold back same-url ones
        try {
            java.lang.reflect.Field f = BaseVolleyHttpClient.class.getDeclaredField("volleyHttpClient");
            f.setAccessible(true);
            Object client = f.get(null);
            if (client != null) {
                java.lang.reflect.Field q = BaseVolleyHttpClient.class.getDeclaredField("queue");
                q.setAccessible(true);
                ((com.android.volley.RequestQueue) q.get(client)).stop();
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.jalrarex.brinenex.moudles.sync.SyncService.isSyncinng = false;
        try {
            start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(String cls, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearMap(String cls, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in of the running test. */
    public static BackendServer server() {
        return server;
    }

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            server = BackendServer.start("/v3/");
        } else {
            server.clear();
        }
        String base = server.url();
        HttpClient.HOST_URL = base;
        HttpClient.OUTER_HOST_URL = base;
        HttpClient.HOST_IMG_URL = base + "/";
        HttpClient.GEOCODE_HOST_URL = base;
        HttpClient.INVITATION_HOST_URL = base;
        HttpClient.TRANSPORT_HOST_URL = base;
        ServerConfig.SERVER_ADDRESS = base + "/v3/";
        BaseVolleyHttpClient.HOST_URL = base;
        UpYun.API_DOMAIN = base;
        PrivateConsultantActivity.IM_ADMIN_HOST = base;
        LoginDialog.QQ_GRAPH_HOST = base;
        BaseWebViewActivity.ASSETS_HOST = base;
        WelcomeActivity.SPLASH_IMAGE_HOST = base;
        JournalEditActivity.REWARD_HOST = base;
        LocationMemo.IMG_HOST = base + "/";
        ChatActivity.AVATAR_HOST = base;
        return server;
    }

    /**
     * Runs the main looper until cond holds (replies of the stand-in arrive on other threads and
     * are handed to the main thread), for up to 10 s; false if it never held.
     */
    public static boolean waitFor(BooleanSupplier cond) {
        // Counted in real sleeps: Robolectric's clock (System.currentTimeMillis here) jumps when
        // the app sleeps on it, as the HTTP client does between retries. The clock is moved on
        // with them, as layout passes and delayed posts on the main looper wait for it.
        for (int waited = 0; ; waited += 20) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return true;
            if (waited > 10000) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
