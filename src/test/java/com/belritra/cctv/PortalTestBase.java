package com.belritra.cctv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belritra.cctv.Utility.MultipartUtility;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PortalStub;

/** Starts the portal stand-in of stubs/ once per JVM and points Const.BASE_URL at it; helpers shared by the tests. */
public abstract class PortalTestBase {
    private static HttpServer portal;

    static {
        // A base URL set from outside wins. PortalStub starts only when none is set, and answer()
        // needs it started.
        if (System.getProperty("cctv.base_url") == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back on the next line.
                portal = PortalStub.start(0);
                int port = portal.getAddress().getPort();
                // Set in the static block, so it holds before any test in a subclass builds an
                // activity.
                System.setProperty("cctv.base_url", "http://127.0.0.1:" + port + "/");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles the paused main looper, letting the simulated clock run too (the screens' postDelayed loads), until done() holds, failing after 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline, because the simulated clock is moved forward on purpose and cannot
        // bound the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real sleep gives the background request threads time to get their replies.
            Thread.sleep(10);
        }
    }

    /** Makes the stand-in answer every request to /api/endpoint with this HTTP status (403: an auth failure); status 0 restores it. */
    protected static void answer(String endpoint, int status) {
        String path = "/api/" + endpoint;
        // Contexts match by longest path prefix, so this context overrides the stub's normal
        // answer while it exists. Removing it restores that answer.
        if (status == 0) { portal.removeContext(path); return; }
        portal.createContext(path, ex -> {
            // An empty JSON object, so only the status differs from a normal reply.
            byte[] body = "{}".getBytes();
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    protected static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A multipart form post straight to the stand-in, to set up or read its state. */
    protected static JSONObject post(String url, String... fields) throws Exception {
        MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
        // fields alternate name, value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) multipart.addFormField(fields[i], fields[i + 1]);
        return new JSONObject(multipart.finish());
    }

    /** Starts, as Android would, the next screen of the app that the given one started (other apps' intents skipped). */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Runs pending main-thread work first, so the click's startActivity has happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        while (i != null && i.getComponent() == null) i = shadowOf(from).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(type.getName())) fail("expected " + type + " but got " + i);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Waits for a shown dialog whose message contains text. */
    protected static Dialog dialogWith(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in the shown list, so only those still showing count.
                View m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (m instanceof TextView && ((TextView) m).getText().toString().contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the latest dialog if it is showing and no progress dialog, else "". */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Progress dialogs are skipped, so a loading message is never taken for the result.
        View m = d == null || !d.isShowing() || d instanceof ProgressDialog ? null : d.findViewById(android.R.id.message);
        return m instanceof TextView ? ((TextView) m).getText().toString() : "";
    }
}
