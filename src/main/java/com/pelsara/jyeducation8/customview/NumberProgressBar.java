/*
 * Draws a horizontal progress bar and writes its whole-number percentage in black, centred on it.
 * One paint serves both passes: onMeasure makes the bar at least as tall as the text so the label
 * is not clipped, and onDraw paints the bar first and the label on top.
 */
package com.pelsara.jyeducation8.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with its percentage written over it.
 */
public class NumberProgressBar extends ProgressBar {
    /**
     * Shared by onMeasure and onDraw, so the height reserved and the text drawn use the same size.
     */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp, scaled by the user's font setting.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * "12%" for progress 1234 of 10000.
     */
    private String getPercentText() {
        // Multiplies before dividing so that the rounding down comes last; a max of 0 or less
        // shows 0% instead of dividing by zero.
        return (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), textHeight));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs; e.g. height 20, ascent -11 and descent 3 give y = 10 + 4 = 14.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(getPercentText(), getWidth() / 2f, y, mTextPaint);
    }
}
