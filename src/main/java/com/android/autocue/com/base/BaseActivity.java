package com.android.autocue.com.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import lib.app.core.common.presenter.BasePresenter;

/**
 * Base activity with an optional presenter and a lazily created loading dialog. Every
 * setContentView overload calls initView right after the layout is set, so views can be looked up
 * there.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {
    public P presenter;
    public LoadingDialog loadingDialog;

    public abstract void initView();

    /**
     * Does nothing once the activity is finishing. Clearing the field makes the next showLoading
     * build a new dialog.
     */
    public void dismissLoading() {
        if (isFinishing())
            return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public Context getContext() {
        return this;
    }

    public void setTransparentStatusBar() {
        // For >= Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //去除半透明状态栏和半透明导航栏两个属性
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets content draw under the status bar while keeping insets stable, so the layout
            // does not jump when the bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色完全透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * One dialog is reused while it exists. The message is set after show, so repeated calls only
     * update the text.
     */
    public void showLoading(String message) {
        if (isFinishing())
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessage(message);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before super.onDestroy, while the activity is still valid.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. Repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initView();
    }
}
