package com.android.autocue.com.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.widget.TitleBarView;
import com.perishable.acrophobia.memory.R;

/**
 * 网页
 */
public class WebActivity extends BaseActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initView() {
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setTitleListener(new TitleBarView.TitleListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
