/*
 * Combines a record button, an elapsed-time label, a blinking dot and a ring progress bar for
 * recording in segments. A click is rate-limited and then routed to the listener: while recording
 * it pauses and reports a stop, and otherwise it reports either the duration-limit error or a
 * start request. startRecording schedules a 500 ms Timer that adds to both the total and the
 * current segment. pauseRecording closes that segment into segments, and undoLastSegment removes
 * it again. duration, segmentDuration and blinkOn are written from the Timer thread as well as the
 * UI thread.
 */
package com.android.autocue.media.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.autocue.media.record.MediaRecordActivity;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.CommonUtils;
import app.common.RateLimiter;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressTimerView extends LinearLayout {

    public TextView timeText;
    public StepProgressBar progressBar;
    public View dotView;
    public ImageView statusView;

    public RateLimiter clickLimiter;
    public RecordListener recordListener;
    public Timer timer;
    public RecordTimerTask recordTask;
    public boolean recording;
    public boolean blinkOn = false;

    public long duration = 0;
    public long segmentDuration = 0;
    public LinkedList<Long> segments = new LinkedList<>();
    /**
     * Starts from the recording activity's static limit, and setMaxTime overrides it. A value of
     * zero or less disables the limit checks in the click handler and the timer task.
     */
    public long maxDuration = MediaRecordActivity.maxDuration;

    public ProgressTimerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_progress_timer, this);
        {
            timeText = findViewById(R.id.view_time);
            dotView = findViewById(R.id.view_dot);
            timeText.setText("00:00");
            dotView.setSelected(true);
            statusView = findViewById(R.id.view_status);

            clickLimiter = new RateLimiter();
            clickLimiter.configure(1, 1000);
            findViewById(R.id.view_record).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks act only when clickLimiter lets them through; rejected presses are
                    // ignored.
                    if (recordListener != null && clickLimiter.tryAcquire()) {
                        if (recordListener.canStartRecording()) {
                            if (recording) {
                                // 停止录制
                                pauseRecording();
                                recordListener.onRecordStop();
                            } else {
                                // 开始录制
                                if (maxDuration > 0 && getTotalDuration() >= maxDuration) {
                                    recordListener.onError("已到达最大录制时长上限，请删除录制片段后重试！");
                                } else {
                                    recordListener.onRecordStart();
                                }
                            }
                        } else {
                            // 暂不可录制
                            recordListener.onRecordRequested();
                        }
                    }
                }
            });

            progressBar = findViewById(R.id.view_progress);
            // The ring scale is fixed at 180000 ms, the same unit as duration, and is independent
            // of maxDuration. With 45000 recorded, the ring is a quarter full.
            progressBar.setMaxProgress(180000);
        }
    }

    public long getTotalDuration() {
        return duration;
    }

    /**
     * Precondition: at least one closed segment exists. pollLast returns null on an empty list,
     * and subtracting it throws. The total is clamped at zero, and the label, the last ring mark
     * and the ring progress are rolled back together.
     */
    public void undoLastSegment() {
        Long last = segments.pollLast();
        duration -= last;
        if (duration < 0) {
            duration = 0;
        }
        timeText.setText(CommonUtils.formatDuration(duration));
        progressBar.removeLastMark();
        progressBar.setProgress(duration);
    }

    public void hideTimer() {
        findViewById(R.id.view_timer).setVisibility(INVISIBLE);
    }

    /**
     * The running segment is stored only if at least one tick counted toward it. A pause within
     * the first 500 ms adds nothing to segments.
     */
    public void pauseRecording() {
        cancelTimers();
        recording = false;
        statusView.setSelected(false);
        if (segmentDuration > 0) {
            long duration = segmentDuration;
            segmentDuration = 0;
            segments.add(duration);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetRecording();
    }

    /**
     * Only the total and the recording flag are reset. segments, segmentDuration, the label and
     * the ring keep their values.
     */
    public void resetRecording() {
        cancelTimers();
        duration = 0;
        if (statusView != null) {
            statusView.setSelected(false);
        }
        recording = false;
    }

    public void showTimer() {
        findViewById(R.id.view_timer).setVisibility(VISIBLE);
    }

    public void startRecording() {
        statusView.setSelected(true);
        // A mark is requested only when earlier segments exist, so the ring gets a dot at each
        // boundary between segments. The bar places the dot on its next draw.
        if (segments.size() > 0) {
            if (progressBar != null) {
                progressBar.requestMark();
            }
        }
        recording = true;
        startTimer();
    }

    public final void startTimer() {
        cancelTimers();
        // cancelTimers has just cleared recordTask, so this check always passes here.
        if (recordTask == null) {
            timer = new Timer();
            recordTask = new RecordTimerTask();
            // The first tick comes after 500 ms and then every 500 ms. Time is therefore counted
            // in 500 ms steps, and part of a step before a pause is not counted.
            timer.schedule(recordTask, 500L, 500L);
            if (dotView != null) {
                dotView.setSelected(true);
            }
        }
    }

    public void setMaxTime(long maxTime) {
        this.maxDuration = maxTime;
    }

    public void setOnRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * With a listener set, the timers stop and onRecordStop is reported, but the recording flag
     * and the open segment stay unchanged here. Without a listener, pauseRecording closes the
     * segment instead.
     */
    public final void stopRecording() {
        if (recordListener != null) {
            cancelTimers();
            recordListener.onRecordStop();
        } else {
            pauseRecording();
        }
    }

    public final void cancelTimers() {
        if (recordTask != null) {
            recordTask.cancel();
            recordTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The dot is left selected whenever the timer stops, so the blink always ends in the
        // selected state.
        if (dotView != null) {
            dotView.setSelected(true);
        }
    }

    public class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread. The counters change here, while the view updates are
            // posted to the UI thread.
            duration += 500;
            segmentDuration += 500;
            if (timeText != null) {
                timeText.post(new Runnable() {
                    @Override
                    public void run() {
                        blinkOn = !blinkOn;
                        if (dotView != null) {
                            dotView.setSelected(blinkOn);
                        }
                        timeText.setText(CommonUtils.formatDuration(duration));
                        if (progressBar != null) {
                            progressBar.setProgress(duration);
                        }
                        // The extra 500 ms lets the tick that reaches the limit be shown before
                        // stopping. With maxDuration 60000, the stop comes at the 60500 tick.
                        if (maxDuration > 0 && duration >= maxDuration + 500) {
                            stopRecording();
                        }
                    }
                });
            }
        }
    }

    public interface RecordListener {

        void onRecordStart();

        void onRecordStop();

        void onRecordRequested();

        boolean canStartRecording();

        void onError(String msg);
    }
}
