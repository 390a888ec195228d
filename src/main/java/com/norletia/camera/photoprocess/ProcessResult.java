/*
 * Output of PhotoProcessTask: cropped bitmap with its size, corners and curve used, and original's
 * path.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Bitmap;

public class ProcessResult {

    public int height;
    public int width;
    public CroppingQuad croppingQuad;
    public float[] croppingCurve;
    public Bitmap cropBitmap;

    public String orgPath;

}
