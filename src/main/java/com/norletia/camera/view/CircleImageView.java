/*
 * Draws its image clipped to a centred circle over a fill colour, then strokes a border on top.
 * setup must be called before use: without it the border paint keeps Paint's default FILL style
 * and the border circle would cover the image.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形 ImageView（裁剪放大镜）
 */
public class CircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        setScaleType(ScaleType.MATRIX);
        borderPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Each setter calls invalidate so the new paint value shows on the next draw.
     */
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setCircleBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by half the stroke width so the border stroke, which is centred
        // on the circle, stays inside the view. Example: a 200x160 view with width 8 gives radius
        // 80 - 4 = 76.
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth() / 2f;
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore limit the clip to the background and image only, so the border drawn
        // after restore is not clipped and its outer half stays visible.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        super.onDraw(canvas);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
