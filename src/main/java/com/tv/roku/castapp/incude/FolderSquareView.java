package com.tv.roku.castapp.incude;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FolderSquareView extends ViewGroup {
    public FolderSquareView(Context context) {
        super(context);
    }

    public FolderSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        child.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the child with the width spec in both dimensions
        View child = getChildAt(0);
        child.measure(widthMeasureSpec, widthMeasureSpec);

        // Makes our "real" measurements be the measurements of the child
        int w, h;
        w = resolveSize(child.getMeasuredWidth(), widthMeasureSpec);
        h = w;

        // Measures the child again with the measurements we expect
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        setMeasuredDimension(w,h);
    }
}
