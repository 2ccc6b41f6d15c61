/*
 * A row of an icon and text that shows one of two drawables, chosen by the selected field read
 * from XML attributes at construction. setSelected swaps the drawable and notifies the
 * ToggleListener on every call. Registering a listener reports the current state at once, so the
 * caller can sync without waiting for a change.
 */
package com.android.autocue.app.user.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.perishable.acrophobia.memory.R;

import autocue.base.app.Styleable;
import d.b.a.c.util.CommonUtils;

public class ToggleSelectorView extends LinearLayout {

    /**
     * Backs isSelected and setSelected in place of the View's built-in selected state.
     */
    public boolean selected;
    public Drawable selectedIcon;
    public Drawable icon;
    public ToggleListener toggleListener;

    /**
     * 对勾提示view
     *
     * @param context
     * @param attrs
     */
    public ToggleSelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_checked_text, this);
        ImageView iconView = findViewById(R.id.view_icon);
        TextView titleView = findViewById(R.id.view_text);

        // With null attrs the fields keep their defaults, false and null drawables, and the
        // layout's own icon and text stay in place.
        if (null != attrs) {
            final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ToggleSelectorView);
            selected = a.getBoolean(R.styleable.ToggleSelectorView_selected, false);
            String text = a.getString(R.styleable.ToggleSelectorView_text);
            selectedIcon = a.getDrawable(R.styleable.ToggleSelectorView_selectedIcon);
            icon = a.getDrawable(R.styleable.ToggleSelectorView_icon);
            a.recycle();

            iconView.setImageDrawable((selected ? selectedIcon : icon));
            titleView.setText(CommonUtils.fromHtml(text));
        }
    }

    public String getText() {
        return ((TextView) findViewById(R.id.view_text)).getText().toString();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setIcon(@DrawableRes int iconRes) {
        setIcon(ContextCompat.getDrawable(getContext(), iconRes));
    }

    public void setIcon(Drawable icon) {
        // Only stores the drawable. The shown image changes on the next setSelected call, which
        // picks icon or selectedIcon from the flag.
        this.icon = icon;
    }

    @Override
    public void setSelected(boolean selected) {
        // The listener fires even when the value is unchanged; for example, calling
        // setSelected(true) twice reports true twice.
        this.selected = selected;
        ((ImageView) findViewById(R.id.view_icon)).setImageDrawable(this.selected ? selectedIcon : icon);
        if (null != toggleListener) {
            toggleListener.onToggled(this.selected);
        }
    }

    public void setSelectedIcon(@DrawableRes int iconRes) {
        setSelectedIcon(ContextCompat.getDrawable(getContext(), iconRes));
    }

    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.view_text)).setText(CommonUtils.fromHtml(text));
    }

    public void setToggleSelectedListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
        // Calls back at once with the current flag, so a listener set after inflation learns the
        // XML selected value.
        if (null != this.toggleListener) {
            this.toggleListener.onToggled(selected);
        }
    }

    public interface ToggleListener {
        void onToggled(boolean isSelect);
    }
}
