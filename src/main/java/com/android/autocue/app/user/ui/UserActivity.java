/*
 * Settings menu titled with the app name. Its four buttons open the about screen, the feedback
 * screen, or the user agreement and privacy policy pages in WebActivity, and its back button
 * leaves the screen.
 */
package com.android.autocue.app.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.web.WebActivity;
import com.android.autocue.com.widget.TitleBarView;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.AppUtils;
import app.config.AppConfig;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_user);
    }

    @Override
    public void initView() {
        TitleBarView titleBar = findViewById(R.id.title_bar);
        // The title is read from AppUtils at runtime.
        titleBar.setTitle(AppUtils.getAppName());
        titleBar.setTitleListener(new TitleBarView.TitleListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_service).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.btn_agreement).setOnClickListener(this);
        findViewById(R.id.btn_private).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each listed button id opens one screen; any other id falls through to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_agreement:
                // Both web entries take their URL from AppConfig, so changing an address needs no
                // change here.
                WebActivity.start(getContext(), AppConfig.userAgreementUrl, "");
                break;
            case R.id.btn_private:
                WebActivity.start(getContext(), AppConfig.privacyPolicyUrl, "");
                break;
            case R.id.btn_service:
                // The service button leads to the feedback form, QuestionActivity.
                startActivity(new Intent(this, QuestionActivity.class));
                break;

            default:
                break;
        }
    }
}
