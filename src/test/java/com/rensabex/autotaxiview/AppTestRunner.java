package com.rensabex.autotaxiview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.function.BooleanSupplier;

/**
 * Robolectric, but with org.apache.http taken from httpclient, not from android-all's old copies.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    /** Runs the main looper until the condition holds; server replies arrive on real threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, waitFor(condition, 15000));
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Lets the app's clock run a second at a time until the condition holds: timers fire, replies arrive. */
    public static void runUntil(String what, BooleanSupplier condition) {
        for (int second = 0; second < 20; second++) {
            if (waitFor(condition, 1000)) return;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        waitFor(what, condition);
    }
}
