/*
 * Thin wrapper over android.util.Log whose debug, error and info calls are all dropped while the
 * static enabled flag is false; logging stays on until setEnabled(false) is called.
 */
package d.b.a.c.util;

import android.util.Log;

/**
 * log工具类
 */
public class Logger {

    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (!enabled) return;
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (!enabled) return;
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (!enabled) return;
        Log.i(tag, msg);
    }
}
