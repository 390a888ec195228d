package com.microsoft.ai;

import android.graphics.Bitmap;
import android.util.Log;

import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

class OfficeLensProductivity implements LensProcessor {
    private static final String TAG = "OfficeLensProductivity";
    private static OfficeLensProductivity instance = new OfficeLensProductivity();
    private boolean initialized = false;
    private UnsatisfiedLinkError loadError;
    private int nativeHandle = -1;

    private native int CleanupImage(int i, Bitmap bitmap, int i2);

    private native int CropCurvedImage(int i, Bitmap[] bitmapArr, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, float[] fArr, int i2);

    private native int CropImage(int i, Bitmap[] bitmapArr, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8);

    private native int GetCroppingQuad(int i, Bitmap bitmap, float[] fArr, float[] fArr2, float[] fArr3, float[] fArr4, float[] fArr5, float[] fArr6, float[] fArr7, float[] fArr8, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, int i2, double d, int[] iArr);

    private native int GetCurvedEdges(int i, Bitmap bitmap, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, float[] fArr);

    private native int GetFrameRadiusLimit(int i, double[] dArr);

    private native int GetInterpolationType(int i, int[] iArr);

    private native int GetLines(int i, Bitmap bitmap, float[] fArr, float[] fArr2, int[] iArr, int[] iArr2, int i2);

    private native int InstanceDelete(int i);

    private native int InstanceNewJava();

    private native int Reset(int i);

    private native int SetCenter(int i, float f, float f2, float f3, float f4);

    private native int SetFrameRadiusLimit(int i, double d);

    private native int SetInterpolationType(int i, int i2);

    private native int SetNumberOfEdgePixels(int i, int i2);

    private native int getLiveEdgeQuad(int i, byte[] bArr, int i2, int i3, float[] fArr, float[] fArr2, float[] fArr3, float[] fArr4, float[] fArr5, float[] fArr6, float[] fArr7, float[] fArr8, boolean[] zArr);

    private OfficeLensProductivity() {
        if (!loadNativeLibrary()) {
            return;
        }
        this.nativeHandle = InstanceNewJava();
        Log.v(TAG, "Default OfficeLensProductivity Instance = " + this.nativeHandle);
        this.initialized = true;
        configureDefaults();
    }

    public static OfficeLensProductivity getInstance() {
        return instance;
    }

    private void configureDefaults() {
        setInterpolationType(InterpolationType.Bilinear);
        setFrameRadiusLimit(2.5d);
        setNumberOfEdgePixels(5);
    }

    private boolean loadNativeLibrary() {
        boolean isLoaded = false;
        try {
            System.loadLibrary("norletia");
            isLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            loadError = e;
        }
        if (!isLoaded) {
            Log.e(TAG, "no OfficeLensProductivity lib found", loadError);
        }
        return isLoaded;
    }

    private void ensureInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("OfficeLensProductivity was not initialized, need to call initialize() first", loadError);
        }
    }

    @Override
    public int modeToType(PhotoProcessMode photoProcessMode) {
        int ret;
        switch (photoProcessMode) {
            case PHOTO:
                ret = 0;
                break;
            case WHITEBOARD:
                ret = 3;
                break;
            case DOCUMENT:
            case BUSINESSCARD:
                ret = 2;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return ret;
    }

    @Override
    public Bitmap cropImage(Bitmap bitmap, CroppingQuad quad) {
        float[] topLeftX = new float[1];
        float[] topLeftY = new float[1];
        float[] topRightX = new float[1];
        float[] topRightY = new float[1];
        float[] bottomRightX = new float[1];
        float[] bottomRightY = new float[1];
        float[] bottomLeftX = new float[1];
        float[] bottomLeftY = new float[1];
        ensureInitialized();
        fillNormalizedQuad(topLeftX, topLeftY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, topRightX, topRightY, quad, bitmap.getWidth(), bitmap.getHeight());
        Bitmap[] sourceBitmapHolder = new Bitmap[]{bitmap};
        int status = CropImage(this.nativeHandle, sourceBitmapHolder, topLeftX[0], topLeftY[0], bottomLeftX[0], bottomLeftY[0], bottomRightX[0], bottomRightY[0], topRightX[0], topRightY[0]);
        if (status == 0) {
            return sourceBitmapHolder[0];
        }
        throw new RuntimeException("CropImage failed: " + status);
    }

    @Override
    public Bitmap cropCurvedImage(Bitmap bitmap, CroppingQuad quad, float[] curvedEdges) {
        float[] topLeftX = new float[1];
        float[] topLeftY = new float[1];
        float[] topRightX = new float[1];
        float[] topRightY = new float[1];
        float[] bottomRightX = new float[1];
        float[] bottomRightY = new float[1];
        float[] bottomLeftX = new float[1];
        float[] bottomLeftY = new float[1];
        ensureInitialized();
        fillNormalizedQuad(topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, quad, bitmap.getWidth(), bitmap.getHeight());
        Bitmap[] sourceBitmapHolder = new Bitmap[]{bitmap};
        int status = CropCurvedImage(this.nativeHandle, sourceBitmapHolder, topLeftX[0], topLeftY[0], topRightX[0], topRightY[0], bottomRightX[0], bottomRightY[0], bottomLeftX[0], bottomLeftY[0], curvedEdges, curvedEdges.length);
        if (status == 0) {
            return sourceBitmapHolder[0];
        }
        throw new RuntimeException("CropCurvedImage failed: " + status);
    }

    @Override
    public LiveEdgeQuad detectLiveEdgeQuad(byte[] data, int width, int height) {
        boolean[] frameLocked;
        ensureInitialized();
        float[] topLeftX = new float[1];
        float[] topLeftY = new float[1];
        float[] topRightX = new float[1];
        float[] topRightY = new float[1];
        float[] bottomRightX = new float[1];
        float[] bottomRightY = new float[1];
        float[] bottomLeftX = new float[1];
        float[] bottomLeftY = new float[1];
        boolean[] frameLocked2 = new boolean[1];
        frameLocked2[0] = false;
        int status = getLiveEdgeQuad(this.nativeHandle, data, width, height, topLeftX, topLeftY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, topRightX, topRightY, frameLocked2);
        if (status >= 0) {
            frameLocked = frameLocked2;
            return new LiveEdgeQuad(createQuad(topLeftX[0], topLeftY[0], topRightX[0], topRightY[0], bottomRightX[0], bottomRightY[0], bottomLeftX[0], bottomLeftY[0], width, height), frameLocked[0]);
        }
        throw new RuntimeException("GetCroppingQuad failed: " + status);
    }

    @Override
    public void reset() {
        ensureInitialized();
        int status = Reset(this.nativeHandle);
        if (status < 0) {
            throw new RuntimeException("Reset failed: " + status);
        }
    }

    public void setFrameRadiusLimit(double radiusLimit) {
        ensureInitialized();
        int status = SetFrameRadiusLimit(this.nativeHandle, radiusLimit);
        if (status < 0) {
            throw new RuntimeException("SetFrameRadiusLimit failed: " + status);
        }
    }

    @Override
    public void setCenter(float x1, float y1, float x2, float y2) {
        ensureInitialized();
        int status = SetCenter(this.nativeHandle, x1, y1, x2, y2);
        if (status < 0) {
            throw new RuntimeException("SetCenter Failed: " + status);
        }
    }

    public void setNumberOfEdgePixels(int numberOfPixels) {
        ensureInitialized();
        int status = SetNumberOfEdgePixels(this.nativeHandle, numberOfPixels);
        if (status < 0) {
            throw new RuntimeException("SetNumberOfEdgePixels failed: " + status);
        }
    }

    @Override
    public void cleanupImage(Bitmap bitmap, int documentType) {
        ensureInitialized();
        int status = CleanupImage(this.nativeHandle, bitmap, documentType);
        if (status < 0) {
            throw new RuntimeException("CleanupImage failed: " + status);
        }
    }

    public void setInterpolationType(InterpolationType type) {
        ensureInitialized();
        int status = SetInterpolationType(this.nativeHandle, type.getValue());
        if (status < 0) {
            throw new RuntimeException("SetInterpolationType failed: " + status);
        }
    }

    @Override
    public float[] getLines(Bitmap bitmap, LineOrientation lineOrientation) {
        int[] firstDimentionCount;
        float[] horizontalX;
        float[] verticalY;
        int[] secondDimentionCount;
        ensureInitialized();
        float[] horizontal1 = new float[2000];
        float[] vertical1 = new float[2000];
        int[] firstDimentionCount2 = new int[1];
        int[] secondDimentionCount2 = new int[1];
        if (lineOrientation == LineOrientation.Horizontal) {
            horizontalX = horizontal1;
            verticalY = vertical1;
            firstDimentionCount = firstDimentionCount2;
            secondDimentionCount = secondDimentionCount2;
        } else {
            horizontalX = vertical1;
            verticalY = horizontal1;
            firstDimentionCount = secondDimentionCount2;
            secondDimentionCount = firstDimentionCount2;
        }
        int status = GetLines(this.nativeHandle, bitmap, horizontalX, verticalY, firstDimentionCount, secondDimentionCount, 500);
        if (status >= 0) {
            int count = firstDimentionCount2[0] * 4;
            if (count >= horizontal1.length) {
                count = horizontal1.length;
            }
            float[] oneDimentionEdges = new float[(count + 8)];
            System.arraycopy(horizontal1, 0, oneDimentionEdges, 0, oneDimentionEdges.length - 8);
            // the last two lines are the bitmap's own borders in the requested orientation
            float[] boundaryLines;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (lineOrientation == LineOrientation.Horizontal) {
                boundaryLines = new float[]{0.0f, 0.0f, width, 0.0f, 0.0f, height, width, height};
            } else {
                boundaryLines = new float[]{0.0f, 0.0f, 0.0f, height, width, 0.0f, width, height};
            }
            System.arraycopy(boundaryLines, 0, oneDimentionEdges, oneDimentionEdges.length - 8, boundaryLines.length);
            return oneDimentionEdges;
        }
        throw new RuntimeException("GetLines failed: " + status);
    }

    @Override
    public CroppingQuad[] getCroppingQuads(Bitmap bitmap, int maxCount, CroppingQuad quad, double radiusLimit) {
        ensureInitialized();
        float[] topLeftX = new float[maxCount];
        float[] topLeftY = new float[maxCount];
        float[] topRightX = new float[maxCount];
        float[] topRightY = new float[maxCount];
        float[] bottomRightX = new float[maxCount];
        float[] bottomRightY = new float[maxCount];
        float[] bottomLeftX = new float[maxCount];
        float[] bottomLeftY = new float[maxCount];
        int[] count = new int[1];
        CroppingQuad initialQuad = quad == null ? new CroppingQuad() : quad;
        int status = GetCroppingQuad(this.nativeHandle, bitmap, topLeftX, topLeftY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, topRightX, topRightY, initialQuad.topLeftX, initialQuad.topLeftY, initialQuad.topRightX, initialQuad.topRightY, initialQuad.bottomRightX, initialQuad.bottomRightY, initialQuad.bottomLeftX, initialQuad.bottomLeftY, maxCount, radiusLimit, count);
        if (status >= 0) {
            return toCroppingQuads(topLeftX, topLeftY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, topRightX, topRightY, bitmap.getWidth(), bitmap.getHeight(), count[0]);
        }
        throw new RuntimeException("GetCroppingQuad failed: " + status);
    }

    private void fillNormalizedQuad(float[] topLeftX, float[] topLeftY, float[] topRightX, float[] topRightY, float[] bottomRightX, float[] bottomRightY, float[] bottomLeftX, float[] bottomLeftY, CroppingQuad quad, int width, int height) {
        float widthScale = 1.0f / width;
        float heightScale = 1.0f / height;
        topLeftX[0] = quad.topLeftX * widthScale;
        topLeftY[0] = quad.topLeftY * heightScale;
        topRightX[0] = quad.topRightX * widthScale;
        topRightY[0] = quad.topRightY * heightScale;
        bottomRightX[0] = quad.bottomRightX * widthScale;
        bottomRightY[0] = quad.bottomRightY * heightScale;
        bottomLeftX[0] = quad.bottomLeftX * widthScale;
        bottomLeftY[0] = quad.bottomLeftY * heightScale;
    }

    private CroppingQuad[] toCroppingQuads(float[] topLeftX, float[] topLeftY, float[] topRightX, float[] topRightY, float[] bottomRightX, float[] bottomRightY, float[] bottomLeftX, float[] bottomLeftY, int width, int height, int count) {
        CroppingQuad[] quads = new CroppingQuad[count];
        for (int i = 0; i < count; i++) {
            quads[i] = createQuad(topLeftX[i], topLeftY[i], bottomLeftX[i], bottomLeftY[i], bottomRightX[i], bottomRightY[i], topRightX[i], topRightY[i], width, height);
        }
        return quads;
    }

    private CroppingQuad createQuad(float sourceTopLeftX, float sourceTopLeftY, float sourceBottomLeftX, float sourceBottomLeftY, float sourceBottomRightX, float sourceBottomRightY, float sourceTopRightX, float sourceTopRightY, int width, int height) {
        CroppingQuad quad = new CroppingQuad();
        quad.topLeftX = (int) (((float) width) * sourceTopLeftX);
        quad.topLeftY = (int) (((float) height) * sourceTopLeftY);
        quad.topRightX = (int) (((float) width) * sourceTopRightX);
        quad.topRightY = (int) (((float) height) * sourceTopRightY);
        quad.bottomRightX = (int) (((float) width) * sourceBottomRightX);
        quad.bottomRightY = (int) (((float) height) * sourceBottomRightY);
        quad.bottomLeftX = (int) (((float) width) * sourceBottomLeftX);
        quad.bottomLeftY = (int) (((float) height) * sourceBottomLeftY);
        return quad;
    }
}
