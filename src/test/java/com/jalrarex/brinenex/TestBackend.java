package com.jalrarex.brinenex;

import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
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
 * paths answered in the ZNM envelope), and the Volley queue's hosts (BaseVolleyHttpClient.HOST_URL).
 * Each start forgets what earlier tests put there. As a Robolectric plugin (META-INF/services) it
 * starts before each test's Application is created, so the app's start-up requests reach it too.
 */
public final class TestBackend implements TestEnvironmentLifecyclePlugin {

    private static BackendServer server;

    @Override
    public void onSetupApplicationState() {
        try {
            start();
        } catch (IOException e) {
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
        return server;
    }

    /**
     * Runs the main looper until cond holds (replies of the stand-in arrive on other threads and
     * are handed to the main thread), for up to 10 s; false if it never held.
     */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
