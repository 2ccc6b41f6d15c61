/*
 * Singleton over one SharedPreferences file named by the package name plus "config", opened in
 * private multi-process mode. The file is opened lazily from App's context by getPrefs or edit, or
 * eagerly by init with a given context; every getter and setter goes through that one static
 * handle. Writes commit synchronously.
 */
package d.b.a.c.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.autocue.App;

public class Preferences {
    /**
     * Appended directly to the package name, so package a.b uses the file "a.bconfig".
     */
    public static String prefsSuffix = "config";
    public static SharedPreferences preferences;
    public static volatile Preferences instance;
    public static Preferences getInstance() {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences();
                }
            }
        }
        return instance;
    }
    public boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public SharedPreferences.Editor edit() {
        if (preferences == null) {
            preferences = App.getInstance().getContext().getSharedPreferences(App.getInstance().getContext().getPackageName() + prefsSuffix,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        return preferences.edit();
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public SharedPreferences getPrefs() {
        if (preferences == null) {
            preferences = App.getInstance().getContext().getSharedPreferences(App.getInstance().getContext().getPackageName() + prefsSuffix,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        return preferences;
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String def) {
        return getPrefs().getString(key, def);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + prefsSuffix,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public boolean putBoolean(String key, boolean value) {
        // The result of commit is not passed on; the method returns true regardless.
        edit().putBoolean(key, value).commit();
        return true;
    }

    public boolean putString(String key, String value) {
        // Null or empty values are stored as "", which getString cannot tell apart from a missing
        // key.
        edit().putString(key, TextUtils.isEmpty(value) ? "" :value).commit();
        return true;
    }

}
