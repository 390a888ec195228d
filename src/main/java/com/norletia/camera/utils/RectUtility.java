/*
 * Turns a tap on the preview into a camera focus rectangle. The point is normalised to
 * -1000..1000, rotated about the view centre, rounded, and then shifted back inside the
 * -1000..1000 square by moveInRect.
 */
package com.norletia.camera.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtility {

    /**
     * 平移 rect 使其落在 bounds 之内
     */
    public static void moveInRect(Rect rect, Rect bounds) {
        int dx = 0;
        int dy = 0;
        // Left is checked before right, so a rect wider than bounds ends flush with the left edge
        // and still sticks out on the right; the same holds for top over bottom.
        if (rect.left < bounds.left) {
            dx = bounds.left - rect.left;
        } else if (rect.right > bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.top < bounds.top) {
            dy = bounds.top - rect.top;
        } else if (rect.bottom > bounds.bottom) {
            dy = bounds.bottom - rect.bottom;
        }
        rect.offset(dx, dy);
    }

    /**
     * 将界面上的点换算为相机驱动的对焦区域（-1000..1000，传感器方向）
     */
    public static Rect computeFocusAreaFromPoint(int x, int y, int focusSize, int width, int height, int displayRotation) {
        // Example: x = 540 on a width of 1080 gives centerX 0. With focusSize 100 the half width
        // is 100*1000/1080 ≈ 92.6, so the area spans about -93..93 before rotation.
        float centerX = x * 2000f / width - 1000f;
        float centerY = y * 2000f / height - 1000f;
        float halfW = focusSize * 1000f / width;
        float halfH = focusSize * 1000f / height;
        RectF area = new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        Matrix matrix = new Matrix();
        // Rotates about the origin, which is the view centre after normalising, by the negated
        // display rotation.
        matrix.postRotate(-displayRotation);
        matrix.mapRect(area);
        Rect result = new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
        // The rect is shifted rather than clipped, so its size is kept unless it is larger than
        // the whole range.
        moveInRect(result, new Rect(-1000, -1000, 1000, 1000));
        return result;
    }
}
