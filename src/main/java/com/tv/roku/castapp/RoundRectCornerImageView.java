/*
 * Image view that clips everything it draws to a rounded rectangle. The clip path is rebuilt from
 * the current width and height on every draw, so it follows size changes.
 */
package com.tv.roku.castapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {
    private Path path;
    private RectF rect;
    /**
     * Measured in canvas pixels, not dp, so the corners look smaller on denser screens.
     */
    private float radius = 36.0f;

    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be applied before super.onDraw, so that the image is drawn inside the
        // rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
