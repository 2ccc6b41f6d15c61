/*
 * A RelativeLayout that the user moves by dragging a bottom-center zone or resizes by dragging a
 * bottom-right zone. onTouchEvent records which zone was grabbed on ACTION_DOWN. On each
 * ACTION_MOVE it turns the raw pointer step into new bounds through moveTo or the two resize
 * methods, clamped by the max and min sizes. It then applies those bounds as fresh layout params
 * with left and top margins. The max size falls back to 500 by 500 until setMaxSize is called, and
 * the listener fires only from horizontal resizing.
 */
package com.android.autocue.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class MoveLayout extends RelativeLayout {

    /**
     * Zone chosen on the last ACTION_DOWN: 0x12 moves, 0x11 resizes, and 0 leaves the bounds
     * unchanged on later moves.
     */
    private int touchRegion = 0;
    /**
     * Raw screen X of the previous event, so each move applies only the step since then;
     * lastTouchY does the same for Y.
     */
    private int lastTouchX;
    /**
     * The bound fields are working edges in parent coordinates, reset from the current position on
     * each ACTION_DOWN and turned into layout params on each move.
     */
    private int boundLeft;
    private int boundRight;
    private int lastTouchY;
    private int boundTop;
    private int boundBottom;
    private int touchAreaLength = 60;
    private int maxWidth;
    private int maxHeight;
    private int minHeight = 120;
    private int minWidth = 180;
    private LayoutChangeListener listener;

    /**
     * Moves only the bottom edge. The max clamp runs before the min clamp, so the minimum height
     * wins when both apply: with top 450, max 500 and min 120, bottom becomes 570.
     */
    private void resizeVertical(int dy) {
        boundBottom += dy;
        if (boundBottom > maxHeight) {
            boundBottom = maxHeight;
        }
        if (boundBottom - boundTop < minHeight) {
            boundBottom = boundTop + minHeight;
        }
    }

    // 0x12: bottom-center area (move), 0x11: bottom-right area (resize), 0: none
    private int getTouchRegion(int touchX, int touchY) {
        // E.g. width 200, touchAreaLength 60, touch x 130 and 10 px from the bottom:
        // |100-130| = 30 < 60, so the region is move.
        int distanceToBottom = getBottom() - getTop() - touchY;
        int width = getRight() - getLeft();
        int distanceToCenter = Math.abs(width / 2 - touchX);
        int touchRegion = 0;
        // The center test runs first, so where the two zones overlap on a narrow view the touch
        // counts as a move.
        if (distanceToCenter < touchAreaLength && distanceToBottom < touchAreaLength) {
            touchRegion |= 0x12;
        } else if (width - touchX < touchAreaLength && distanceToBottom < touchAreaLength) {
            touchRegion |= 0x11;
        }
        return touchRegion;
    }

    /**
     * Fallback limits used until setMaxSize supplies the parent's size.
     */
    private void initDefaults() {
        maxHeight = 500;
        maxWidth = 500;
    }

    /**
     * Shifts all four edges by the same step and then clamps each axis while keeping the current
     * width and height; e.g. left 20 with dx -50 gives left 0 and right equal to the width.
     */
    private void moveTo(int dx, int dy) {
        int left;
        int right;
        int top;
        int bottom;
        left = getLeft() + dx;
        top = getTop() + dy;
        right = getRight() + dx;
        bottom = getBottom() + dy;
        if (left < 0) {
            left = 0;
            right = left + getWidth();
        }
        if (right > maxWidth) {
            right = maxWidth;
            left = right - getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + getHeight();
        }
        if (bottom > maxHeight) {
            bottom = maxHeight;
            top = bottom - getHeight();
        }
        boundLeft = left;
        boundTop = top;
        boundRight = right;
        boundBottom = bottom;
    }

    /**
     * Same clamping order as resizeVertical, applied to the right edge; the listener is notified
     * on every resize move, even when dx is 0.
     */
    private void resizeHorizontal(int dx) {
        boundRight += dx;
        if (boundRight > maxWidth) {
            boundRight = maxWidth;
        }
        if (boundRight - boundLeft < minWidth) {
            boundRight = boundLeft + minWidth;
        }
        if (listener != null) {
            listener.onLayoutChanged();
        }
    }

    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public int getViewWidth() {
        return getLayoutParams().width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boundLeft = getLeft();
                boundRight = getRight();
                boundTop = getTop();
                boundBottom = getBottom();
                lastTouchY = (int) event.getRawY();
                lastTouchX = (int) event.getRawX();
                // Local coordinates are used for the zone because getTouchRegion compares them
                // with this view's own size, while the deltas use raw coordinates so they are not
                // affected as the view moves under the finger.
                touchRegion = getTouchRegion((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int dx = x - lastTouchX;
                int y = (int) event.getRawY();
                int dy = y - lastTouchY;
                lastTouchX = x;
                lastTouchY = y;
                // For zone 0 the bounds stay as recorded on ACTION_DOWN, so the params below are
                // rebuilt with the same size and position.
                switch (touchRegion) {
                    case 0x11:
                        resizeHorizontal(dx);
                        resizeVertical(dy);
                        break;
                    case 0x12:
                        moveTo(dx, dy);
                        break;
                }
                // New params replace any rules from XML; the position is carried only by the left
                // and top margins.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boundRight - boundLeft, boundBottom - boundTop);
                params.setMargins(boundLeft, boundTop, 0, 0);
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                requestLayout();
                break;
            default:
        }
        // View.onTouchEvent returns true for a clickable view, which TeleprompterView sets, so the
        // later move events keep arriving.
        return super.onTouchEvent(event);
    }

    public void setListener(LayoutChangeListener listener) {
        this.listener = listener;
        }

    /**
     * Raised to at least twice the touch length as it stands at call time: with 60, a request of
     * 50 becomes 120.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        if (minHeight < touchAreaLength * 2) {
            this.minHeight = touchAreaLength * 2;
        }
    }

    /**
     * Raised to at least three times the touch length as it stands at call time: with 60, at least
     * 180.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        if (minWidth < touchAreaLength * 3) {
            this.minWidth = touchAreaLength * 3;
        }
    }

    /**
     * Does not reapply the floors already computed in setMinHeight and setMinWidth.
     */
    public void setTouchAreaLength(int touchAreaLength) {
        this.touchAreaLength = touchAreaLength;
    }

    public interface LayoutChangeListener{
        void onLayoutChanged();
    }

    public MoveLayout(Context context) {
        super(context);
        initDefaults();
    }

    public MoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public MoveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }
}
