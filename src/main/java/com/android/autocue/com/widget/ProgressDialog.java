package com.android.autocue.com.widget;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.autocue.com.base.BaseDialog;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.CommonUtils;

/**
 * 进度对话框
 */
public class ProgressDialog extends BaseDialog {

    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
    }

    @Override
    public void initView() {

    }

    public void setMaxProgress(int max) {
        ((ProgressBar) findViewById(R.id.dialog_progress)).setMax(max);
    }

    public void setProgress(int progress) {
        ((ProgressBar) findViewById(R.id.dialog_progress)).setProgress(progress);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(R.id.dialog_message)).setText(CommonUtils.fromHtml(msg));
    }
}
