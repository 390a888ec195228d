/*
 * Contract for document-image processing on bitmaps and raw frames: detecting lines and quads,
 * cropping along a quad (optionally curved), cleaning an image, and mode-to-type mapping. Two
 * nested enums supply the interpolation codes and the line orientation a caller selects.
 */
package com.microsoft.ai;

import android.graphics.Bitmap;

import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

public interface LensProcessor {
    float[] getLines(Bitmap bitmap, LineOrientation lineOrientation);

    LiveEdgeQuad detectLiveEdgeQuad(byte[] data, int width, int height);

    CroppingQuad[] getCroppingQuads(Bitmap bitmap, int maxCount, CroppingQuad croppingQuad, double radiusLimit);

    Bitmap cropImage(Bitmap bitmap, CroppingQuad croppingQuad);

    Bitmap cropCurvedImage(Bitmap bitmap, CroppingQuad croppingQuad, float[] curvedEdges);

    void cleanupImage(Bitmap bitmap, int documentType);

    void setCenter(float x, float y, float width, float height);

    void reset();

    int modeToType(PhotoProcessMode photoProcessMode);

    /**
     * Each constant carries an explicit integer code, read through getValue, so reordering the
     * constants does not change the code a caller passes on.
     */
    public enum InterpolationType {
        Nearest(0),
        Bilinear(1),
        Bicubic(2),
        Lanczos2(3),
        Lanczos3(4),
        Lanczos4(5),
        Triggs5(6),
        BicubicBSplineSrcPreprocessed(7),
        BicubicBSpline(8),
        Lanczos2Precise(9),
        Lanczos3Precise(10),
        Lanczos4Precise(11),
        InterpolationTypeMax(12);

        private int value;

        private InterpolationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Selects which set of detected lines getLines returns.
     */
    public enum LineOrientation {
        Horizontal,
        Vertical
    }
}
