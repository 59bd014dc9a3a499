package com.melralor.unab.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melralor.stub.BackendStandIn;
import com.melralor.stub.Store;
import com.melralor.unab.app.Constants;
import com.melralor.zubron.api.Zubron;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in in-process on a free port and points the app at it.
 */
public class StandIn extends ExternalResource {

    public BackendStandIn server;

    @Override
    protected void before() throws Throwable {
        server = new BackendStandIn(Store.load(), Constants.SECRET_KEY);
        System.setProperty(Zubron.SERVER_PROPERTY, server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Zubron.SERVER_PROPERTY);
    }

    /**
     * Idles the main looper until the condition holds (answers arrive there), for 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
