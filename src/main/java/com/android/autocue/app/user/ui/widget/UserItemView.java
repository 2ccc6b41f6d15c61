/*
 * A settings-style row that inflates view_user_item and fills its icon, title and trailing arrow
 * from XML attributes. The title is passed through CommonUtils.fromHtml.
 */
package com.android.autocue.app.user.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.perishable.acrophobia.memory.R;

import autocue.base.app.Styleable;
import d.b.a.c.util.CommonUtils;

public class UserItemView extends RelativeLayout {

    public UserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_user_item, this);
        ImageView iconView = findViewById(R.id.view_icon);
        ImageView moreView = findViewById(R.id.view_more);
        TextView titleView = findViewById(R.id.view_title);

        if (null != attrs) {
            // All values are read before recycle, because a TypedArray must not be used after
            // recycling.
            final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.UserItemView);
            // The show-more arrow is shown by default.
            boolean isShowMore = a.getBoolean(R.styleable.UserItemView_showMore, true);
            String text = a.getString(R.styleable.UserItemView_text);
            Drawable icon = a.getDrawable(R.styleable.UserItemView_icon);
            a.recycle();

            // A missing icon attribute gives a null drawable, which leaves the icon view empty.
            iconView.setImageDrawable(icon);
            titleView.setText(CommonUtils.fromHtml(text));
            moreView.setVisibility(isShowMore ? View.VISIBLE : View.GONE);
        } else {
            // Without attrs, for example when built from code with null, the row falls back to the
            // user_service icon, the literal text Title and a visible arrow.
            iconView.setImageResource(R.mipmap.user_service);
            titleView.setText("Title");
            moreView.setVisibility(View.VISIBLE);
        }
    }
}
