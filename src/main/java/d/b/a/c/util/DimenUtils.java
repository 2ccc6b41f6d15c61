/*
 * Static helpers for status-bar height and text style and for dp-to-pixel sizes. The sizes come
 * from the given context's resources or from the system resources.
 */
package d.b.a.c.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

/**
 * 尺寸工具类
 */
public class DimenUtils {

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource gives id 0, so the height falls back to 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * dark: 状态栏深色文字
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        // The light-status-bar flag exists from API 23 on. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; the other visibility flags are
            // kept.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int dp2px(float dp) {
        // Adds 0.5 before truncating, so the result is rounded to the nearest pixel. Example: 10dp
        // at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
