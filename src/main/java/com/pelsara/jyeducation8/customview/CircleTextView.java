/*
 * Draws its text over a filled red circle. onMeasure squares the view to its larger measured side
 * and stores that side in mMax. onDraw then uses mMax to paint the circle before the superclass
 * draws the text on top.
 */
package com.pelsara.jyeducation8.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CircleTextView extends TextView {

    private Paint mPaint_bg;
    private int mMax;

    public CircleTextView(Context context) {
        this(context,null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init();
    }

    private void init(){
        mPaint_bg = new Paint();
        mPaint_bg.setStyle(Paint.Style.FILL);
        mPaint_bg.setColor(Color.RED);
        mPaint_bg.setDither(true);
        mPaint_bg.setAntiAlias(true);
        // One-pixel padding and centred gravity keep the text in the middle of the circle.
        setPadding(1, 1, 1, 1);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The halves use integer division, so for mMax 41 the centre and radius are both 20.
        canvas.drawCircle(mMax / 2, mMax / 2, mMax / 2, mPaint_bg);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // For example, a view measured 30 wide by 18 high becomes 30 by 30.
        mMax = Math.max(getMeasuredWidth(),getMeasuredHeight());
        setMeasuredDimension(mMax,mMax);
    }
}
