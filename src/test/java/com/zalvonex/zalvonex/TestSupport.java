package com.zalvonex.zalvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared test steps: the back-end stand-in's address and waiting for replies on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Base URL of the running back-end stand-in (system property backend.url). */
    public static String backendUrl() {
        return System.getProperty("backend.url", "http://127.0.0.1:18080");
    }

    /**
     * Host step Android does and Robolectric does not: starts the Facebook SDK's init provider. The SDK
     * keeps its context in static state, so the previous test's start is forgotten first and SPUtil
     * reads this test's preferences.
     */
    public static void startFacebookSdk() {
        try {
            Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalvonex.zalvonex.FacebookInitProvider");
    }

    /** Runs the main looper until the condition holds, or fails after timeoutMs of real time. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
