/*
 * Stateless helpers for the camera UI. transformPoint is transformWithRotationAndScaling with
 * equal source and target sizes; the other methods stand alone and read only their arguments and
 * the context they are given.
 */
package com.norletia.camera.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.accessibility.AccessibilityManager;

public class CommonUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 将 oldW x oldH 坐标系中的点旋转 rotation 度后缩放到 newW x newH 坐标系
     */
    public static float[] transformWithRotationAndScaling(float oldW, float oldH, float newW, float newH, int rotation, float[] points) {
        float[] result = points.clone();
        Matrix matrix = new Matrix();
        // The pre-calls apply to a point in reverse order. The point is first scaled into the new
        // size, then shifted so the frame centre is the origin, then rotated, then moved to the
        // centre of the newW x newH frame.
        matrix.preTranslate(newW / 2, newH / 2);
        matrix.preRotate(rotation);
        // For 90, 270 or -90 the rotated frame has its sides exchanged, so width and height swap
        // before centring and scaling. Example: old 400x300 to new 300x400 at 90 scales by 1 and
        // maps (0,0) to (300,0).
        if ((rotation + 90) % 180 == 0) {
            float tmp = newH;
            newH = newW;
            newW = tmp;
        }
        matrix.preTranslate(-newW / 2, -newH / 2);
        matrix.preScale(newW / oldW, newH / oldH);
        matrix.mapPoints(result);
        return result;
    }

    /**
     * 将 w x h 坐标系中的点绕中心旋转 rotation 度，返回旋转后坐标系中的点
     */
    public static float[] transformPoint(float w, float h, int rotation, float x, float y) {
        return transformWithRotationAndScaling(w, h, w, h, rotation, new float[]{x, y});
    }

    /**
     * @param alpha 透明度百分比 0..100
     */
    public static int setAplhaToColor(int color, float alpha) {
        // Example: alpha 50 gives round(127.5) = 128 in the alpha channel, and the RGB channels
        // are kept.
        return Color.argb(Math.round(255 * alpha / 100f), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isTalkbackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Requires accessibility to be on and touch exploration to be enabled, which is the mode
        // TalkBack turns on. A missing service gives false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
