package com.zendania.naadanchords;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.ui.SectionListFragment;

import stub.api.ApiServer;

/**
 * Shared by the tests: the API server stand-in, reset for each test, and waiting on the main
 * looper while Volley's worker threads talk to it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static ApiServer server() {
        ApiServer server = ApiServer.startDefault();
        server.reset();
        return server;
    }

    /** The section lists keep their adapters in a static map; a test starts without them. */
    public static void clearSectionAdapters() throws ReflectiveOperationException {
        Field cache = SectionListFragment.class.getDeclaredField("adapterCache");
        cache.setAccessible(true);
        cache.set(null, new HashMap<>());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("condition not met in time");
    }

    /** Runs the main looper for the given time, so that pending network answers arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
