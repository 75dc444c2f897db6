package com.alnetra.visionplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.parse.Parse;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Test helpers: a fresh Parse client and WorkManager for each test (Robolectric keeps static state
 * between tests), an online device, waiting while the main looper runs, and the Parse server's
 * REST API (with the master key) to set up and check data.
 */
public final class CloudTestSupport {
    public static final String URL = System.getProperty("litchi.parse.url");
    public static final String APP_ID = "com.mibelio.litchifordji";

    public static Litchi app() {
        return (Litchi) RuntimeEnvironment.getApplication();
    }

    /** Restarts the Parse client on this test's app, with a test WorkManager, on an online device. */
    public static Litchi setUp() throws Exception {
        Litchi app = app();
        java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        app.initParse();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.getWorkManagerConfiguration());
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        online(app);
        return app;
    }

    /** Gives the device a validated internet connection. */
    public static void online(Context app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds (20 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the sync work that is waiting for its network constraint run, and waits for its end. */
    public static void runSync() throws Exception {
        Litchi app = app();
        WorkManager wm = WorkManager.getInstance(app);
        UUID[] id = new UUID[1];
        waitFor("sync work", () -> {
            for (WorkInfo work : wm.getWorkInfosForUniqueWork("LitchiMissionSync").get()) {
                if (work.getState() == WorkInfo.State.ENQUEUED) id[0] = work.getId();
            }
            return id[0] != null;
        });
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(id[0]);
        waitFor("sync end", () -> wm.getWorkInfoById(id[0]).get().getState().isFinished());
        if (wm.getWorkInfoById(id[0]).get().getState() != WorkInfo.State.SUCCEEDED) fail("sync failed");
    }

    /** A new user on the server: [name, password, objectId]. */
    public static String[] newUser() throws Exception {
        String name = "pilot" + UUID.randomUUID().toString().substring(0, 8);
        JSONObject user = rest("POST", "users", new JSONObject().put("username", name).put("password", "secret"));
        return new String[]{name, "secret", user.getString("objectId")};
    }

    /** A new user, signed in on this device. */
    public static ParseUser signIn() throws Exception {
        String[] user = newUser();
        return ParseUser.logIn(user[0], user[1]);
    }

    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        return rest(method, path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public static JSONObject rest(String method, String path, byte[] body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", APP_ID);
        c.setRequestProperty("X-Parse-Master-Key", System.getProperty("litchi.parse.masterKey"));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
