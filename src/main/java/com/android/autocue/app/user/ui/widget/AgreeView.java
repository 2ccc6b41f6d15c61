/*
 * Builds an agreement panel from the view_user_agree layout with the app icon and name, a tickable
 * mark, and a sentence whose two bracketed titles open the user agreement and privacy policy in
 * WebActivity. The mark view's selected state is the only record of consent. The agree button
 * calls onAgree only while the mark is selected; otherwise it shakes the mark and shows a toast.
 * The disagree button calls onUnAgree whatever the mark's state.
 */
package com.android.autocue.app.user.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.autocue.com.web.WebActivity;
import com.perishable.acrophobia.memory.R;

import app.config.AppConfig;
import d.b.a.c.util.AppUtils;
import d.b.a.c.util.ToastUtils;

public class AgreeView extends FrameLayout implements View.OnClickListener {

    /**
     * Tick mark; each tap flips its View selected flag, and that flag is the consent state.
     */
    public View icon;
    public final Animation shakeAnimation;

    public AgreeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgreeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_user_agree, this);
        findViewById(R.id.btn_unAgree).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        icon = findViewById(R.id.ic_agree);
        icon.setOnClickListener(this);
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        ((ImageView)findViewById(R.id.tv_icon)).setImageResource(R.drawable.ic_launcher);
        ((TextView)findViewById(R.id.tv_name)).setText(AppUtils.getAppName());
        SpannableString spannableString = new SpannableString("同意《用户许可协议》和《用户隐私政策》");
        // Offsets count characters of the 19-character sentence. 2 to 10 covers 《用户许可协议》 with both
        // brackets, and 11 to 19 covers 《用户隐私政策》 to the end, so 同意 and 和 stay unclickable.
        // Changing the text means recounting these offsets.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebActivity.start(getContext(), AppConfig.userAgreementUrl, "用户协议");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips ClickableSpan's default link colour and underline, and
                // the underline is also turned off here, so the titles draw with the text view's
                // own paint.
                ds.setUnderlineText(false);
            }
        }, 2, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebActivity.start(getContext(), AppConfig.privacyPolicyUrl, "隐私政策");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 11, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvAgree = findViewById(R.id.tv_agree);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the titles could not be tapped.
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgree.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unAgree:
                if (agreeStatusListener != null) {
                    agreeStatusListener.onUnAgree();
                }
                break;
            case R.id.btn_agree:
                // Consent is checked when agree is tapped. An unticked mark returns early, so the
                // listener never gets onAgree.
                if (!icon.isSelected()) {
                    icon.startAnimation(shakeAnimation);
                    ToastUtils.showShortToast("请先勾选同意许可协议及隐私政策");
                    return;
                }
                if (agreeStatusListener != null) {
                    agreeStatusListener.onAgree();
                }
                break;
            case R.id.ic_agree:
                icon.setSelected(!icon.isSelected());
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != shakeAnimation) {
            shakeAnimation.cancel();
        }
    }

    /**
     * May stay null; button taps then only affect the mark and the toast.
     */
    public AgreeStatusListener agreeStatusListener;

    public void setOnAgreeStatusListener(AgreeStatusListener agreeStatusListener) {
        this.agreeStatusListener = agreeStatusListener;
    }


    public interface AgreeStatusListener {
        void onUnAgree();

        void onAgree();
    }
}
