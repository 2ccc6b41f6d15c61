/*
 * A TextView whose content scrolls in an animated way driven by a Scroller. smoothScrollBy starts
 * a vertical scroll from the current offset and invalidates. Each draw pass then calls
 * computeScroll, which jumps to the Scroller's current position and asks for another frame until
 * the scroll ends.
 */
package com.android.autocue.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Field initializers run after the superclass constructor, so getContext is already set here.
     */
    private Scroller scroller = new Scroller(getContext());
    //使View内容平滑滚动指定距离（外界调用）
    public void smoothScrollBy(int dy, int duration) {
        //获取当前滚动位置
        int scrollX = getScrollX();
        // Starting from the live scroll position means a new call begins wherever an unfinished
        // scroll had got to.
        int scrollY = getScrollY();
        //设置Scroller的起始坐标、滚动偏移量以及移动时间
        scroller.startScroll(scrollX, scrollY,
                0, dy, duration);
        //触发重绘，进而调用computeScroll()
        invalidate();
    }


    //重写View的computeScroll（）方法来具体实现平滑的移动（系统调用）
    @Override
    public void computeScroll() {
        //判断滚动是否完成，若未完成，则返回true
        if (scroller.computeScrollOffset()) {
            //将View内容移动到Scroller所在的位置
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            //刷新View
            postInvalidate();
        }
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
