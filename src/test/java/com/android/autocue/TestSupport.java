package com.android.autocue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** Drops the app's singletons between tests, so each test starts with its own application. */
public final class TestSupport {

    public static void resetSingletons() throws Exception {
        clear(Class.forName("app.core.base.data.local.repository.PromptRepository"), "instance");
        clear(Class.forName("d.b.a.c.util.Preferences"), "preferences");
        clear(Class.forName("d.b.a.c.util.AppUtils"), "appName");
        clear(Class.forName("d.b.a.c.util.PhotoSelector"), "instance");
        clear(Class.forName("app.upload.UploadManager"), "instance");
        clear(Class.forName("d.b.a.c.event.EventHub"), "instance");
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof java.io.Closeable) {
            ((java.io.Closeable) field.get(null)).close();
        }
        field.set(null, null);
    }
}
