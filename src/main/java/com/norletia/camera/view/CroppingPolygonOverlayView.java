/*
 * An IFrameOverlay that strokes the latest detected polygon. updatePath builds a closed path from
 * flat x,y corner pairs, clean clears it, and onDraw draws only while a path is set.
 * updateAnimationState compares a new detection with what is shown.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.norletia.camera.plugin.IFrameOverlay;
import com.norletia.camera.utils.CommonUtils;

/**
 * 实时边缘检测结果的多边形覆盖层
 */
public class CroppingPolygonOverlayView extends View implements IFrameOverlay {
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private boolean hasPath = false;

    public CroppingPolygonOverlayView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke, converted with the screen density so it looks the same thickness on every
        // display.
        paint.setStrokeWidth(CommonUtils.dpToPx(context, 2));
        paint.setAntiAlias(true);
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean updateAnimationState(boolean hasQuad, boolean similar) {
        // True when a quad appears or disappears, or when a quad stays but is not similar.
        // Example: hasQuad true, hasPath true and similar true gives false.
        return hasQuad != hasPath || (hasQuad && !similar);
    }

    @Override
    public void updatePath(float[] corners) {
        path.reset();
        // corners is read as x0,y0,x1,y1,…, so it needs an even number of values and at least one
        // pair. null means no polygon.
        hasPath = corners != null;
        if (hasPath) {
            path.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                path.lineTo(corners[i], corners[i + 1]);
            }
            path.close();
        }
        invalidate();
    }

    @Override
    public void clean() {
        updatePath(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasPath) {
            canvas.drawPath(path, paint);
        }
    }
}
