/*
 * A login choice dialog with a close button and two login buttons. Each login button first calls
 * the matching LoginListener method, if a listener is set, and then dismisses the dialog. The
 * close button only dismisses.
 */
package com.android.autocue.app.user.ui.widget;

import android.view.View;

import com.android.autocue.com.base.BaseDialog;
import com.perishable.acrophobia.memory.R;

public class LoginDialog extends BaseDialog {
    @Override
    public void initView() {
        // Cancelling and outside taps are switched off, so the three buttons set up below are the
        // ways this class provides to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != loginListener) {
                    loginListener.onWxLogin();
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_login_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != loginListener) {
                    loginListener.onPhoneLogin();
                }
                dismiss();
            }
        });
    }

    public abstract static class LoginListener {

        public abstract void onWxLogin();

        public abstract void onPhoneLogin();
    }

    protected LoginDialog() {
        super(null);
    }

    /**
     * Assigned directly by callers; null is allowed and skips the callback.
     */
    public LoginListener loginListener;
}
