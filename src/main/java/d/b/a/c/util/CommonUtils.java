/*
 * Stateless helpers for day counting, date and duration formatting, context unwrapping, HTML text
 * and manifest meta-data lookup. It also holds a click throttle that keeps the last click time in
 * a static field.
 */
package d.b.a.c.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.autocue.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 工具类
 */
public class CommonUtils {

    public static long lastClickTime = 0L;

    public static int getDaysSince(long millTime){
        long nowSeconds = System.currentTimeMillis()/1000L;
        // Adding 28800 s (8 h) before taking the remainder mod 86400 snaps each time to the start
        // of its day on a UTC+8 clock. Example: timestamp 0 gives -28800; a time 176400 s later
        // gives 144000; (144000 + 28800) / 86400 = 2 days. Future timestamps give negative counts.
        long todayZeroSeconds = nowSeconds - ((nowSeconds + 28800L) % 86400L);
        long dateSeconds = millTime/1000L;
        long dateZeroSeconds = dateSeconds - ((dateSeconds + 28800L) % 86400L);
        return (int)((todayZeroSeconds - dateZeroSeconds) / 86400L);
    }

    public static String formatDate(long timestamp, String pattern) {
        // A new SimpleDateFormat is built per call with the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        date.setTime(timestamp);
        return sdf.format(date);
    }

    /**
     * Unwraps ContextThemeWrapper layers recursively until an Activity is found; any other kind of
     * context, or null, gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else {
            if (context instanceof ContextThemeWrapper) {
                return getActivity(((ContextThemeWrapper) context).getBaseContext());
            }
            return null;
        }
    }

    /**
     * Empty input gives an empty span; if Html.fromHtml throws, the raw text is returned without
     * styling.
     */
    public static Spanned fromHtml(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        try {
            return Html.fromHtml(content);
        } catch (Throwable e) {
            e.printStackTrace();
            return new SpannableString(content);
        }
    }

    /**
     * Returns the manifest meta-data value for key as a string, or "" when the package lookup
     * fails, there is no meta-data, or the key is absent.
     */
    public static String getMetaData(Context context, String key) {
        PackageManager pkgMgt = context.getPackageManager();
        Bundle bundle = null;
        try {
            ApplicationInfo appInfo = pkgMgt.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                bundle = appInfo.metaData;
            }
        } catch (Exception exception) {

        }
        Object obj = bundle == null ? null : bundle.get(key);
        return obj == null ? "" : obj.toString();
    }

    /**
     * Returns true when called again within 2000 ms of the previous call, and every call restarts
     * that window. Example: calls at t, t+1500 and t+3000 return false, true, true; a call at
     * t+5100 shows the toast and returns false.
     */
    public static boolean checkRepeatClick(String text) {
        long currentTimeMillis = System.currentTimeMillis();
        if (0 == lastClickTime || currentTimeMillis - lastClickTime > 2000L) {
            lastClickTime = currentTimeMillis;
            Toast.makeText(App.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            lastClickTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    /**
     * Non-positive input gives "00:00"; the hour field appears only when it is at least one, and
     * it is not padded. Example: 3725000 ms → 3725 s → "1:02:05"; 65000 ms → "01:05".
     */
    public static String formatDuration(long ms){
        if(ms <= 0) return "00:00";
        long totalSeconds = ms / 1000;
        int sec = (int) (totalSeconds % 60);
        int min = (int) ((totalSeconds / 60) % 60);
        int hour = (int) (totalSeconds / 3600);
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        return hour > 0 ? mFormatter.format("%d:%02d:%02d", hour, min, sec).toString() :
                mFormatter.format("%02d:%02d", min, sec).toString();
    }

}
