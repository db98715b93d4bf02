package com.belritra.cctv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.PortalStub;

/** Starts the portal stand-in of stubs/ once per JVM and points Const.BASE_URL at it. */
public abstract class PortalTestBase {
    static {
        if (System.getProperty("cctv.base_url") == null) {
            try {
                int port = PortalStub.start(0).getAddress().getPort();
                System.setProperty("cctv.base_url", "http://127.0.0.1:" + port + "/");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles the paused main looper until done() holds, failing after 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
