/*
 * Rotates or scales a bitmap by building a Matrix and passing it to Bitmap.createBitmap over the
 * whole source with filtering off; rotation also logs how long it took.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.Keep;
import android.util.Log;

import com.norletia.camera.timing.Stopwatch;

@Keep
public class PhotoProcessUtils {
    private static final String LOG_TAG = "PhotoProcessUtils";

    public static Bitmap rotateBitmap(Bitmap input, int rotation) {

        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        Log.d(LOG_TAG,"PhotoProcessUtils_rotateBitmap Start:: ");

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // For 90 or 270 degrees the output swaps width and height, e.g. 4000×3000 becomes
        // 3000×4000.
        Bitmap out = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, false);
        stopwatch.stop();
        Log.d(LOG_TAG, "Finish::  time:" + stopwatch.elapsedMillis());
        return out;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, e.g. 4000×3000 to 1000×500 scales x by 0.25 and y by
        // about 0.167, so the aspect ratio is not kept.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        stopwatch.stop();
        return out;
    }
}
