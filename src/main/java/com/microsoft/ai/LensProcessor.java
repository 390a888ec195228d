package com.microsoft.ai;

import android.graphics.Bitmap;

import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

public interface LensProcessor {
    float[] getLines(Bitmap bitmap, LineOrientation lineOrientation);

    LiveEdgeQuad detectLiveEdgeQuad(byte[] bArr, int i, int i2);

    CroppingQuad[] getCroppingQuads(Bitmap bitmap, int i, CroppingQuad croppingQuad, double d);

    Bitmap cropImage(Bitmap bitmap, CroppingQuad croppingQuad);

    Bitmap cropCurvedImage(Bitmap bitmap, CroppingQuad croppingQuad, float[] fArr);

    void cleanupImage(Bitmap bitmap, int i);

    void setCenter(float f, float f2, float f3, float f4);

    void reset();

    int modeToType(PhotoProcessMode photoProcessMode);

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

        private InterpolationType(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum LineOrientation {
        Horizontal,
        Vertical
    }
}
