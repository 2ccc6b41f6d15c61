package com.android.autocue;

import android.app.Application;
import android.content.Context;

import com.android.autocue.com.hook.CustomApplicationInfo;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // loadLabel records the real label through AppUtils.setAppName.
        new CustomApplicationInfo(getApplicationInfo()).loadLabel(getPackageManager());
    }
}
