/*
 * A tappable text button for requesting a verification code that can show a per-second countdown
 * driven by a Handler. Taps go to the CountdownClickListener. The countdown runs only once
 * tickRunnable is posted to handler; it then re-posts itself each second until countdownTime drops
 * below zero. stopCountdown, which also runs on detach, removes pending ticks and restores the
 * idle text and colour through applyStyle.
 */
package com.android.autocue.app.user.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.perishable.acrophobia.memory.R;

/**
 * 倒计时btn，获取验证码按钮
 */
public class CountdownBotton extends RelativeLayout implements View.OnClickListener {
	public View rootView;
	public TextView titleView;
	public String text = "获取验证码";
	public int textColor ;
	public Drawable background ;
	public CountdownClickListener countdownClickListener;
	/**
	 * Seconds left, read and decremented by tickRunnable. stopCountdown resets it to 0, so
	 * setCountdownTime must be called before each new countdown to start from a non-zero value.
	 */
	public int countdownTime = 60;
	public Handler handler ;
	public CountdownBotton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public final void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_countdown_btn, this);
		rootView = findViewById(R.id.view_root_view);
		titleView = findViewById(R.id.view_title);
		textColor = Color.parseColor("#3866FE") ;
		applyStyle();
		// Created with no looper argument, so it posts to the looper of the thread that builds the
		// view.
		handler = new Handler() ;
	}

	/**
	 * Reapplies the stored background, colour and idle text; this is how stopCountdown replaces
	 * the countdown label.
	 */
	public final void applyStyle(){
		if(background != null){
			rootView.setBackground(background);
		}
		if(titleView != null){
			titleView.setTextColor(textColor);
			titleView.setText(text);
		}
		setOnClickListener(this);
	}
	
	public void setOnCountdownClickListener(CountdownClickListener listener){
		this.countdownClickListener = listener;
	}
	
	public void setTextColorGetFocus(int textColor){
		if(titleView != null){
			titleView.setTextColor(textColor);
		}
		this.textColor = textColor;
	}
	
	public void setBackgroundGetFocus(Drawable drawable){
		if(rootView != null){
			rootView.setBackground(drawable);
		}
		this.background = drawable ;
	}

	public void setTextColorOutFocus(int textColor){
	}
	
	public void setBackgroundOutFocus(Drawable drawable){
	}
	
	public void setTextGetFocus(String text){
		if(titleView != null){
			titleView.setText(text);
		}
		this.text = text ;
	}

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (titleView == null) return;
            // Shows the value before decrementing. Starting from 60 it shows 60s down to 0s, and
            // the decrement to -1 then ends the countdown: 61 ticks one second apart.
            titleView.setText(countdownTime + "s后重新获取");
            countdownTime--;
            if (countdownTime < 0) {
                stopCountdown();
            } else {
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public void setCountdownTime(int countdownTimeSeconds) {
        this.countdownTime = countdownTimeSeconds;
    }

    public void stopCountdown() {
        countdownTime = 0;
		if(tickRunnable != null) {
			if (handler != null) {
				handler.removeCallbacks(tickRunnable);
			}
		}
		if(handler != null) {
			handler.removeMessages(0);
		}
        applyStyle();
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A countdown left running would keep this view queued on the handler.
		stopCountdown();
	}

	@Override
	public void onClick(View view) {
		if(countdownClickListener != null){
			countdownClickListener.onCountdownClick();
		}
	}
	
	public interface CountdownClickListener{
		public void onCountdownClick();
	}
}
