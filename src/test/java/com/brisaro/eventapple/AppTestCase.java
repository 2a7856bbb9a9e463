package com.brisaro.eventapple;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Base of the app's tests: a fresh stand-in state and a fresh Parse for each test, and a wait for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startHost() throws Exception {
        StandInServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/__stub/reset").openConnection();
        c.setRequestMethod("POST");
        c.getResponseCode();
        c.disconnect();
        // Parse keeps its set-up in statics, which outlive one test's application.
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // The phone has no Google Play services: the ad-id service the Facebook SDK asks for is not there.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The install grants the manifest's network permissions (Robolectric grants none). Without ACCESS_NETWORK_STATE
        // Parse's command cache has no connectivity listener, and the next test's Parse.destroy() fails on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Stores the account of a visitor of the stand-in's data as a finished sign-in leaves it (MyAccount's "Jeybo" file). */
    protected static void storeAccount(int id, String name, String surname, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Jeybo", 0).edit().putInt("id", id).putString("name", name)
                .putString("surname", surname).putString("email", email).putInt("connect_type", 1).putString("abbr", "EN").commit();
    }

    /** Asks the stand-in's web service as the app does: the JSON object posted to the .php script. */
    protected static JSONObject ask(String script, String json) {
        return post("/ws/" + script, json);
    }

    /** A server outage: from now on the stand-in answers that path with 503. */
    protected static void down(String path) {
        post("/__stub/down", "{\"path\":" + JSONObject.quote(path) + "}");
    }

    /** The requests the stand-in received since the test began, as "METHOD scheme://host/path?query". */
    protected static String requests() {
        return get("/__stub/requests");
    }

    /** Posts a JSON object to the stand-in and reads its JSON answer. */
    protected static JSONObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(get(c.getInputStream()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the app's requests sent so far are answered: they run one after another (AsyncTask's serial executor). */
    protected static void waitForTheAppsRequests() {
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        waitUntil("the app's requests", () -> after.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** What the stand-in serves at that path, as text. */
    protected static String get(String path) {
        try {
            return get(new URL("http://localhost" + path).openStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String get(InputStream in) throws Exception {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, as the app's network and Parse calls finish on other threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
