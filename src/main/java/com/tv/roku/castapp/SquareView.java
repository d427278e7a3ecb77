/*
 * Layout that takes its width from the parent's constraint and its height as 0.76 of that width.
 * Child 0 is sized and laid out to fill those bounds.
 */
package com.tv.roku.castapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareView extends ViewGroup {

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only child 0 is laid out, across the full width and height.
        final View v = getChildAt(0);
        v.layout(0, 0, r-l, b-t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View v = getChildAt(0);
        // The first pass measures with the width spec on both axes only to learn the child's
        // width. For example, width 1000 gives height (int) 760.0 = 760, and the child is then
        // measured again at exactly 1000 × 760.
        v.measure(widthMeasureSpec, widthMeasureSpec);
        final int width = resolveSize(v.getMeasuredWidth(), widthMeasureSpec);
        final int height = (int) (width * 0.76);
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }
}
