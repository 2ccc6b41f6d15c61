package com.android.autocue.com.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.perishable.acrophobia.memory.R;

/**
 * 基础对话框
 */
public abstract class BaseDialog extends AppCompatDialog {
    /**
     * Called on every dismiss with the current result.
     */
    public DismissListener listener;

    public int result;

    public BaseDialog(Context context) {
        super(context, R.style.DialogCenter);
    }

    public abstract void initView();

    /**
     * Makes the dialog fill the whole screen with a transparent background. From Android P on, it
     * also extends into the display cutout area.
     */
    public void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 设置为全屏
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The listener runs after the window is dismissed and gets whatever result was set last.
        super.dismiss();
        if (listener != null)
            listener.onDismiss(result);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initView runs right after the content is set, so subclasses can find their views there.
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

    @Override
    public void show() {
        super.show();
        // Each show resets the result to canceled, so a value set before show is lost. Callers
        // must set it while the dialog is open.
        setResult(BaseActivity.RESULT_CANCELED);
    }

    public interface DismissListener {
        void onDismiss(int result);
    }
}
