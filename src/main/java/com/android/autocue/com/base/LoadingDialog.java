package com.android.autocue.com.base;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.CommonUtils;

/**
 * 加载对话框
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    public void initView() {

    }

    @Override
    public void dismiss() {
        ((ProgressBar) findViewById(R.id.dialog_progress)).setIndeterminate(false);
        super.dismiss();
    }

    public void setMessage(String msg) {
        TextView dialogMessage = findViewById(R.id.dialog_message);
        // The message is parsed as HTML, so any markup is rendered rather than shown as text.
        dialogMessage.setText(CommonUtils.fromHtml(msg));
    }

    @Override
    public void show() {
        super.show();
        ((ProgressBar) findViewById(R.id.dialog_progress)).setIndeterminate(true);
    }
}
