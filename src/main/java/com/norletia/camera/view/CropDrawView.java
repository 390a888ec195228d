/*
 * Shows a bitmap under an editable eight-point crop outline (four corners plus four edge
 * midpoints), with one-finger handle dragging or panning and pinch zoom. Crop points are kept in
 * image coordinates (imageWidth by imageHeight), and getDisplayMatrix maps them to view pixels by
 * rotating by imageRotation about the origin and then applying transformMatrix. fitToView sets
 * transformMatrix's scale and translation, and pan, zoom and clampMatrix adjust it later.
 * onTouchEvent picks a handle on ACTION_DOWN, and handleDrag edits the points in view space,
 * validates them with isHandleMoveValid and maps them back through the inverse matrix. Every state
 * change goes through refreshView, which renders the image, mask, border and handles into
 * overlayBitmap, and onDraw only blits that bitmap. The magnifier callback is called without a
 * null check from clearActiveHandle, so it must be set before the view is laid out or touched.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.norletia.camera.R;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.utils.CommonUtils;
import com.norletia.camera.utils.CustomThemeAttributes;
import com.norletia.camera.utils.Line2DUtils;

class CropDrawView extends View {
    /**
     * Minimum view-pixel distance that hasCloseCorners requires between any two corners; it is
     * read through getMinDistance.
     */
    private static double minDistance = 0.0d;
    /**
     * Zoom limits as a ratio of the current scale to fitScale; both computeScale and onScale keep
     * the ratio between 0.5 and 3.
     */
    private static final float SCALE_RANGE_MAX = 3.0f;
    private static final float SCALE_RANGE_MIN = 0.5f;
    private float bottomInset = 0.0f;
    private Context context;
    private float density;
    /**
     * Scale at which the whole rotated image just fits the view; computeScale sets it, and it is
     * the baseline for zoom limits and the reported zoom percentage.
     */
    private float fitScale;
    /**
     * Reference length: 5% of it is the touch radius in findNearestHandle and 2% is the ordering
     * margin in isHandleMoveValid.
     */
    private int handleSize;
    private int imageHeight;
    /**
     * Degrees of display rotation; the rotation-specific branches handle only 0, 90, 180 and 270.
     */
    private int imageRotation;
    private int imageWidth;
    /**
     * When this is PHOTO, updateGuides skips line detection.
     */
    PhotoProcessMode photoProcessMode;
    private int viewHeight;
    private int viewWidth;
    private Paint handleFillPaint = null;
    private Paint activeHandlePaint = null;
    /**
     * Slot 0 to 7 in the eight-point arrays (even slots are corners, odd slots are edge
     * midpoints), or -1 when no handle is being dragged.
     */
    private int activeHandleIndex = -1;
    private int activePointerId = -1;
    private Bitmap sourceBitmap = null;
    /**
     * Last finger position in view pixels; the pan delta in handleDrag is measured from it.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Finger-to-handle distance captured at ACTION_DOWN and subtracted during a drag, so the
     * handle keeps its distance from the finger instead of jumping under it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Margins in density-independent units; computeScale multiplies them by density before
     * shrinking the space the crop must fit into.
     */
    private float marginRight;
    private float marginLeft;
    private float marginTop;
    private float marginBottom;
    private Paint overlayPaint = null;
    private Paint handleStrokePaint = null;
    private CropMagnifierCallback magnifierCallback = null;
    /**
     * The eight crop points as 16 floats in image coordinates, which is the copy that drags edit
     * and validate against.
     */
    private float[] imageCropPoints = null;
    /**
     * Copy of imageCropPoints used by drawOverlay and updateMagnifier.
     */
    private float[] cropPoints = null;
    private float[] mappedCropPoints;
    private float[] horizontalGuides = null;
    private Paint debugPaint = null;
    /**
     * Holds only scale and translation; rotation is added separately in getDisplayMatrix, so
     * values[0] here is the zoom scale.
     */
    private Matrix transformMatrix = new Matrix();
    /**
     * View-sized ARGB buffer that every redraw renders into; onSizeChanged recreates it.
     */
    private Bitmap overlayBitmap = null;
    private Paint maskPaint = null;
    private Paint cropBorderPaint = null;
    private float[] verticalGuides = null;
    private float[] handlePositions = {0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Handle slot used when TalkBack is on and the touch lands near no handle.
     */
    private int talkbackHandleIndex = 0;
    private float[] handleOffsets = {0.0f, 0.0f, 0.0f, 0.0f};
    private ScaleGestureDetector scaleDetector;

    public interface CropHandleMovedListener {
    }

    /**
     * Host side of the magnifier and accessibility handles: the view pushes its rendered overlay
     * and a 2x matrix, reports the active handle position, and reports zoom start and end.
     */
    public interface CropMagnifierCallback {
        void addCropHandlerView(float x, float y, int index);

        boolean isPanZoomDisabled();

        void moveCropMagnifierForCornerPoint(float x, float y);

        void setBitmapToMagnifier(Bitmap bitmap);

        void setMatrixToMagnifier(Matrix matrix);

        void setonCropHandleMovedListener(CropHandleMovedListener listener);

        void showCropMagnifier(boolean show);

        void zoomingEndWithValue(int zoomValue);

        void zoomingStart();
    }

    public static void setMinDistance(double distance) {
    }

    public static double getMinDistance() {
        return minDistance;
    }

    public CropDrawView(Context context) {
        super(context);
        init(context);
    }

    public CropDrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Builds every paint once; stroke widths are multiplied by density, so each stroke is 1
     * density-independent pixel wide.
     */
    private void init(Context context) {
        this.context = context;
        // The detector only receives events from onTouchEvent while the callback allows pan and
        // zoom.
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.density = getResources().getDisplayMetrics().density;
        this.overlayPaint = new Paint();
        this.overlayPaint.setColor(Color.WHITE);
        // Handle fill is white at half alpha (128 of 255), drawn under the shadowed white outline.
        this.overlayPaint.setAlpha(128);
        this.overlayPaint.setStyle(Paint.Style.FILL);
        this.overlayPaint.setAntiAlias(true);
        this.handleStrokePaint = new Paint();
        this.handleStrokePaint.setColor(Color.WHITE);
        this.handleStrokePaint.setStyle(Paint.Style.STROKE);
        this.handleStrokePaint.setAntiAlias(true);
        this.handleStrokePaint.setStrokeWidth(this.density * 1.0f);
        this.handleStrokePaint.setShadowLayer(context.getResources().getDimension(R.dimen.lensdk_crop_handler_shadow_blur_radius), 0.0f, 0.0f, context.getResources().getColor(R.color.lenssdk_shadow_color));
        this.handleFillPaint = new Paint();
        this.handleFillPaint.setColor(getResources().getColor(R.color.lenssdk_color_6));
        this.handleFillPaint.setStyle(Paint.Style.FILL);
        this.handleFillPaint.setAntiAlias(true);
        this.activeHandlePaint = new Paint();
        this.activeHandlePaint.setColor(Color.WHITE);
        this.activeHandlePaint.setStyle(Paint.Style.STROKE);
        this.activeHandlePaint.setAntiAlias(true);
        this.activeHandlePaint.setStrokeWidth(this.density * 1.0f);
        this.maskPaint = new Paint();
        // The mask outside the crop uses the theme background colour at half alpha.
        this.maskPaint.setColor(new CustomThemeAttributes(context).getBackgroundColor());
        this.maskPaint.setAlpha(128);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setAntiAlias(true);
        this.cropBorderPaint = new Paint();
        this.cropBorderPaint.setColor(Color.WHITE);
        this.cropBorderPaint.setStyle(Paint.Style.STROKE);
        this.cropBorderPaint.setAntiAlias(true);
        this.cropBorderPaint.setStrokeWidth(this.density * 1.0f);
        this.debugPaint = new Paint();
        this.debugPaint.setColor(Color.RED);
        this.debugPaint.setStyle(Paint.Style.STROKE);
        this.debugPaint.setAntiAlias(true);
        this.debugPaint.setStrokeWidth(this.density * 1.0f);
    }

    /**
     * Any change of handle size changes the hit radius and ordering margin, so the overlay is
     * redrawn.
     */
    public void setHandleSize(int size) {
        this.handleSize = size;
        setMinDistance(this.density * 36.0f);
        refreshView();
    }

    /**
     * fitToView returns early until crop points and view size are known, so this can be called
     * before or after setCropPoints.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        fitToView();
        refreshView();
    }

    public void setPhotoProcessMode(PhotoProcessMode photoProcessMode) {
        this.photoProcessMode = photoProcessMode;
    }

    public void setCropCallback(CropMagnifierCallback cropMagnifierCallback) {
        this.magnifierCallback = cropMagnifierCallback;
    }

    /**
     * cornerPoints holds four corners as eight floats in the coordinate space of width by height.
     * When the mode is not PHOTO and a line detector exists, updateGuides reads sourceBitmap, so
     * the bitmap must already be set.
     */
    public void setCropPoints(float[] cornerPoints, int width, int height) {
        this.imageCropPoints = expandWithMidpoints(cornerPoints);
        this.cropPoints = this.imageCropPoints.clone();
        this.imageWidth = width;
        this.imageHeight = height;
        updateGuides();
        clearActiveHandle();
        fitToView();
        refreshView();
    }

    /**
     * Returns the four corners (eight floats) in the frame of the image turned clockwise by
     * imageRotation. Each 90-degree turn maps (x, y) to (H - y, x), where H alternates between
     * imageHeight and imageWidth as the frame swaps, and moves corner k into corner slot k - 1,
     * with corner 0 going to the last slot. For example, in a 400 by 300 image at 90 degrees,
     * corner (0, 0) becomes (300, 0) in the fourth slot.
     */
    public float[] getRotatedCropPoints() {
        float[] extractCornerPoints = extractCornerPoints(this.imageCropPoints);
        float[] rotated = extractCornerPoints.clone();
        int turns = this.imageRotation / 90;
        // Half of the 16-float array is 8, which is the float length of the four-corner result
        // that the inner loop walks in x,y pairs.
        int length = this.imageCropPoints.length / 2;
        for (int turn = 0; turn < turns; turn++) {
            for (int index = 0; index < length; index += 2) {
                int target = index - 2;
                if (index == 0) {
                    target = length - 2;
                }
                rotated[target] = (-extractCornerPoints[index + 1]) + (turn % 2 == 0 ? this.imageHeight : this.imageWidth);
                rotated[target + 1] = extractCornerPoints[index];
            }
            // The next turn must start from this turn's output, so the working copy is refreshed.
            extractCornerPoints = rotated.clone();
        }
        return rotated;
    }

    // Turns 4 corners into 8 points: corners at even slots, edge midpoints at odd slots.
    float[] expandWithMidpoints(float[] corners) {
        float[] points = new float[corners.length * 2];
        // The corners go to slots 0, 2, 4 and 6, which are float indices 0-1, 4-5, 8-9 and 12-13.
        for (int index = 0; index < points.length / 2; index += 2) {
            points[index * 2] = corners[index];
            points[(index * 2) + 1] = corners[index + 1];
        }
        // Each odd slot becomes the average of its neighbouring slots, and slot 7 wraps around to
        // slot 0. For corners (0,0), (100,0), (100,50) and (0,50), the midpoints are (50,0),
        // (100,25), (50,50) and (0,25).
        for (int index = 1; index < points.length / 2; index += 2) {
            int previous = index - 1;
            int next = index + 1;
            if (next >= points.length / 2) {
                next = 0;
            }
            points[index * 2] = (points[previous * 2] + points[next * 2]) / 2.0f;
            points[(index * 2) + 1] = (points[(previous * 2) + 1] + points[(next * 2) + 1]) / 2.0f;
        }
        return points;
    }

    /**
     * Crop points stay in image coordinates, so only the view transform is refitted.
     */
    public void setImageRotation(int rotation) {
        this.imageRotation = rotation;
        fitToView();
    }

    /**
     * Picks the even slots, which reverses the first loop of expandWithMidpoints.
     */
    float[] extractCornerPoints(float[] points) {
        return new float[]{points[0], points[1], points[4], points[5], points[8], points[9], points[12], points[13]};
    }

    public int getImageRotation() {
        return this.imageRotation;
    }

    /**
     * Rebuilds scale and translation so the rotated image is centred in the view. Rotation is
     * applied about the origin first, which moves the image into negative coordinates, so each
     * branch compensates for that. At 90 degrees the image covers x from -h*s to 0, and
     * translating by (viewWidth + h*s)/2 puts it between (viewWidth - h*s)/2 and (viewWidth +
     * h*s)/2.
     */
    public void fitToView() {
        if (this.sourceBitmap == null || this.imageWidth == 0 || this.imageHeight == 0 || getHeight() == 0 || getWidth() == 0 || this.cropPoints == null) {
            return;
        }
        // The existing values are read back so that only the scale and translation entries are
        // overwritten.
        float[] values = new float[9];
        this.transformMatrix.getValues(values);
        int rotation = this.imageRotation;
        // At 90 and 270 degrees the displayed width is the image height, so the extents are
        // swapped before fitting.
        float computeScale = computeScale((rotation == 0 || rotation == 180) ? this.imageWidth : this.imageHeight, (rotation == 0 || rotation == 180) ? this.imageHeight : this.imageWidth);
        float scaledWidth = this.imageWidth * computeScale;
        float scaledHeight = this.imageHeight * computeScale;
        values[0] = computeScale;
        values[4] = computeScale;
        int currentRotation = this.imageRotation;
        if (currentRotation == 0) {
            values[2] = (this.viewWidth - scaledWidth) / 2.0f;
            values[5] = (this.viewHeight - scaledHeight) / 2.0f;
        } else if (currentRotation == 90) {
            values[2] = (this.viewWidth + scaledHeight) / 2.0f;
            values[5] = (this.viewHeight - scaledWidth) / 2.0f;
        } else if (currentRotation == 180) {
            values[2] = (this.viewWidth + scaledWidth) / 2.0f;
            values[5] = (this.viewHeight + scaledHeight) / 2.0f;
        } else if (currentRotation == 270) {
            values[2] = (this.viewWidth - scaledHeight) / 2.0f;
            values[5] = (this.viewHeight + scaledWidth) / 2.0f;
        }
        this.transformMatrix.setValues(values);
        refreshView();
    }

    /**
     * Sets fitScale to the scale that fits the whole image into the full view, then fits the
     * rotated crop points into the view minus the margins. The ratio of the second result to
     * fitScale is clamped to the 0.5 to 3 range before being multiplied back, so margins or
     * out-of-image crop points shrink the result by at most half.
     */
    private float computeScale(float width, float height) {
        float[] rotatedCropPoints = this.cropPoints != null ? getRotatedCropPoints() : null;
        this.fitScale = computeFitScale(null, width, height, this.viewWidth, this.viewHeight);
        return this.fitScale * Math.max(SCALE_RANGE_MIN, Math.min(computeFitScale(rotatedCropPoints, width, height, this.viewWidth - ((this.marginLeft + this.marginRight) * this.density), this.viewHeight - ((this.marginTop + this.marginBottom) * this.density)) / this.fitScale, SCALE_RANGE_MAX));
    }

    /**
     * Measures half-extents around the image centre, starting at half the image size, so points
     * only enlarge them. The axis whose aspect ratio limits the fit is chosen. For a 2000 by 1000
     * image in a 1000 by 2000 area, 1000/500 = 2 exceeds 0.5, so width limits the fit and the
     * scale is 1000/2000 = 0.5.
     */
    private float computeFitScale(float[] points, float width, float height, float availableWidth, float availableHeight) {
        float halfWidth;
        float halfHeight;
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        if (points != null) {
            halfWidth = centerX;
            halfHeight = centerY;
            for (int i = 0; i < points.length / 2; i++) {
                int index = i * 2;
                halfWidth = Math.max(halfWidth, Math.abs(points[index] - centerX));
                halfHeight = Math.max(halfHeight, Math.abs(points[index + 1] - centerY));
            }
        } else {
            halfWidth = centerX;
            halfHeight = centerY;
        }
        return halfWidth / halfHeight > availableWidth / availableHeight ? availableWidth / (halfWidth * 2.0f) : availableHeight / (halfHeight * 2.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.sourceBitmap != null && this.overlayBitmap != null) {
            canvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, null);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Log.d("CropView", "onSizeChanged " + width + " " + height + " " + oldWidth + " " + oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;
        this.activePointerId = -1;
        clearActiveHandle();
        // Bitmap.createBitmap throws on a zero width or height, so this relies on the view having
        // a non-empty size here.
        this.overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        fitToView();
        refreshView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        boolean isPanZoomDisabled = this.magnifierCallback.isPanZoomDisabled();
        if (!isPanZoomDisabled) {
            this.scaleDetector.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        if (maskedAction != MotionEvent.ACTION_DOWN) {
            if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
                this.activePointerId = -1;
                clearActiveHandle();
            } else if (maskedAction == MotionEvent.ACTION_MOVE) {
                // Moves are handled only while a pointer is tracked from an earlier ACTION_DOWN.
                if (this.activePointerId != -1) {
                    handleDrag(motionEvent, isPanZoomDisabled);
                    return true;
                } else {
                    return false;
                }
            } else if (maskedAction != MotionEvent.ACTION_POINTER_DOWN) {
                if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
                    // If the tracked finger lifts, tracking switches to pointer 0 or 1, whichever
                    // did not lift, and the last position resets to avoid a pan jump.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (motionEvent.getPointerId(pointerIndex) == this.activePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.lastTouchX = motionEvent.getX(newPointerIndex);
                        this.lastTouchY = motionEvent.getY(newPointerIndex);
                        this.activePointerId = motionEvent.getPointerId(newPointerIndex);
                    }
                }
                return true;
            } else {
                clearActiveHandle();
                return true;
            }
        } else {
            // The pointer is tracked even when no handle is hit, so later moves pan the image.
            this.lastTouchX = motionEvent.getX();
            this.lastTouchY = motionEvent.getY();
            this.activePointerId = motionEvent.getPointerId(0);
            this.activeHandleIndex = findNearestHandle(this.lastTouchX, this.lastTouchY);
            if (CommonUtils.isTalkbackEnabled(this.context) && this.activeHandleIndex == -1) {
                this.activeHandleIndex = this.talkbackHandleIndex;
            }
            if (this.activeHandleIndex != -1) {
                // The offset is computed in view pixels. With a handle at (200,300) and a touch at
                // (210,305), the offset is (10,5), and a finger at (260,305) later puts the handle
                // at (250,300).
                this.mappedCropPoints = this.imageCropPoints.clone();
                getDisplayMatrix().mapPoints(this.mappedCropPoints);
                this.touchOffsetX = this.lastTouchX - this.mappedCropPoints[this.activeHandleIndex * 2];
                this.touchOffsetY = this.lastTouchY - this.mappedCropPoints[(this.activeHandleIndex * 2) + 1];
            } else {
                return true;
            }
        }
        refreshView();
        return true;
    }

    /**
     * Acts only when exactly one pointer is down; with more pointers, only the last position is
     * updated so a later pan starts without a jump.
     */
    private void handleDrag(MotionEvent motionEvent, boolean panZoomDisabled) {
        int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
        float x = motionEvent.getX(pointerIndex);
        float y = motionEvent.getY(pointerIndex);
        if (motionEvent.getPointerCount() == 1) {
            // The points are edited in view space, because the finger moves there, and are mapped
            // back to image coordinates only after validation.
            if (this.activeHandleIndex != -1) {
                this.mappedCropPoints = this.imageCropPoints.clone();
                Matrix displayMatrix = getDisplayMatrix();
                displayMatrix.mapPoints(this.mappedCropPoints);
                this.magnifierCallback.showCropMagnifier(true);
                float[] points = this.mappedCropPoints.clone();
                // The finger's distance from the handle's current view position; subtracting the
                // touch offset gives the actual handle shift.
                float dx = x - this.mappedCropPoints[this.activeHandleIndex * 2];
                float dy = y - this.mappedCropPoints[(this.activeHandleIndex * 2) + 1];
                Matrix inverse = new Matrix();
                displayMatrix.invert(inverse);
                int handle = this.activeHandleIndex;
                // Odd handles are edge midpoints: the edge is shifted and its ends re-clipped against the neighbouring edges.
                if (handle == 1) {
                    float startX = points[0];
                    float endX = points[4];
                    float startY = points[1];
                    float endY = points[5];
                    int rotation = this.imageRotation;
                    float[] startIntersection;
                    float[] endIntersection;
                    // At 90 and 270 degrees both ends of this edge shift along view y, and at 0
                    // and 180 degrees along view x. Each end is then replaced by the
                    // Line2DUtils.lineIntersection of its neighbouring edge, taken from its old
                    // position to the far corner, with the shifted edge. The other three handle
                    // branches below follow the same pattern for their own edges.
                    if (rotation != 0 && rotation != 180) {
                        points[1] = points[1] + (dy - this.touchOffsetY);
                        points[5] += dy - this.touchOffsetY;
                        inverse.mapPoints(new float[]{points[2], points[3] + dy - this.touchOffsetY});
                        float[] edge = {points[4], points[5], points[0], points[1]};
                        startIntersection = Line2DUtils.lineIntersection(points[0], startY, points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(points[4], endY, points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                    } else {
                        points[0] = points[0] + (dx - this.touchOffsetX);
                        points[4] += dx - this.touchOffsetX;
                        inverse.mapPoints(new float[]{points[2] + dx - this.touchOffsetX, points[3]});
                        float[] edge = {points[4], points[5], points[0], points[1]};
                        startIntersection = Line2DUtils.lineIntersection(startX, points[1], points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(endX, points[5], points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                    }
                    points[0] = startIntersection[0];
                    points[1] = startIntersection[1];
                    points[4] = endIntersection[0];
                    points[5] = endIntersection[1];
                } else if (handle == 3) {
                    float startY = points[5];
                    float endY = points[9];
                    float startX = points[4];
                    float endX = points[8];
                    int rotation = this.imageRotation;
                    float[] startIntersection;
                    float[] endIntersection;
                    if (rotation != 0 && rotation != 180) {
                        points[4] = points[4] + (dx - this.touchOffsetX);
                        points[8] += dx - this.touchOffsetX;
                        inverse.mapPoints(new float[]{points[6] + dx - this.touchOffsetX, points[7]});
                        float[] edge = {points[4], points[5], points[8], points[9]};
                        startIntersection = Line2DUtils.lineIntersection(startX, points[5], points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(endX, points[9], points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                    } else {
                        points[5] = points[5] + (dy - this.touchOffsetY);
                        points[9] += dy - this.touchOffsetY;
                        inverse.mapPoints(new float[]{points[6], points[7] + dy - this.touchOffsetY});
                        float[] edge = {points[4], points[5], points[8], points[9]};
                        startIntersection = Line2DUtils.lineIntersection(points[4], startY, points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(points[8], endY, points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                    }
                    points[4] = startIntersection[0];
                    points[5] = startIntersection[1];
                    points[8] = endIntersection[0];
                    points[9] = endIntersection[1];
                } else if (handle == 5) {
                    float startX = points[12];
                    float endX = points[8];
                    float startY = points[13];
                    float endY = points[9];
                    int rotation = this.imageRotation;
                    float[] startIntersection;
                    float[] endIntersection;
                    if (rotation != 0 && rotation != 180) {
                        points[13] = points[13] + (dy - this.touchOffsetY);
                        points[9] += dy - this.touchOffsetY;
                        inverse.mapPoints(new float[]{points[10], points[11] + dy - this.touchOffsetY});
                        float[] edge = {points[8], points[9], points[12], points[13]};
                        startIntersection = Line2DUtils.lineIntersection(points[12], startY, points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(points[8], endY, points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                    } else {
                        points[12] = points[12] + (dx - this.touchOffsetX);
                        points[8] += dx - this.touchOffsetX;
                        inverse.mapPoints(new float[]{points[10] + dx - this.touchOffsetX, points[11]});
                        float[] edge = {points[8], points[9], points[12], points[13]};
                        startIntersection = Line2DUtils.lineIntersection(startX, points[13], points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(endX, points[9], points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                    }
                    points[12] = startIntersection[0];
                    points[13] = startIntersection[1];
                    points[8] = endIntersection[0];
                    points[9] = endIntersection[1];
                } else if (handle != 7) {
                    points[handle * 2] = x - this.touchOffsetX;
                    points[(handle * 2) + 1] = y - this.touchOffsetY;
                } else {
                    float startY = points[1];
                    float endY = points[13];
                    float startX = points[0];
                    float endX = points[12];
                    int rotation = this.imageRotation;
                    float[] startIntersection;
                    float[] endIntersection;
                    if (rotation != 0 && rotation != 180) {
                        points[0] = points[0] + (dx - this.touchOffsetX);
                        points[12] += dx - this.touchOffsetX;
                        inverse.mapPoints(new float[]{points[14] + dx - this.touchOffsetX, points[15]});
                        float[] edge = {points[0], points[1], points[12], points[13]};
                        startIntersection = Line2DUtils.lineIntersection(startX, points[1], points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(endX, points[13], points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                    } else {
                        points[1] = points[1] + (dy - this.touchOffsetY);
                        points[13] += dy - this.touchOffsetY;
                        inverse.mapPoints(new float[]{points[14], points[15] + dy - this.touchOffsetY});
                        float[] edge = {points[0], points[1], points[12], points[13]};
                        startIntersection = Line2DUtils.lineIntersection(points[0], startY, points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                        endIntersection = Line2DUtils.lineIntersection(points[12], endY, points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                    }
                    points[0] = startIntersection[0];
                    points[1] = startIntersection[1];
                    points[12] = endIntersection[0];
                    points[13] = endIntersection[1];
                }
                // Midpoints are rebuilt from the four corners, so a dragged midpoint re-centres on
                // its edge.
                float[] expandWithMidpoints = expandWithMidpoints(extractCornerPoints(points));
                // A rejected move leaves the stored points untouched, and the next move event
                // retries from the last accepted shape.
                if (isHandleMoveValid(this.activeHandleIndex, expandWithMidpoints)) {
                    inverse.mapPoints(expandWithMidpoints);
                    this.imageCropPoints = expandWithMidpoints;
                    this.cropPoints = this.imageCropPoints.clone();
                }
            } else if (!panZoomDisabled) {
                // With no handle active, a one-finger move pans by the finger delta, and
                // refreshView then clamps the result.
                this.transformMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
            }
            refreshView();
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
    }

    /**
     * Checks the candidate in this order: view bounds (every point when pan and zoom are disabled,
     * otherwise only the moved handle), the moved handle inside the image enlarged twofold about
     * its centre, the corner spacing, the midpoint order for the rotation, and finally crossing
     * diagonals.
     */
    private boolean isHandleMoveValid(int handle, float[] points) {
        float handleX = points[handle * 2];
        float handleY = points[(handle * 2) + 1];
        if (this.magnifierCallback.isPanZoomDisabled()) {
            for (int index = 0; index < points.length; index += 2) {
                if (!isInsideBounds(points[index], points[index + 1])) {
                    return false;
                }
            }
        } else if (!isInsideBounds(handleX, handleY)) {
            return false;
        }
        // For a 400 by 300 image, the allowed rectangle runs from (-200,-150) to (600,450) in
        // image coordinates, which is half an image beyond each side.
        RectF bounds = new RectF(0.0f, 0.0f, this.imageWidth, this.imageHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(2.0f, 2.0f, this.imageWidth / 2.0f, this.imageHeight / 2.0f);
        matrix.mapRect(bounds);
        // Rotations are multiples of 90 degrees, so the mapped axis-aligned rectangle matches the
        // rotated image area exactly.
        getDisplayMatrix().mapRect(bounds);
        if (!bounds.contains(handleX, handleY)) {
            return false;
        }
        if (hasCloseCorners(points)) {
            return false;
        }
        // Any rotation other than the four listed fails this check.
        float margin = this.handleSize * 0.02f;
        int rotation = this.imageRotation;
        // The edge midpoints must stay in their expected order for the current rotation.
        boolean orientationValid = rotation == 0 ? points[7] > points[15] + margin && points[10] > points[2] + margin
                : rotation == 180 ? points[7] + margin < points[15] && points[10] + margin < points[2]
                : rotation == 90 ? points[6] + margin < points[14] && points[11] > points[3] + margin
                : rotation == 270 && points[6] > points[14] + margin && points[11] + margin < points[3];
        // The corner0-to-corner2 diagonal must intersect the corner1-to-corner3 diagonal, which
        // holds for a convex quadrilateral and rejects twisted or concave outlines.
        return Line2DUtils.intersectLineSegments(points[0], points[1], points[8], points[9], points[4], points[5], points[12], points[13]) && orientationValid;
    }

    /**
     * Index steps of 2 over 8 slots visit only the four corners, so all six corner pairs are
     * compared and midpoints are skipped.
     */
    private boolean hasCloseCorners(float[] points) {
        for (int i = 0; i < points.length / 2; i += 2) {
            for (int j = i + 2; j < points.length / 2; j += 2) {
                int first = i * 2;
                int second = j * 2;
                if (Line2DUtils.distanceBetweenPoints(points[first], points[first + 1], points[second], points[second + 1]) < getMinDistance()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps a point 18 pixels inside the right and bottom edges and 18 pixels above the bottom
     * inset. The left and top limits add (viewWidth - getWidth())/4 with integer division, which
     * is 0 when viewWidth equals getWidth(), as it does after onSizeChanged.
     */
    private boolean isInsideBounds(float x, float y) {
        return !(x >= getWidth() - 18) && !(x - 18.0f <= (this.viewWidth - getWidth()) / 4) && !(y >= getHeight() - 18)
                && !(y - 18.0f <= (this.viewHeight - getHeight()) / 4) && !(y + 18.0f > this.viewHeight - this.bottomInset);
    }

    /**
     * Maps all eight slots to view pixels and returns the closest one within 5% of handleSize;
     * with a handleSize of 1000 that is 50 pixels. Ties go to the lower slot because the
     * comparison is strict.
     */
    private int findNearestHandle(float x, float y) {
        float[] points = this.imageCropPoints;
        if (points == null) {
            return -1;
        }
        float[] mapped = points.clone();
        getDisplayMatrix().mapPoints(mapped);
        double nearestDistance = Double.MAX_VALUE;
        int nearest = -1;
        for (int i = 0; i < mapped.length / 2; i++) {
            int index = i * 2;
            double distance = Math.sqrt(Math.pow(x - mapped[index], 2.0d) + Math.pow(y - mapped[index + 1], 2.0d));
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        if (nearestDistance < this.handleSize * 0.05f) {
            return nearest;
        }
        return -1;
    }

    private void updateGuides() {
        if (this.photoProcessMode == PhotoProcessMode.PHOTO) {
            return;
        }
        // The factory may return null, and in that case the guides keep their previous values.
        com.microsoft.ai.LensProcessor lineDetector = com.microsoft.ai.ProductivityFactory.getInstance();
        if (lineDetector != null) {
            float[] horizontalLines = lineDetector.getLines(this.sourceBitmap, com.microsoft.ai.LensProcessor.LineOrientation.Horizontal);
            float[] verticalLines = lineDetector.getLines(this.sourceBitmap, com.microsoft.ai.LensProcessor.LineOrientation.Vertical);
            // Detected lines are rescaled from bitmap pixels to imageWidth by imageHeight, with no
            // rotation applied.
            this.horizontalGuides = CommonUtils.transformWithRotationAndScaling(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.imageWidth, this.imageHeight, 0, horizontalLines);
            this.verticalGuides = CommonUtils.transformWithRotationAndScaling(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.imageWidth, this.imageHeight, 0, verticalLines);
        }
    }

    /**
     * Also hides the magnifier, which is why every path that ends a drag calls this.
     */
    private void clearActiveHandle() {
        this.activeHandleIndex = -1;
        this.magnifierCallback.showCropMagnifier(false);
    }

    /**
     * Converts the translation to the top-left of the displayed image (at 90 degrees it marks the
     * right edge, at 180 the bottom-right, at 270 the bottom-left), clamps that corner and
     * converts back.
     */
    private void clampMatrix() {
        if (this.sourceBitmap != null) {
            float[] values = new float[9];
            this.transformMatrix.getValues(values);
            float scale = values[0];
            float scaledWidth = this.imageWidth * scale;
            float scaledHeight = this.imageHeight * scale;
            int rotation = this.imageRotation;
            // At 90 and 270 degrees the displayed width and height are swapped.
            if (rotation == 90 || rotation == 270) {
                scaledWidth = this.imageHeight * scale;
                scaledHeight = scale * this.imageWidth;
            }
            float translateX = values[2];
            float translateY = values[5];
            int currentRotation = this.imageRotation;
            float offsetX = currentRotation == 90 ? scaledWidth : currentRotation == 180 ? scaledWidth : 0.0f;
            float offsetY = (currentRotation == 180 || currentRotation == 270) ? scaledHeight : 0.0f;
            float clampedX = clampCoordinate(translateX - offsetX, scaledWidth, this.viewWidth);
            float clampedY = clampCoordinate(translateY - offsetY, scaledHeight, this.viewHeight);
            values[2] = clampedX + offsetX;
            values[5] = clampedY + offsetY;
            this.transformMatrix.setValues(values);
        }
    }

    /**
     * Limits the image's near edge to between viewSize/2 - size and viewSize/2, so the view's
     * centre line always stays over the image. With a view of 1000 and a size of 600, the left
     * edge is kept between -100 and 500.
     */
    private float clampCoordinate(float value, float size, float viewSize) {
        float doubleSize = 2.0f * size;
        float minValue = (viewSize - doubleSize) / 2.0f;
        return Math.min(size + minValue, Math.max(value, minValue));
    }

    private void onBoundsUpdated() {
    }

    /**
     * Does nothing until the view has a size, crop points exist and the buffer exists.
     */
    private void drawOverlay() {
        if (getWidth() <= 0 || getHeight() <= 0 || this.cropPoints == null || this.overlayBitmap == null) {
            return;
        }
        float[] points = this.cropPoints.clone();
        Matrix displayMatrix = getDisplayMatrix();
        displayMatrix.mapPoints(points);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        // Midpoints lie on their edges, so the path through all eight points traces the crop
        // quadrilateral.
        for (int i = 1; i < points.length / 2; i++) {
            int index = i * 2;
            path.lineTo(points[index], points[index + 1]);
        }
        path.close();
        Path cropPath = new Path(path);
        float width = getWidth();
        float height = getHeight();
        // Adding the whole-view rectangle with the EVEN_ODD fill rule fills only the area outside
        // the crop.
        path.moveTo(0.0f, 0.0f);
        path.lineTo(0.0f, height);
        path.lineTo(width, height);
        path.lineTo(width, 0.0f);
        path.close();
        path.setFillType(Path.FillType.EVEN_ODD);
        this.overlayBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas();
        canvas.setBitmap(this.overlayBitmap);
        canvas.save();
        canvas.setMatrix(displayMatrix);
        // The source bitmap may be smaller than the image coordinate space. If the bitmap is 1000
        // pixels wide and imageWidth is 4000, it is drawn at a scale of 4 so its pixels line up
        // with the crop points.
        float bitmapScale = (float) this.imageWidth / this.sourceBitmap.getWidth();
        canvas.scale(bitmapScale, bitmapScale);
        canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
        canvas.restore();
        // A disabled view shows only the image, without mask, border or handles.
        if (!isEnabled()) {
            return;
        }
        canvas.drawPath(path, this.maskPaint);
        canvas.drawPath(cropPath, this.cropBorderPaint);
        this.magnifierCallback.setBitmapToMagnifier(this.overlayBitmap);
        // Inactive handles use a fixed radius of 9 density-independent pixels, and the active
        // corner uses the dimension resource.
        float handleRadius = this.density * 9.0f;
        float dimension = getResources().getDimension(R.dimen.lenssdk_crop_active_handler_circle_radius);
        int activeIndex = this.activeHandleIndex;
        if (CommonUtils.isTalkbackEnabled(this.context)) {
            // Reorder the points so that accessibility handles start from the visual top-left after rotation.
            int shift = this.imageRotation == 90 ? 4 : this.imageRotation == 180 ? 8 : this.imageRotation == 270 ? 12 : 0;
            float[] reordered = new float[16];
            int source = shift;
            int target = 0;
            while (source < points.length) {
                reordered[target] = points[source];
                source++;
                target++;
            }
            for (int i = 0; i < shift; i++) {
                reordered[target] = points[i];
                target++;
            }
            for (int i = 0; i < points.length; i++) {
                points[i] = reordered[i];
            }
            if (activeIndex != -1) {
                activeIndex = (activeIndex - shift / 2 + 8) % 8;
            }
        }
        updateMagnifier();
        // Every handle gets the half-white fill and shadowed outline except the active corner,
        // which is drawn larger in the handle colour. The magnifier follows whichever handle is
        // active, corner or midpoint.
        for (int i = 0; i < points.length / 2; i++) {
            if (activeIndex != i) {
                canvas.drawCircle(points[i * 2], points[(i * 2) + 1], handleRadius, this.overlayPaint);
                canvas.drawCircle(points[i * 2], points[(i * 2) + 1], handleRadius, this.handleStrokePaint);
            } else if (activeIndex != -1) {
                this.magnifierCallback.moveCropMagnifierForCornerPoint(points[activeIndex * 2], points[(activeIndex * 2) + 1]);
                if (activeIndex == 7 || activeIndex == 3 || activeIndex == 1 || activeIndex == 5) {
                    canvas.drawCircle(points[i * 2], points[(i * 2) + 1], handleRadius, this.overlayPaint);
                    canvas.drawCircle(points[i * 2], points[(i * 2) + 1], handleRadius, this.handleStrokePaint);
                } else {
                    canvas.drawCircle(points[i * 2], points[(i * 2) + 1], dimension, this.activeHandlePaint);
                    canvas.drawCircle(points[i * 2], points[(i * 2) + 1], dimension, this.handleFillPaint);
                }
            }
            // With TalkBack on, one accessibility handle is added to the host for each point on
            // every redraw.
            if (CommonUtils.isTalkbackEnabled(this.context)) {
                this.magnifierCallback.setonCropHandleMovedListener(new CropHandleMovedListener() {
                });
                this.magnifierCallback.addCropHandlerView(points[i * 2], points[(i * 2) + 1], i);
            }
        }
    }

    /**
     * The clamp must run first so the overlay is drawn with the final matrix, and invalidate makes
     * onDraw show the new buffer.
     */
    private void refreshView() {
        clampMatrix();
        onBoundsUpdated();
        drawOverlay();
        invalidate();
    }

    /**
     * Builds a 2x zoom matrix that places the active handle at the centre of the magnifier. With a
     * handle at (100,200) and a diameter of 120, the offset is (140,340), and the handle maps to
     * (60,60).
     */
    private void updateMagnifier() {
        if (this.activeHandleIndex != -1) {
            float[] points = this.cropPoints.clone();
            getDisplayMatrix().mapPoints(points);
            float radius = getContext().getResources().getDimension(R.dimen.lenssdk_crop_magnifier_diameter) / 2.0f;
            float offsetX = (points[this.activeHandleIndex * 2] * 2.0f) - radius;
            float offsetY = (points[(this.activeHandleIndex * 2) + 1] * 2.0f) - radius;
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postScale(2.0f, 2.0f);
            matrix.postTranslate(-offsetX, -offsetY);
            this.magnifierCallback.setMatrixToMagnifier(matrix);
        }
    }

    /**
     * Zoom listener that reads the scale from transformMatrix and reports zoom to the magnifier
     * callback.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float[] matrixValues;

        private ScaleListener() {
            this.matrixValues = new float[9];
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            Log.d("CropView", "onScaleBegin");
            if (CropDrawView.this.magnifierCallback != null) {
                CropDrawView.this.magnifierCallback.zoomingStart();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // A step that would push the scale-to-fitScale ratio outside 0.5 to 3 is rejected
            // whole rather than clamped. With fitScale 0.5, a current scale of 1.4 and a factor of
            // 1.1, the ratio 1.54/0.5 = 3.08 is refused.
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float currentScale = (getCurrentScale() * scaleFactor) / CropDrawView.this.fitScale;
            if (CropDrawView.SCALE_RANGE_MIN <= currentScale && currentScale <= CropDrawView.SCALE_RANGE_MAX) {
                CropDrawView.this.transformMatrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                CropDrawView.this.refreshView();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Reports zoom as a percentage of the fit scale; a scale of 0.75 with fitScale 0.5
            // reports 150.
            float currentScale = getCurrentScale() / CropDrawView.this.fitScale;
            if (CropDrawView.this.magnifierCallback != null) {
                CropDrawView.this.magnifierCallback.zoomingEndWithValue((int) (currentScale * 100.0f));
            }
        }

        /**
         * values[0] is the pure scale because transformMatrix holds no rotation.
         */
        private float getCurrentScale() {
            CropDrawView.this.transformMatrix.getValues(this.matrixValues);
            return this.matrixValues[0];
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshView();
    }

    /**
     * Returns a new matrix that rotates about the origin first and then applies transformMatrix,
     * because setConcat(a, b) maps points through b before a.
     */
    private Matrix getDisplayMatrix() {
        Matrix rotation = new Matrix();
        rotation.postRotate(this.imageRotation);
        Matrix matrix = new Matrix();
        matrix.setConcat(this.transformMatrix, rotation);
        return matrix;
    }
}
