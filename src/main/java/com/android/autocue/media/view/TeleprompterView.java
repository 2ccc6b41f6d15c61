/*
 * Hosts a draggable, resizable prompt window, a MoveLayout holding inflated text, buttons and
 * baseline markers, and scrolls its text one line per timer tick. initPrompt must run before any
 * setter, because the setters use the views it creates. setTipTxt, setTxtSize and width resizes
 * re-measure the line count and line height on the UI thread, and that measurement recomputes the
 * tick period from text length, speed and line count. startScrolling aligns the text to a line,
 * starts a Timer whose ticks post one smooth line scroll and stop near the end, and records the
 * start as a percentage for undoLastScroll.
 */
package com.android.autocue.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.perishable.acrophobia.memory.R;
import d.b.a.c.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TeleprompterView extends RelativeLayout implements View.OnClickListener {
    private TeleprompterListener listener;
    private Context context;
    /**
     * Character count of the current text. The formulas treat speed as characters per minute.
     */
    private long textLength;

    public boolean getShowBaseline() {
        return showBaseline;
    }

    private boolean dark;
    /**
     * lineCount and lineHeight stay zero until the measurement posted by updateLineMetrics has
     * run.
     */
    private int lineCount;
    private int lineHeight;
    private int textSize;
    /**
     * Milliseconds between ticks, set by setSpeed only once lineCount is above zero.
     */
    private long period;
    private int speed;
    private boolean showBaseline;
    private int txtAlpha;
    /**
     * Content scroll Y, fed by the scroll listener on API 23 and above and by each tick.
     */
    private int scrollOffset;

    public int getSpeed() {
        return speed;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Same formula as setSpeed without the per-line split; e.g. 600 characters at speed 300 give
     * 120000 ms.
     */
    public long getTotalTime() {
        return textLength * 60 * 1000 / speed;
    }

    private Timer timer;
    private View baseline;
    private View baseline2;
    /**
     * minWidth and minHeight are passed to MoveLayout, which can raise them to its own
     * touch-length floor.
     */
    private final int minWidth = DimenUtils.dp2px(146f);

    public int getTxtAlpha() {
        return txtAlpha;
    }

    private final int minHeight = DimenUtils.dp2px(106f);

    /**
     * Scroll positions as a percent of the total text height; one is pushed per startScrolling and
     * popped by undoLastScroll.
     */
    private List<Integer> progressHistory = new ArrayList<>();

    public void initPrompt(int x, int y, int width, int height) {
        moveLayout = new MoveLayout(context);
        moveLayout.setClickable(true);
        moveLayout.setMinWidth(minWidth);// 设置拉伸最小宽度
        moveLayout.setMinHeight(minHeight);// 设置拉伸最小高度
        // The min sizes above were floored using MoveLayout's default touch length, since they
        // were set before this line.
        moveLayout.setTouchAreaLength(DimenUtils.dp2px(42F));// 设置触摸区域大小
        moveLayout.setBackgroundResource(R.drawable.bg_teleprompter_black);
        txtAlpha = 102;
        dark = true;
        showBaseline = true;
        textSize = 14;
        speed = 300;
        // Width is the screen space right of x minus the given width, but never below minWidth;
        // e.g. screen 1080, x 40, width 300 gives 740.
        int w = DimenUtils.getScreenWidth() - width - x > minWidth ? DimenUtils.getScreenWidth() - width - x : minWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, height);
        params.setMargins(x, y, 0, 0);
        moveLayout.setLayoutParams(params);
        // Inflated with no parent, so the root's XML layout params are dropped and addView gives
        // it default ones.
        View root = LayoutInflater.from(context).inflate(R.layout.view_prompt, null);
        textView = root.findViewById(R.id.txt_view);
        editButton = root.findViewById(R.id.iv_edit);
        settingButton = root.findViewById(R.id.iv_setting);
        dragButton = root.findViewById(R.id.iv_drag);
        zoomButton = root.findViewById(R.id.iv_zoom);
        baseline = root.findViewById(R.id.baseline_view);
        baseline2 = root.findViewById(R.id.baseline_view2);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        editButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        baseline.setBackgroundResource(R.drawable.bg_base_line_black);
        moveLayout.addView(root);
        addView(moveLayout);
        setBaselineVisible(true);
        setBgAlpha(txtAlpha);
        // Resizing the width changes the line wrapping, so the line metrics and period are
        // measured again.
        moveLayout.setListener(new MoveLayout.LayoutChangeListener() {
            @Override
            public void onLayoutChanged() {
                updateLineMetrics();
            }
        });
        // The listener needs API 23; below that, scrollOffset changes only on timer ticks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollOffset = scrollY;
                }
            });
        }
    }

    /**
     * Converts the last saved percentage back to pixels with the current metrics, so it lands on
     * the same relative spot after a resize or text size change; e.g. 25% of 40 lines of 50 px is
     * 500. It does not stop a running timer.
     */
    public void undoLastScroll() {
        if (progressHistory.size() > 0) {
            int total = lineCount * lineHeight;
            int progress = total * progressHistory.get(progressHistory.size() - 1) / 100;
            textView.scrollTo(0, progress);
        }
        if (progressHistory.size() > 0)
            progressHistory.remove(progressHistory.size() - 1);
    }

    private MoveLayout moveLayout;

    private ScrollTextView textView;

    private void initContext(Context context, final TeleprompterView view) {
        this.context = context;
    }

    public boolean isDarkBackground() {
        return dark;
    }

    private ImageView editButton;
    private ImageView settingButton;
    private ImageView dragButton;
    private ImageView zoomButton;

    /**
     * INVISIBLE keeps the baselines' layout space, so the text does not shift when they are
     * toggled.
     */
    public void setBaselineVisible(boolean shown) {
        showBaseline = shown;
        if (shown) {
            baseline.setVisibility(VISIBLE);
            baseline2.setVisibility(VISIBLE);
        } else {
            baseline.setVisibility(INVISIBLE);
            baseline2.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns early with one line or none, which also covers the time before the first
     * measurement.
     */
    public void startScrolling() {
        if (lineCount <= 1)
            return;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Snaps back to a line boundary: offset 130 with line height 50 becomes 100.
        int delta = scrollOffset % lineHeight;
        if (delta > 0) {
            scrollOffset = scrollOffset - delta;
        }
        textView.scrollTo(0, scrollOffset);
        // Captured once, so a later re-measure changes the step, which reads lineHeight live, but
        // not this end limit.
        int totalTextHeight = lineCount * lineHeight;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so the scroll and the stop check are posted to
                // the UI thread, where the view and the timer field are used.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.smoothScrollBy(lineHeight, 500);
                        scrollOffset = textView.getScrollY();
                        // Stops once fewer than two lines remain below the top.
                        if (scrollOffset + lineHeight * 2 >= totalTextHeight) {
                            stopScrolling();
                        }
                    }
                });
            }
        }, period, period);
        // Saves the snapped start as a percent; offset 500 over 40 lines of 50 px stores 25.
        if (lineCount != 0 && lineHeight != 0)
            progressHistory.add(100 * scrollOffset / (lineCount * lineHeight));
    }

    /**
     * Only the edit and setting icons are registered with this listener in initPrompt.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit:
                if (listener != null)
                    listener.onEditClick();
                break;
            case R.id.iv_setting:
                if (listener != null)
                    listener.onSettingClick();
                break;
        }
    }

    /**
     * Cancels the timer so no ticks keep posting scrolls to a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps MoveLayout's drag and resize limits equal to this view's current size.
        if (moveLayout != null)
            moveLayout.setMaxSize(getWidth(), getHeight());
    }

    public void stopScrolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posted to the text view so the values are read after the calling setter returns, once the
     * new text, size or width can have been laid out. It sets the line count and line height,
     * sizes the baseline to one line plus 2 dp, and reruns setSpeed to refresh the period.
     */
    private void updateLineMetrics() {
        textView.post(new Runnable() {
            @Override
            public void run() {
                lineCount = textView.getLineCount();
                // Fallback line spacing is turned off on API 28 and above before the line height
                // is read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    textView.setFallbackLineSpacing(false);
                lineHeight = textView.getLineHeight();
                baseline.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight + DimenUtils.dp2px(2F)));
                setSpeed(speed);
            }
        });
    }

    public void setBgAlpha(int alpha) {
        txtAlpha = alpha;
        moveLayout.getBackground().setAlpha(alpha);
        // The baseline is drawn 10 steps more opaque than the window, capped at 255: alpha 250
        // gives 255.
        baseline.getBackground().setAlpha(Math.min(alpha + 10, 255));
    }

    public void setListener(TeleprompterListener listener) {
        this.listener = listener;
    }

    public void setSpeed(int val) {
        speed = val;
        // Total time spread over lines: e.g. 120000 ms over 20 lines is 6000 ms per line. This
        // uses the lineCount from the last measurement; with no lines laid out yet the period waits
        // for that measurement.
        if (lineCount > 0)
            period = textLength * 60 * 1000 / speed / lineCount;

    }

    public void setTipTxt(String text) {
        textView.setText(text);
        // Counts UTF-16 units, including spaces and line breaks, and feeds the period and
        // total-time formulas.
        textLength = text.length();
        updateLineMetrics();
        baseline.invalidate();
    }

    public void setTxtColor(boolean dark) {
        this.dark = dark;
        if (dark) {
            textView.setTextColor(Color.WHITE);
            // Fresh background drawables are installed in both branches, which is why the alpha is
            // applied again after the branch.
            moveLayout.setBackgroundResource(R.drawable.bg_teleprompter_black);
            baseline.setBackgroundResource(R.drawable.bg_base_line_black);
            editButton.setColorFilter(ContextCompat.getColor(context, R.color.transparent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            settingButton.setColorFilter(ContextCompat.getColor(context, R.color.transparent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            dragButton.setColorFilter(ContextCompat.getColor(context, R.color.transparent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            zoomButton.setColorFilter(ContextCompat.getColor(context, R.color.transparent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            textView.setTextColor(Color.parseColor("#1A1A1A"));
            moveLayout.setBackgroundResource(R.drawable.bg_teleprompter_white);
            baseline.setBackgroundResource(R.drawable.bg_base_line_white);
            editButton.setColorFilter(ContextCompat.getColor(context, R.color.color_33), android.graphics.PorterDuff.Mode.SRC_ATOP);
            settingButton.setColorFilter(ContextCompat.getColor(context, R.color.color_33), android.graphics.PorterDuff.Mode.SRC_ATOP);
            dragButton.setColorFilter(ContextCompat.getColor(context, R.color.color_33), android.graphics.PorterDuff.Mode.SRC_ATOP);
            zoomButton.setColorFilter(ContextCompat.getColor(context, R.color.color_33), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        moveLayout.getBackground().setAlpha(txtAlpha);
        baseline.getBackground().setAlpha(Math.min(txtAlpha + 10, 255));
    }

    /**
     * Size is in dp; the line height changes with it, so the line metrics and period are measured
     * again.
     */
    public void setTxtSize(int val) {
        textSize = val;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, val);
        updateLineMetrics();
    }

    /**
     * Only sets the context; the window and its views exist only after initPrompt.
     */
    public TeleprompterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context, this);
    }

    public TeleprompterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context, this);
    }

    /**
     * Callbacks for the edit and setting icons, invoked only when a listener is set.
     */
    public interface TeleprompterListener {
        void onEditClick();

        void onSettingClick();
    }
}
