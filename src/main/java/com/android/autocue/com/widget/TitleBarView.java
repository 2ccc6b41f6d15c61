/*
 * Turns view_title_bar into a title bar with a back control and a title text. Back clicks go to an
 * optional TitleListener that can be set after construction. resetStyle restores a white
 * background and gives both texts the color_33 color.
 */
package com.android.autocue.com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.perishable.acrophobia.memory.R;

/**
 * 标题栏：返回键与标题
 */
public class TitleBarView extends RelativeLayout {
    /**
     * Stays null until setTitleListener runs. The click handler reads it when the click happens,
     * so a listener set later still gets clicks, and clicks before that are ignored.
     */
    private TitleListener titleListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_title_bar, this);
        findViewById(R.id.title_back).setOnClickListener(v -> {
            if (titleListener != null) {
                titleListener.onBackClick();
            }
        });
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title_text)).setText(title);
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /** 白底深色字的默认样式 */
    public void resetStyle() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // The same color goes to both children, so title_back must be a TextView in the layout, or
        // the cast fails.
        int color = ContextCompat.getColor(getContext(), R.color.color_33);
        ((TextView) findViewById(R.id.title_back)).setTextColor(color);
        ((TextView) findViewById(R.id.title_text)).setTextColor(color);
    }

    public interface TitleListener {
        void onBackClick();
    }
}
