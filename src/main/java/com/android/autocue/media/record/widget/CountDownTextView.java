/*
 * Shows a large, bold, centred countdown in whole seconds and tells one listener when it ends.
 * startCountDown builds a CountDownTimer whose ticks write the remaining seconds into the text.
 * When the count ends, or at once for a non-positive count, the text is cleared, clicks are
 * disabled and the listener is notified. Detaching from the window cancels the timer and also
 * drops the listener, so a listener must be set again before the view is reused.
 */
package com.android.autocue.media.record.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.perishable.acrophobia.memory.R;

import java.util.Locale;

public class CountDownTextView extends AppCompatTextView {

    public CountDownTimer timer;
    public CountDownListener listener;

    public CountDownTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public CountDownTextView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    /**
     * Stops any running countdown without its onFinish being called. It also clears the listener,
     * so nothing is notified after this.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        listener = null;
    }

    public final void initStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 72);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        setGravity(Gravity.CENTER);
    }

    /**
     * A count of zero or less finishes synchronously, before this method returns.
     */
    public void startCountDown(int second) {
        if (second <= 0) {
            setClickable(false);
            setText("");
            if (listener != null) {
                listener.onCountDownFinished();
            }
        } else {
            setClickable(true);
            // A countdown still running is replaced by the new one.
            if (timer != null) {
                timer.cancel();
            }
            // The extra 500 ms keeps each tick just above a whole second, so integer division
            // shows the intended number. For 3, ticks arrive near 3500, 2500 and 1500 ms and
            // display 3, 2 and 1; the next tick falls below 1000 and ends the count.
            timer = new CountDownTimer(second * 1000 + 500, 1000) {
                @Override
                public void onFinish() {
                    setClickable(false);
                    setText("");
                    if (listener != null) {
                        listener.onCountDownFinished();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long value = millisUntilFinished / 1000;
                    // Finishing on this tick keeps 0 from ever being shown. cancel() keeps the
                    // timer from calling onFinish a second time.
                    if (millisUntilFinished < 1000) {
                        cancel();
                        onFinish();
                    } else {
                        // Remaining whole seconds, truncated by the division above.
                        setText(String.format(Locale.CHINESE, "%d", value));
                    }
                }
            };
            timer.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    public void setCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onCountDownFinished();
    }
}
