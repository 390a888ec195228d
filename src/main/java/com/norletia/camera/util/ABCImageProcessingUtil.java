/*
 * Straightens a bitmap by rotating it by the negated angle that CalsaZoNative.getAnglePixels
 * reports, rounded to an int.
 */
package com.norletia.camera.util;

import android.graphics.Bitmap;

import com.calsazo.education.CalsaZoNative;
import com.norletia.camera.photoprocess.PhotoProcessUtils;

public class ABCImageProcessingUtil {

    /**
     * 按文字行的倾斜角度把图片摆正
     */
    public static Bitmap changeAngleFont(Bitmap bitmap) {
        int rotation = Math.round(-CalsaZoNative.getAnglePixels(bitmap));
        // A rounded angle of zero returns the input bitmap itself, so callers may get back the
        // same object rather than a rotated one.
        if (rotation == 0) {
            return bitmap;
        }
        return PhotoProcessUtils.rotateBitmap(bitmap, rotation);
    }
}
