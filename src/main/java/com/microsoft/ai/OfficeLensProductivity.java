/*
 * Wraps one native processing instance behind the LensProcessor contract, as an eagerly created
 * singleton. The constructor loads the library, creates a native handle and applies default
 * settings; if loading fails, every later public call throws IllegalStateException carrying the
 * load error. Each public method checks initialization, packs arguments into primitives or
 * single-element output arrays, calls a native method with the shared handle, and turns a failing
 * status into a RuntimeException. Quads cross the boundary as fractions of the image size:
 * fillNormalizedQuad divides pixel corners by width and height on the way in, and createQuad
 * multiplies them back on the way out.
 */
package com.microsoft.ai;

import android.graphics.Bitmap;
import android.util.Log;

import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

class OfficeLensProductivity implements LensProcessor {
    private static final String TAG = "OfficeLensProductivity";
    /**
     * Built during class initialization, so the library load and native setup run the first time
     * the class is touched.
     */
    private static OfficeLensProductivity instance = new OfficeLensProductivity();
    /**
     * Set only after the handle exists; ensureInitialized reads it before every native call.
     */
    private boolean initialized = false;
    /**
     * Kept so the IllegalStateException from ensureInitialized can report why loading failed.
     */
    private UnsatisfiedLinkError loadError;
    /**
     * Stays -1 when the library failed to load; otherwise holds the value from InstanceNewJava,
     * which every later native call receives.
     */
    private int nativeHandle = -1;

    /**
     * Every native method takes the handle first and returns an int status; single-element arrays
     * act as output slots the native side fills.
     */
    private native int CleanupImage(int handle, Bitmap bitmap, int documentType);

    private native int CropCurvedImage(int handle, Bitmap[] bitmapHolder, float topLeftX, float topLeftY, float topRightX, float topRightY, float bottomRightX, float bottomRightY, float bottomLeftX, float bottomLeftY, float[] curvedEdges, int curvedEdgesLength);

    private native int CropImage(int handle, Bitmap[] bitmapHolder, float topLeftX, float topLeftY, float topRightX, float topRightY, float bottomRightX, float bottomRightY, float bottomLeftX, float bottomLeftY);

    private native int GetCroppingQuad(int handle, Bitmap bitmap, float[] topLeftX, float[] topLeftY, float[] topRightX, float[] topRightY, float[] bottomRightX, float[] bottomRightY, float[] bottomLeftX, float[] bottomLeftY, float initialTopLeftX, float initialTopLeftY, float initialTopRightX, float initialTopRightY, float initialBottomRightX, float initialBottomRightY, float initialBottomLeftX, float initialBottomLeftY, int maxCount, double radiusLimit, int[] count);

    private native int GetCurvedEdges(int handle, Bitmap bitmap, float topLeftX, float topLeftY, float topRightX, float topRightY, float bottomRightX, float bottomRightY, float bottomLeftX, float bottomLeftY, float[] curvedEdges);

    private native int GetFrameRadiusLimit(int handle, double[] radiusLimit);

    private native int GetInterpolationType(int handle, int[] type);

    private native int GetLines(int handle, Bitmap bitmap, float[] horizontalLines, float[] verticalLines, int[] horizontalCount, int[] verticalCount, int maxLines);

    private native int InstanceDelete(int handle);

    private native int InstanceNewJava();

    private native int Reset(int handle);

    private native int SetCenter(int handle, float x, float y, float width, float height);

    private native int SetFrameRadiusLimit(int handle, double radiusLimit);

    private native int SetInterpolationType(int handle, int type);

    private native int SetNumberOfEdgePixels(int handle, int numberOfPixels);

    private native int getLiveEdgeQuad(int handle, byte[] data, int width, int height, float[] topLeftX, float[] topLeftY, float[] topRightX, float[] topRightY, float[] bottomRightX, float[] bottomRightY, float[] bottomLeftX, float[] bottomLeftY, boolean[] frameLocked);

    /**
     * On load failure the method returns early, leaving initialized false and the handle at -1.
     */
    private OfficeLensProductivity() {
        if (!loadNativeLibrary()) {
            return;
        }
        this.nativeHandle = InstanceNewJava();
        Log.v(TAG, "Default OfficeLensProductivity Instance = " + this.nativeHandle);
        this.initialized = true;
        // Must follow the flag assignment, because each setter calls ensureInitialized and would
        // throw otherwise.
        configureDefaults();
    }

    public static OfficeLensProductivity getInstance() {
        return instance;
    }

    /**
     * Defaults are bilinear interpolation, a frame radius limit of 2.5 and 5 edge pixels, each
     * applied through its public setter, so a negative status here throws from the constructor.
     */
    private void configureDefaults() {
        setInterpolationType(InterpolationType.Bilinear);
        setFrameRadiusLimit(2.5d);
        setNumberOfEdgePixels(5);
    }

    /**
     * Catches only UnsatisfiedLinkError, logging it and storing it in loadError, then reports
     * success as a boolean.
     */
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

    /**
     * Guard at the top of each public operation.
     */
    private void ensureInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("OfficeLensProductivity was not initialized, need to call initialize() first", loadError);
        }
    }

    /**
     * Maps a processing mode to an integer code: PHOTO gives 0, WHITEBOARD 3, DOCUMENT and
     * BUSINESSCARD 2. A null mode throws NullPointerException from the switch.
     */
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
            // Both modes share code 2 through fall-through.
            case BUSINESSCARD:
                ret = 2;
                break;
            // Any mode not listed above is rejected.
            default:
                throw new IllegalArgumentException();
        }
        return ret;
    }

    /**
     * Normalizes the quad against the bitmap size, crops natively and returns whatever bitmap the
     * native call leaves in the holder.
     */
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
        // Example: a 1000x500 bitmap with topLeft (250, 100) sends 0.25 and 0.2.
        fillNormalizedQuad(topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, quad, bitmap.getWidth(), bitmap.getHeight());
        // One-element holder so the native side can put its result bitmap in slot 0.
        Bitmap[] sourceBitmapHolder = new Bitmap[]{bitmap};
        int status = CropImage(this.nativeHandle, sourceBitmapHolder, topLeftX[0], topLeftY[0], topRightX[0], topRightY[0], bottomRightX[0], bottomRightY[0], bottomLeftX[0], bottomLeftY[0]);
        // Only an exact 0 counts as success here, unlike the other methods, which accept any
        // non-negative status.
        if (status == 0) {
            return sourceBitmapHolder[0];
        }
        throw new RuntimeException("CropImage failed: " + status);
    }

    /**
     * Same flow as cropImage, with the curved edge values and their length also passed.
     */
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
        // A null curvedEdges throws NullPointerException here, after normalization has already
        // run.
        int status = CropCurvedImage(this.nativeHandle, sourceBitmapHolder, topLeftX[0], topLeftY[0], topRightX[0], topRightY[0], bottomRightX[0], bottomRightY[0], bottomLeftX[0], bottomLeftY[0], curvedEdges, curvedEdges.length);
        if (status == 0) {
            return sourceBitmapHolder[0];
        }
        throw new RuntimeException("CropCurvedImage failed: " + status);
    }

    /**
     * Runs live edge detection on a raw frame of the given width and height and returns the quad
     * in pixels together with the frame-locked flag.
     */
    @Override
    public LiveEdgeQuad detectLiveEdgeQuad(byte[] data, int width, int height) {
        ensureInitialized();
        float[] topLeftX = new float[1];
        float[] topLeftY = new float[1];
        float[] topRightX = new float[1];
        float[] topRightY = new float[1];
        float[] bottomRightX = new float[1];
        float[] bottomRightY = new float[1];
        float[] bottomLeftX = new float[1];
        float[] bottomLeftY = new float[1];
        boolean[] frameLocked = new boolean[1];
        int status = getLiveEdgeQuad(this.nativeHandle, data, width, height, topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, frameLocked);
        // Any non-negative status is success.
        if (status >= 0) {
            // createQuad takes corners in top-left, bottom-left, bottom-right, top-right order,
            // unlike the native output order; the arguments are rearranged to match.
            return new LiveEdgeQuad(createQuad(topLeftX[0], topLeftY[0], bottomLeftX[0], bottomLeftY[0], bottomRightX[0], bottomRightY[0], topRightX[0], topRightY[0], width, height), frameLocked[0]);
        }
        throw new RuntimeException("GetCroppingQuad failed: " + status);
    }

    /**
     * Resets the native instance; a negative status throws.
     */
    @Override
    public void reset() {
        ensureInitialized();
        int status = Reset(this.nativeHandle);
        if (status < 0) {
            throw new RuntimeException("Reset failed: " + status);
        }
    }

    /**
     * Passed straight to the native instance; the constructor sets 2.5.
     */
    public void setFrameRadiusLimit(double radiusLimit) {
        ensureInitialized();
        int status = SetFrameRadiusLimit(this.nativeHandle, radiusLimit);
        if (status < 0) {
            throw new RuntimeException("SetFrameRadiusLimit failed: " + status);
        }
    }

    /**
     * Forwards the center rectangle to the native instance unchanged.
     */
    @Override
    public void setCenter(float x, float y, float width, float height) {
        ensureInitialized();
        int status = SetCenter(this.nativeHandle, x, y, width, height);
        if (status < 0) {
            throw new RuntimeException("SetCenter Failed: " + status);
        }
    }

    /**
     * The constructor sets 5.
     */
    public void setNumberOfEdgePixels(int numberOfPixels) {
        ensureInitialized();
        int status = SetNumberOfEdgePixels(this.nativeHandle, numberOfPixels);
        if (status < 0) {
            throw new RuntimeException("SetNumberOfEdgePixels failed: " + status);
        }
    }

    /**
     * Processes the bitmap natively using the caller's document type; a negative status throws.
     */
    @Override
    public void cleanupImage(Bitmap bitmap, int documentType) {
        ensureInitialized();
        int status = CleanupImage(this.nativeHandle, bitmap, documentType);
        if (status < 0) {
            throw new RuntimeException("CleanupImage failed: " + status);
        }
    }

    /**
     * Sends the enum's explicit code, not its ordinal.
     */
    public void setInterpolationType(InterpolationType type) {
        ensureInitialized();
        int status = SetInterpolationType(this.nativeHandle, type.getValue());
        if (status < 0) {
            throw new RuntimeException("SetInterpolationType failed: " + status);
        }
    }

    /**
     * Collects both orientations natively but returns only the requested one, as four floats per
     * line, followed by two boundary lines.
     */
    @Override
    public float[] getLines(Bitmap bitmap, LineOrientation lineOrientation) {
        int[] horizontalCount;
        float[] horizontalLines;
        float[] verticalLines;
        int[] verticalCount;
        ensureInitialized();
        // 2000 floats fit the 500-line cap below at four floats per line.
        float[] requestedLines = new float[2000];
        float[] otherLines = new float[2000];
        int[] requestedCount = new int[1];
        int[] otherCount = new int[1];
        // The requested buffer is bound to whichever native output matches the orientation, so
        // later code reads requestedLines and requestedCount without checking orientation again.
        if (lineOrientation == LineOrientation.Horizontal) {
            horizontalLines = requestedLines;
            verticalLines = otherLines;
            horizontalCount = requestedCount;
            verticalCount = otherCount;
        } else {
            horizontalLines = otherLines;
            verticalLines = requestedLines;
            horizontalCount = otherCount;
            verticalCount = requestedCount;
        }
        // 500 is the maximum line count passed to the native side.
        int status = GetLines(this.nativeHandle, bitmap, horizontalLines, verticalLines, horizontalCount, verticalCount, 500);
        if (status >= 0) {
            // Clamped so a count over 500 cannot copy past the buffer.
            int count = requestedCount[0] * 4;
            if (count >= requestedLines.length) {
                count = requestedLines.length;
            }
            // Example: 3 requested lines give 12 floats plus 8, a 20-float result.
            float[] lines = new float[(count + 8)];
            System.arraycopy(requestedLines, 0, lines, 0, lines.length - 8);
            // the last two lines are the bitmap's own borders in the requested orientation
            float[] boundaryLines;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (lineOrientation == LineOrientation.Horizontal) {
                // Top edge (0,0)-(w,0), then bottom edge (0,h)-(w,h).
                boundaryLines = new float[]{0.0f, 0.0f, width, 0.0f, 0.0f, height, width, height};
            } else {
                // Left edge (0,0)-(0,h), then right edge (w,0)-(w,h).
                boundaryLines = new float[]{0.0f, 0.0f, 0.0f, height, width, 0.0f, width, height};
            }
            System.arraycopy(boundaryLines, 0, lines, lines.length - 8, boundaryLines.length);
            return lines;
        }
        throw new RuntimeException("GetLines failed: " + status);
    }

    /**
     * Asks for up to maxCount candidate quads and converts the returned fractions to pixel quads.
     */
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
        // A null quad is replaced by a default CroppingQuad, whose corners are passed exactly as
        // stored, without the normalization the crop methods apply.
        CroppingQuad initialQuad = quad == null ? new CroppingQuad() : quad;
        int status = GetCroppingQuad(this.nativeHandle, bitmap, topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, initialQuad.topLeftX, initialQuad.topLeftY, initialQuad.topRightX, initialQuad.topRightY, initialQuad.bottomRightX, initialQuad.bottomRightY, initialQuad.bottomLeftX, initialQuad.bottomLeftY, maxCount, radiusLimit, count);
        if (status >= 0) {
            // The result length comes from count[0], which must not exceed maxCount or the
            // conversion loop indexes past the arrays.
            return toCroppingQuads(topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, bitmap.getWidth(), bitmap.getHeight(), count[0]);
        }
        throw new RuntimeException("GetCroppingQuad failed: " + status);
    }

    /**
     * Writes each corner into slot 0 of its array as a fraction of the image size, x by width and
     * y by height.
     */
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

    /**
     * Builds one pixel quad per index up to count.
     */
    private CroppingQuad[] toCroppingQuads(float[] topLeftX, float[] topLeftY, float[] topRightX, float[] topRightY, float[] bottomRightX, float[] bottomRightY, float[] bottomLeftX, float[] bottomLeftY, int width, int height, int count) {
        CroppingQuad[] quads = new CroppingQuad[count];
        for (int i = 0; i < count; i++) {
            quads[i] = createQuad(topLeftX[i], topLeftY[i], bottomLeftX[i], bottomLeftY[i], bottomRightX[i], bottomRightY[i], topRightX[i], topRightY[i], width, height);
        }
        return quads;
    }

    /**
     * Scales fractional corners back to pixels; the parameters use a different corner order from
     * the CroppingQuad fields.
     */
    private CroppingQuad createQuad(float sourceTopLeftX, float sourceTopLeftY, float sourceBottomLeftX, float sourceBottomLeftY, float sourceBottomRightX, float sourceBottomRightY, float sourceTopRightX, float sourceTopRightY, int width, int height) {
        CroppingQuad quad = new CroppingQuad();
        // The int cast truncates toward zero, so 0.2999 of width 1000 becomes 299.
        quad.topLeftX = (int) (width * sourceTopLeftX);
        quad.topLeftY = (int) (height * sourceTopLeftY);
        quad.topRightX = (int) (width * sourceTopRightX);
        quad.topRightY = (int) (height * sourceTopRightY);
        quad.bottomRightX = (int) (width * sourceBottomRightX);
        quad.bottomRightY = (int) (height * sourceBottomRightY);
        quad.bottomLeftX = (int) (width * sourceBottomLeftX);
        quad.bottomLeftY = (int) (height * sourceBottomLeftY);
        return quad;
    }
}
