/*
 * Draws a ring progress indicator: a full background circle, then a clockwise arc from 12 o'clock
 * covering progress out of maxProgress. Dots mark segment boundaries, and a filled centre and an
 * optional percentage follow. requestMark only sets a flag; the next onDraw turns it into a dot at
 * the arc's current end. That dot stays in marks until removeLastMark drops the newest one.
 * Styling comes from XML attributes when they are present, and from fixed defaults otherwise.
 */
package com.android.autocue.media.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.perishable.acrophobia.memory.R;

import autocue.base.app.Styleable;
import d.b.a.c.util.DimenUtils;

import java.util.LinkedList;

public class StepProgressBar extends View {

    // 圆弧 颜色
    public int backgroundColor;
    public int centerColor;
    public int progressColor;

    // 圆环进度 中间百分比字符串的颜色
    public int textColor;

    // 圆环进度 当前的进度
    public int progress = 0;

    // 圆环进度 条最大的进度
    public int maxProgress = 100;

    public int dotColor;

    public LinkedList<RectF> marks = new LinkedList<>();

    public float markRadius;

    // 圆环进度条线的宽度
    public float strokeWidth;

    // 圆环进度 中间百分比字符串的字体
    public float textSize;

    // 圆环进度 是否显示中间的进度
    public boolean showText;

    public final RectF arcRect;
    public final Paint arcPaint;
    public final Paint dotPaint;

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, Styleable.StepProgressBar);
            backgroundColor = array.getColor(R.styleable.StepProgressBar_ringBackgroundColor, Color.rgb(230, 230, 230));
            centerColor = array.getColor(R.styleable.StepProgressBar_ringCenterColor, Color.argb(0, 0, 0, 0));
            progressColor = array.getColor(R.styleable.StepProgressBar_ringProgressColor, Color.rgb(255, 50, 0));
            textColor = array.getColor(R.styleable.StepProgressBar_ringTextColor, Color.rgb(255, 255, 255));
            dotColor = array.getColor(R.styleable.StepProgressBar_ringDotColor, Color.rgb(255, 255, 255));
            markRadius = array.getDimensionPixelSize(R.styleable.StepProgressBar_ringMarkRadius, DimenUtils.dpToPx(2.0F));
            strokeWidth = array.getDimensionPixelSize(R.styleable.StepProgressBar_ringStrokeWidth, DimenUtils.dpToPx(4.0F));
            showText = array.getBoolean(R.styleable.StepProgressBar_ringShowText, false);
            textSize = array.getDimensionPixelSize(R.styleable.StepProgressBar_ringTextSize, DimenUtils.dpToPx(15.0F));
            // From XML the default maximum is 3000. Without attributes the field keeps its initial
            // 100 and showText stays false.
            maxProgress = array.getInt(R.styleable.StepProgressBar_ringMaxProgress, 3000);
            array.recycle();
        } else {
            textSize = DimenUtils.dpToPx(15.0F);
            strokeWidth = DimenUtils.dpToPx(4.0F);
            centerColor = Color.argb(0, 0, 0, 0);
            backgroundColor = Color.rgb(230, 230, 230);
            progressColor = Color.rgb(255, 50, 0);
            textColor = Color.rgb(255, 255, 255);
            dotColor = Color.rgb(255, 255, 255);
            markRadius = DimenUtils.dpToPx(2.0F);
        }

        arcRect = new RectF();
        arcPaint = new Paint();
        dotPaint = new Paint();
        // dotColor is copied into the paint only here; later changes to the field do not recolour
        // the dots.
        dotPaint.setColor(dotColor);
        dotPaint.setAntiAlias(true);
    }

    public boolean markPending;

    public void requestMark() {
        markPending = true;
    }

    public void removeLastMark() {
        if (marks != null && marks.size() > 0) {
            marks.pollLast();
            invalidate();
        }
    }

    // 画进度百分比
    public final void drawPercentText(Canvas canvas) {

        int width = this.getWidth();
        int height = this.getHeight();

        // A quarter of the height serves as an approximate text height for centring the baseline
        // vertically.
        int textWidth = height / 4;
        arcPaint.setStrokeWidth(2);
        arcPaint.setColor(textColor);

        // Integer arithmetic: 45000 of 180000 gives 25%. A maxProgress of zero makes this division
        // throw.
        String text = progress * 100 / maxProgress + "%";

        arcPaint.setTextSize(textSize);
        int textPaintWidth = (int) arcPaint.measureText(text, 0, text.length());
        arcPaint.setStyle(Style.FILL);

        int x = (width / 2 - textPaintWidth / 2);
        int y = (height / 2 + textWidth / 2);
        canvas.drawText(text, x, y, arcPaint);
    }

    /**
     * Nudges a mark horizontally by half its radius toward the centre. Up to 180 degrees (the
     * right half) it moves left; beyond that it moves right.
     */
    public final float offsetX(float x, float degrees) {
        // Whole turns are removed so sweeps over 360 fall back into range; negative sweeps are not
        // normalised.
        int turns = (int) (degrees / 360f);
        if (turns > 0) {
            degrees = degrees - 360 * turns;
        }

        if (degrees <= 180f) {
            return x - markRadius / 2f;
        } else {
            return x + markRadius / 2f;
        }
    }

    /**
     * The vertical counterpart: in the top half (up to 90 or past 270 degrees) the mark moves
     * down, and in the bottom half it moves up.
     */
    public final float offsetY(float y, float degrees) {
        int turns = (int) (degrees / 360f);
        float normalized = degrees;
        if (turns > 0) {
            normalized = degrees - 360 * turns;
        }

        if (normalized <= 90f || (normalized > 270f && normalized < 360f)) {
            return y + markRadius / 2f;
        } else {
            return y - markRadius / 2f;
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        int radius = 0;
        // 取宽高中较小者为边长
        if (width != height) {
            radius = Math.min(width, height);
            height = radius;
            width = radius;
        }

        arcPaint.setAntiAlias(true);

        // 画出背景的弧
        arcPaint.setColor(backgroundColor);
        canvas.drawColor(Color.TRANSPARENT);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Style.STROKE);
        arcPaint.setStrokeCap(Cap.ROUND);

        // Insetting by half the stroke keeps the whole stroke inside the square.
        arcRect.left = strokeWidth / 2f;
        arcRect.top = strokeWidth / 2f;
        arcRect.right = width - strokeWidth / 2f;
        arcRect.bottom = height - strokeWidth / 2f;
        canvas.drawArc(arcRect, -90, 360, false, arcPaint);

        // 画出前面进展的弧
        arcPaint.setColor(progressColor);

        // Converting to float before dividing keeps the fraction: 90000 of 180000 gives 180
        // degrees.
        float sweep = progress * 1f / maxProgress * 360f;
        canvas.drawArc(arcRect, -90, sweep, false, arcPaint);

        if (markPending) {
            // The flag is cleared at once, so each request adds only one dot even though onDraw
            // runs repeatedly.
            markPending = false;

            RectF rect = new RectF();
            // Example: with width 100 and sweep 90, dx is 50 and dy is 0. That gives (100, 50) on
            // the ring before the inward offsets.
            radius = width / 2;
            // Measured clockwise from 12 o'clock: x grows with sin, and screen y shrinks with cos.
            // The radius and centre are those of the squared side the ring is drawn in.
            int dx = (int) Math.round(Math.sin(Math.toRadians(sweep)) * radius);
            int dy = (int) Math.round(Math.cos(Math.toRadians(sweep)) * radius);
            rect.left = offsetX(width / 2 + dx, sweep);
            rect.top = offsetY(height / 2 - dy, sweep);
            // Only left and top are used, as the dot's centre. The position is fixed when it is
            // stored, so later progress or size changes do not move existing dots.
            marks.add(rect);
        }

        for (RectF mark : marks) {
            canvas.drawCircle(mark.left, mark.top, markRadius, dotPaint);
        }

        // 画出中心圆
        arcPaint.setStyle(Style.FILL);
        arcPaint.setColor(centerColor);
        arcPaint.setAntiAlias(true);

        // Inset by the full stroke width, the centre fill starts at the ring's inner edge.
        arcRect.left = strokeWidth;
        arcRect.top = strokeWidth;
        arcRect.right = width - strokeWidth;
        arcRect.bottom = height - strokeWidth;
        canvas.drawArc(arcRect, -90, 360, true, arcPaint);

        // 显示百分比文字
        if (showText) {
            drawPercentText(canvas);
        }
    }

    public void setMaxProgress(int progress) {
        this.maxProgress = progress;
    }

    public void setProgress(long progress) {
        // The value is narrowed to int; a long above Integer.MAX_VALUE would wrap.
        setProgress((int) progress);
    }

    /**
     * postInvalidate lets this be called from a non-UI thread, whereas setProgress uses
     * invalidate.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }
}
