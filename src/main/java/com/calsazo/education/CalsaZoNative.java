/*
 * Loads the native "imagecd" library when the class initializes and exposes static native bitmap
 * and path methods, plus a shared blur value.
 */
package com.calsazo.education;

import android.graphics.Bitmap;

public class CalsaZoNative {


    static {
        System.loadLibrary("imagecd");
    }


    public static float MAX_BLUR_VAL = 0.7f;

    public static native String getImagePath(Bitmap bitmap, String path);

    public static native float getAnglePixels(Bitmap bitmap);

    public static native float checkBlur(String path);

    public static native boolean getBlurStatus(Bitmap bitmap);
}
