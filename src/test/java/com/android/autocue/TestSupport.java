/*
 * Test helpers. resetSingletons uses reflection on classes found by name and nulls their static
 * holders, closing first any holder that is AutoCloseable. await and idle drive Robolectric's main
 * looper so that work posted to it runs. Test classes call resetSingletons from @Before.
 */
package com.android.autocue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** Drops the app's singletons between tests, so each test starts with its own application. */
public final class TestSupport {

    public static void resetSingletons() throws Exception {
        clear(Class.forName("app.core.base.data.local.repository.PromptRepository"), "instance");
        clear(Class.forName("d.b.a.c.util.Preferences"), "preferences");
        clear(Class.forName("d.b.a.c.util.PhotoSelector"), "instance");
        clear(Class.forName("app.upload.UploadManager"), "instance");
        clear(Class.forName("d.b.a.c.event.EventHub"), "instance");
        clear(Class.forName("app.config.api.ApiClient"), "instance");
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second ceiling. When the time runs out the loop just
        // ends, and the caller's next assertion reports the failure. Sleeping gives other threads
        // time to work; idle then runs what they posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing class or field throws, so the calling test's setup fails instead of running with
     * stale state.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The value is closed before the field is nulled. A holder that isn't AutoCloseable is
        // just dropped.
        if (field.get(null) instanceof AutoCloseable) {
            ((AutoCloseable) field.get(null)).close();
        }
        field.set(null, null);
    }
}
