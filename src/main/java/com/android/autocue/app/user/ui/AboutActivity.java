/*
 * Shows a static about screen with the launcher icon, the app name and a version line, and lets
 * the title bar's back button leave it.
 */
package com.android.autocue.app.user.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.widget.TitleBarView;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.AppUtils;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        // initView looks up views by ids from this layout, so the layout must be set before those
        // lookups run.
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initView() {
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("");
        // The title bar's back button calls onBackPressed, so it behaves like the system back key.
        titleBar.setTitleListener(new TitleBarView.TitleListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.tv_icon)).setImageResource(R.drawable.ic_launcher);
        ((TextView) findViewById(R.id.tv_name)).setText(AppUtils.getAppName());
        ((TextView) findViewById(R.id.tv_version)).setText(String.format("", AppUtils.getVersionName()));
    }
}
