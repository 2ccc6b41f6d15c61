package com.android.autocue.com.hook;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import d.b.a.c.util.AppUtils;

/**
 * A copy of an ApplicationInfo whose loadLabel always returns a fixed name.
 */
public class CustomApplicationInfo extends ApplicationInfo {

    public CustomApplicationInfo(ApplicationInfo mSrc) {
        super(mSrc);
    }

    @Override
    @NonNull
    public CharSequence loadLabel(@NonNull PackageManager pm) {
        // The real label goes to AppUtils.setAppName only when packageName equals
        // AppUtils.getPackageName(). A null pm skips that step.
        if (pm != null) {
            CharSequence appName = super.loadLabel(pm);
            if (appName != null && AppUtils.getPackageName().equals(this.packageName)) {
                AppUtils.setAppName(appName.toString());
            }
        }
        //返回自定义的app名字
        return "\u6210\u8bed\u62fc\u62fc";
    }
}
