/*
 * Turns pinch gestures into legacy Camera zoom. The accumulated scale is clamped to [1, 2] and
 * mapped linearly onto 0 to getMaxZoom(), then applied through Camera.Parameters. Errors while
 * reading or writing the parameters are swallowed, and that gesture step then simply has no
 * effect.
 */
package com.norletia.camera;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

import com.norletia.camera.utils.ALog;

public class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private static final String TAG = "CameraZoomOnScaleListen";
    //最新设置缩放级别
    private float zoomScale = 1;
    private boolean zoomChanged;
    private boolean scaling;
    private int zoomRatio = -1;
    private Camera camera;

    public ZoomGestureListener(Camera camera) {
        super();
        this.camera = camera;
    }

    private Camera.Parameters getSafeParameters(Camera camera) {

        if (camera == null) return null;
        Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (RuntimeException re) {
            return null;
        }
        return params;
    }

    /**
     * Clamps the accumulated scale, so pinching beyond 2x or below 1x stops at the bound.
     */
    private void setZoomScale(float scale) {

        if (scale > 2.0f) {
            zoomScale = 2.0f;
        } else if (scale < 1.0f) {
            zoomScale = 1.0f;
        } else {
            zoomScale = scale;
        }
    }

    private void applyParameters(Camera camera, Camera.Parameters mCameraParams) {
        if (camera != null) {
            try {
                camera.setParameters(mCameraParams);
            } catch (RuntimeException exception) {
                // ignored
            }
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Factors within 2% of 1 are ignored and not accumulated, which filters out finger jitter.
        if (Math.abs(scaleFactor - 1f) < 0.02f) {
            return false;
        }

        setZoomScale(zoomScale * detector.getScaleFactor());
        Camera camera = this.camera;
        if (camera == null) {
            return false;
        }
        ALog.d(TAG, "Calling Camera.getParameters() from onScale()");
        Camera.Parameters params = this.getSafeParameters(camera);
        if (params == null || !params.isZoomSupported()) {
            return false;
        }
        // cameraScale =  缩放级别[0,paras.getMaxZoom]/最大级别，所以设置缩放级别 = [1,2],
        // 则最终放大倍数 = zoom/ paras.getMaxZoom()
        int zoom = (int) (params.getMaxZoom() * (zoomScale - 1) / (2 - 1));
        ALog.d(TAG, "onScale: setZoom to " + zoom);
        params.setZoom(zoom);
        // The zoom ratios list gives magnification times 100, so 150 means 1.5x.
        zoomRatio = params.getZoomRatios().get(zoom);
        ALog.d(TAG, "Calling Camera.setParameters() from onScale()");
        applyParameters(camera, params);
        return true;
    }

    /**
     * Returning true lets the detector go on delivering onScale calls for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        zoomChanged = false;
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        if (zoomRatio != -1) {
            final String zoomMsg = String.valueOf(zoomRatio);
        }
        scaling = false;
    }

}
