/*
 * Shows a cancelable dialog with a cancel and a save button; each tap calls the matching hook on
 * an optional EditCancelCallback and then closes the dialog. initView wires both buttons by
 * looking them up in the layout set in the constructor.
 */
package com.android.autocue.media.view;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.autocue.com.base.BaseDialog;
import com.perishable.acrophobia.memory.R;

public class EditCancelDialog extends BaseDialog {
    /**
     * Null until setListener is called; the click handlers then skip the callback but still
     * dismiss.
     */
    private EditCancelCallback callback;

    public EditCancelDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_edit_cancel);
    }

    @Override
    public void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCancel();
                dismiss();
            }
        });
        findViewById(R.id.dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onSave();
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public EditCancelDialog setListener(EditCancelCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Both hooks default to no-ops, so a subclass overrides only the button it needs.
     */
    public static abstract class EditCancelCallback {
        public void onCancel() {

        }

        public void onSave() {

        }
    }
}
