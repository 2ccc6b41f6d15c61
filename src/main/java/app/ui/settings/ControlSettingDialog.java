/*
 * Shows a full-width bottom dialog with sliders for speed, font size and opacity, a light or dark
 * text choice, a line-indicator toggle and a countdown choice. The constructor sets the layout and
 * places the window. bindSettings must then be called once to load current values into the views
 * and wire their handlers, which report user changes through the listener field. Each value is
 * converted between its own unit and slider progress in both directions.
 */
package app.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.CommonUtils;

import java.util.Locale;

/**
 * 底部设置弹窗
 */
public class ControlSettingDialog extends Dialog {

    public Listener listener;

    public ControlSettingDialog(@NonNull Context context) {
        super(context, R.style.DialogBottom);
        setContentView(R.layout.dialog_control_setting);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_animStyle);  //添加动画
        getWindow().setAttributes(params);
    }

    /**
     * The views are filled before any change listener is attached, so loading the initial values
     * raises no callbacks. Calling this again attaches new handlers that replace the old ones.
     */
    public void bindSettings(int scrollSpeed, int opacity, int fontSizeSp, int countdownSeconds, boolean usingLightText, boolean showingLineIndicator) {
        TextView speedDesc = findViewById(R.id.speed_desc);
        TextView sizeDesc = findViewById(R.id.size_desc);
        TextView alphaDesc = findViewById(R.id.alpha_desc);

        SeekBar speedBar = findViewById(R.id.seekbar_speed);
        // Example: 300 gives progress 60. The slider moves in steps of 5, and a speed that is not
        // a multiple of 5 is truncated.
        speedBar.setProgress(scrollSpeed / 5);//字速 / 5 对应进度
        speedDesc.setText(String.format(Locale.CHINA, "%d字/分钟", scrollSpeed));
        SeekBar sizeBar = findViewById(R.id.seekbar_size);
        // Example: size 24 gives (12 * 100) / 25 = 48, and 37 gives 100.
        sizeBar.setProgress((fontSizeSp - 12) * 100 / 25);//12-37号 对应 0-100进度
        sizeDesc.setText(String.format(Locale.CHINA, "%d号", fontSizeSp));

        SeekBar alphaBar = findViewById(R.id.seekbar_alpha);
        // Example: opacity 128 gives 12800 / 255 = 50 percent; on the way back 50 gives 127, so a
        // round trip can lose one step.
        int alpha = 100 * opacity / 255;
        alphaBar.setProgress(alpha);//透明度 0-255 对应 0-100%进度
        alphaDesc.setText(String.format(Locale.CHINA, "%d%%", alpha));

        // The tags let the one shared listener tell the three bars apart.
        speedBar.setTag("1");
        sizeBar.setTag("2");
        alphaBar.setTag("3");
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ("1".equals(seekBar.getTag())) {
                    // Progress below 5 is shown and reported as 5, so the lowest speed is 25 per
                    // minute.
                    speedDesc.setText(String.format(Locale.CHINA, "%d字/分钟", Math.max(progress, 5) * 5));

                    if (listener != null) {
                        int p = progress < 5 ? 5 : progress;
                        // p * 500 / 100 equals p * 5, the same value the label shows.
                        int speed = p * 500 / 100;
                        listener.onSpeedChanged(speed);
                    }
                } else if ("2".equals(seekBar.getTag())) {
                    // This inverts the mapping in bindSettings with truncation: progress 48 gives
                    // 12 + 1200 / 100 = 24, and progress 3 gives 12.
                    int fontSize = 12 + 25 * progress / 100;
                    sizeDesc.setText(String.format(Locale.CHINA, "%d号", fontSize));

                    if (listener != null) {
                        listener.onSizeChanged(fontSize);
                    }
                } else if ("3".equals(seekBar.getTag())) {
                    alphaDesc.setText(String.format(Locale.CHINA, "%d%%", progress));

                    if (listener != null) {
                        // Converts percent back to 0-255: 100 gives 255 and 50 gives 127.
                        listener.onAlphaChanged(progress * 255 / 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        speedBar.setOnSeekBarChangeListener(seekBarListener);
        sizeBar.setOnSeekBarChangeListener(seekBarListener);
        alphaBar.setOnSeekBarChangeListener(seekBarListener);

        TextView white = findViewById(R.id.text_white);
        TextView black = findViewById(R.id.text_black);
        // Only one of the two text views starts selected; the click handler keeps them mutually
        // exclusive.
        if (usingLightText) {
            white.setSelected(true);
        } else {
            black.setSelected(true);
        }
        ImageView baseline = findViewById(R.id.baseline_switch);
        baseline.setSelected(showingLineIndicator);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.text_white) {
                    // Clicking the color that is already selected returns early, so no callback
                    // repeats the current choice.
                    if (white.isSelected()) {
                        return;
                    }
                    white.setSelected(true);
                    black.setSelected(false);

                    if (listener != null) {
                        listener.onColorChanged(true);
                    }
                } else if (v.getId() == R.id.text_black) {
                    if (black.isSelected()) {
                        return;
                    }
                    black.setSelected(true);
                    white.setSelected(false);

                    if (listener != null) {
                        listener.onColorChanged(false);
                    }
                } else if (v.getId() == R.id.baseline_switch) {
                    baseline.setSelected(!baseline.isSelected());

                    if (listener != null) {
                        listener.onBaselineToggled(baseline.isSelected());
                    }
                }

            }
        };
        white.setOnClickListener(onClickListener);
        black.setOnClickListener(onClickListener);
        baseline.setOnClickListener(onClickListener);

        RadioGroup delay = findViewById(R.id.delay_group);

        // 0 checks the off button, 1 checks the one-second button, and any other value, negative
        // included, checks the three-second button.
        if (countdownSeconds == 0) {
            delay.check(R.id.delay_close);
        } else if (countdownSeconds == 1) {
            delay.check(R.id.delay_1);
        } else {
            delay.check(R.id.delay_3);
        }

        delay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two delay buttons, the off button included, reports 0.
                int delay = 0;
                switch (checkedId) {
                    case R.id.delay_1:
                        delay = 1;
                        break;

                    case R.id.delay_3:
                        delay = 3;
                        break;

                    default:
                        break;
                }
                if (listener != null) {
                    listener.onDelayChanged(delay);
                }
            }
        });

    }

    /**
     * Returns this for chaining. The handlers read the field when an event happens, so it can be
     * set before or after bindSettings.
     */
    public ControlSettingDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The pattern has only minute and second fields.
     */
    public void updateTotalTime(long totalTime) {
        TextView totalTimeTv = findViewById(R.id.total_time_tv);
        totalTimeTv.setText(CommonUtils.formatDate(totalTime, "mm分ss秒"));
    }

    /**
     * 设置变化监听
     */
    public static abstract class Listener {
        /**
         * 字速改变
         */
        public void onSpeedChanged(int value) {

        }

        /**
         * 字号改变
         */
        public void onSizeChanged(int value) {

        }

        /**
         * 颜色改变 true=白， false=黑
         */
        public void onColorChanged(boolean isWhite) {

        }

        /**
         * 基线
         * true=开， false=关
         */
        public void onBaselineToggled(boolean isOpen) {

        }

        /**
         * 透明度改变
         */
        public void onAlphaChanged(int value) {

        }

        /**
         * 延迟秒数改变
         */
        public void onDelayChanged(int second) {

        }
    }
}
