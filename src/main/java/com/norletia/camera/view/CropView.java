/*
 * Hosts an image crop editor: setCropData builds a CropDrawView for a bitmap and starting quad and
 * places it beneath a circular magnifier, and the draw view calls back through the magnifier
 * interface to show, move and fill that magnifier while a corner is dragged. cropDone packs the
 * bitmap, current rotated quad, rotation and process mode into a PhotoProcessTask, whose success
 * or failure is passed on to the listener given to cropDone. setCropData must run before any
 * method that reaches the draw view, and setScreenLandscapeWidth must run before it for the handle
 * size to apply.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norletia.camera.R;
import com.norletia.camera.listener.OnCropViewListener;
import com.norletia.camera.listener.PhotoProcessTaskCallBack;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.photoprocess.PhotoProcessTask;
import com.norletia.camera.photoprocess.ProcessParam;
import com.norletia.camera.photoprocess.ProcessResult;
import com.norletia.camera.utils.CommonUtils;
import com.norletia.camera.utils.CustomThemeAttributes;

public class CropView extends FrameLayout implements PhotoProcessTaskCallBack, CropDrawView.CropMagnifierCallback {
    /**
     * Inflated from the layout and kept for the view's whole life, unlike cropDrawView, which is
     * rebuilt on each setCropData.
     */
    private CircleImageView magnifier;
    private CropDrawView cropDrawView;
    /**
     * The quad passed to setCropData; reset returns to it, and setCorners does not replace it.
     */
    private CroppingQuad cropQuad;
    private Bitmap bitmap;
    //裁剪放大镜
    private boolean cropMagnifierEnabled = false;
    private OnCropViewListener listener;
    //默认白板模式
    private PhotoProcessMode photoProcessMode = PhotoProcessMode.WHITEBOARD;
    /**
     * Read only inside setCropData, so a later change reaches the handles only after the next
     * setCropData call.
     */
    private int screenLandscapeWidth;
    public CropView(@NonNull Context context) {
        this(context, null);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The magnifier starts INVISIBLE, which keeps its layout slot, and is shown only through
     * showCropMagnifier.
     */
    private void initViews() {
        inflate(this.getContext(), R.layout.view_crop_layout, this);
        final CustomThemeAttributes themeAttr = new CustomThemeAttributes(getContext());
        magnifier = (CircleImageView) findViewById(R.id.crop_magnifier);
        magnifier.setup();
        magnifier.setBorderWidth((int) getResources().getDimension(R.dimen.lenssdk_crop_magnifier_boundary));
        magnifier.setBorderColor(CommonUtils.setAplhaToColor(Color.WHITE, 25.0f));
        magnifier.setCircleBackgroundColor(themeAttr.getBackgroundColor());
        magnifier.setVisibility(INVISIBLE);
    }

    @Override
    public void addCropHandlerView(float x, float y, int id) {

    }

    /**
     * Removes the draw view from the layout but keeps the reference, so later calls still reach
     * the detached view.
     */
    public void cleanView() {
        if (cropDrawView != null) {
            this.removeView(cropDrawView);
        }
    }

    /**
     * The listener is stored before the task starts, because onProcessSuccess and onProcessFail
     * read it when the task reports back. isAutoCrop is always true here.
     */
    public void cropDone(OnCropViewListener listener) {
        this.listener = listener;
        CroppingQuad croppingQuad = getCropQuad();
        PhotoProcessTask task = new PhotoProcessTask(this);
        ProcessParam processParam = new ProcessParam();
        processParam.photoProcessMode = this.photoProcessMode;
        processParam.bitmap = this.bitmap;
        processParam.rotation = cropDrawView.getImageRotation();
        processParam.croppingQuad = croppingQuad;
        processParam.isAutoCrop = true;
        task.execute(processParam);
    }

    public int getBitmapRotation() {
        return cropDrawView.getImageRotation();
    }

    /**
     * Builds a new quad on each call from the draw view's points after rotation, so callers get a
     * snapshot rather than the live points.
     */
    public CroppingQuad getCropQuad() {
        return new CroppingQuad(cropDrawView.getRotatedCropPoints());
    }

    public boolean isCropMagnifierEnabled() {
        return this.cropMagnifierEnabled;
    }

    @Override
    public boolean isPanZoomDisabled() {
        return false;
    }

    @Override
    public void moveCropMagnifierForCornerPoint(float x, float y) {
        if (isCropMagnifierEnabled()) {
            float radius = getResources().getDimension(R.dimen.lenssdk_crop_magnifier_diameter) / 2.0f
                    + getResources().getDimension(R.dimen.lenssdk_crop_magnifier_boundary);
            float offset = getResources().getDimension(R.dimen.lenssdk_crop_magnifier_offset_from_closest_edge_initial) + radius;
            x -= radius;
            y -= offset;
            y -= radius;
            // the magnifier would leave the top edge: move it sideways instead
            if (y < 0.0f) {
                // When the corner is close enough to the top that y + offset is still positive,
                // the sideways shift shrinks to -y. Example: a touch at y 100 gives y -28, so the
                // shift is 28 instead of 74.
                if (y + offset > 0.0f) {
                    offset = -y;
                }
                float shifted = x - offset;
                if (shifted > 0.0f) {
                    x = shifted;
                } else {
                    shifted = x + offset;
                    if (shifted < cropDrawView.getWidth()) {
                        x = shifted;
                    } else {
                        // Neither shift fits, so the magnifier snaps to whichever side x overflows
                        // by more: against the right edge when the left overflow is at least as
                        // large, else against the left edge.
                        float diameter = radius * 2.0f;
                        x = Math.abs(x) >= Math.abs((x + diameter) - cropDrawView.getWidth()) ? cropDrawView.getWidth() - diameter : 0.0f;
                    }
                }
                y = 0.0f;
            }
            // Final clamp so the whole diameter lies within the draw view's width, also applied
            // when y was never negative.
            if (x < 0.0f) {
                x = 0.0f;
            } else {
                float diameter = radius * 2.0f;
                if (diameter + x > cropDrawView.getWidth()) {
                    x = cropDrawView.getWidth() - diameter;
                }
            }
            magnifier.setX(x);
            magnifier.setY(y);
        }
    }

    @Override
    public void onProcessFail() {
        if (null != listener) {
            listener.onCropFail();
        }
    }

    @Override
    public void onProcessSuccess(ProcessResult result) {
        if (null != listener) {
            listener.onCropResult(result);
        }
    }

    /**
     * Restores the quad from setCropData and sets rotation back to 0; the bitmap's own size is
     * passed so the points keep their scale.
     */
    public void reset() {
        cropDrawView.setCropPoints(cropQuad.toFloatArray(), bitmap.getWidth(), bitmap.getHeight());
        this.setBitmapRotate(0);
    }

    public void setBitmapRotate(int rotate) {
        cropDrawView.setImageRotation(rotate);
    }

    @Override
    public void setBitmapToMagnifier(Bitmap bitmap) {
        magnifier.setImageBitmap(bitmap);
    }

    /**
     * Changes only the displayed corners; cropQuad keeps the earlier quad, so a later reset undoes
     * this.
     */
    public void setCorners(CroppingQuad cropQuad) {
        cropDrawView.setCropPoints(cropQuad.toFloatArray(), bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Each call discards the old draw view and builds a fresh one. The callback and bitmap are set
     * before the crop points, and the view is added at index 0 so the magnifier, added earlier by
     * inflation, draws on top of it.
     */
    public void setCropData(Bitmap bitmap, CroppingQuad croppingQuad) {
        if (cropDrawView != null) {
            this.removeView(cropDrawView);
        }
        this.cropDrawView = new CropDrawView(getContext());
        this.cropDrawView.setCropCallback(this);
        this.bitmap = bitmap;
        this.cropQuad = croppingQuad;
        this.cropDrawView.setHandleSize(screenLandscapeWidth);
        this.cropDrawView.setBitmap(bitmap);
        this.cropDrawView.setCropPoints(croppingQuad.toFloatArray(), bitmap.getWidth(), bitmap.getHeight());
        this.cropDrawView.setPhotoProcessMode(PhotoProcessMode.WHITEBOARD);
        this.addView(cropDrawView, 0);
    }

    public void setCropMagnifierEnabled(boolean enabled) {
        this.cropMagnifierEnabled = enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards the flag so the draw view also accepts or ignores touches; cropDrawView must
        // already exist.
        cropDrawView.setEnabled(enabled);
    }

    @Override
    public void setMatrixToMagnifier(Matrix matrix) {
        magnifier.setImageMatrix(matrix);
    }

    @Override
    public void setonCropHandleMovedListener(CropDrawView.CropHandleMovedListener listener) {

    }

    public void setPhotoProcessMode(PhotoProcessMode mode) {
        this.photoProcessMode = mode;
    }

    public void setScreenLandscapeWidth(int screenLandscapeWidth) {
        this.screenLandscapeWidth = screenLandscapeWidth;
    }

    /**
     * Keeps hidden when disabled by the enabled flag even if the draw view asks to show it.
     */
    @Override
    public void showCropMagnifier(boolean show) {
        if (isCropMagnifierEnabled()) {
            magnifier.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void zoomingEndWithValue(int zoomValue) {

    }

    @Override
    public void zoomingStart() {

    }


}
