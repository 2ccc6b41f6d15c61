/*
 * Two-button prompt whose message is parsed as HTML. A click on either button stores its result
 * code and dismisses the dialog. Callers read the code through BaseDialog's dismiss listener, as
 * the permission screens do.
 */
package com.android.autocue.media.record.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.autocue.com.base.BaseDialog;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.CommonUtils;

public class RecordTipsDialog extends BaseDialog implements View.OnClickListener {

    public RecordTipsDialog(Context context) {
        super(context);
        // The content must be set here because setMessage, setButtonTexts and hideCancelButton all
        // look up views in this layout.
        setContentView(R.layout.dialog_record_tips);
    }

    @Override
    public void initView() {
        setupWindow();

        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_submit).setOnClickListener(this);
    }

    public void hideCancelButton() {
        findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
    }

    public void setButtonTexts(String cancel, String submit) {
        ((TextView) findViewById(R.id.dialog_cancel)).setText(cancel);
        ((TextView) findViewById(R.id.dialog_submit)).setText(submit);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(R.id.dialog_msg)).setText(CommonUtils.fromHtml(msg));
    }

    @Override
    public void onClick(View v) {
        // 1: 取消, 2: 确认
        int id = v.getId();
        // Only the two buttons register this listener, so every dismissal through here carries
        // result 1 or 2.
        if (id == R.id.dialog_cancel) {
            setResult(1);
        } else if (id == R.id.dialog_submit) {
            setResult(2);
        }
        dismiss();
    }
}
