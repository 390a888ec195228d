/*
 * Hosts a live camera preview for document capture, with edge detection and an optional corner
 * overlay drawn on top. Preview frames go to the PreviewFrameProcessor, and handleResult receives
 * each detected quad. It maps the quad to view pixels, passes it to setCorners for drawing and
 * returns the frame buffer to the camera session. A capture sends the last detected quad, or a
 * rectangle chosen by the caller, to the session. onPictureTaken then runs a PhotoProcessTask,
 * whose success or failure reaches the ABCCameraListener. The detector and the Camera1Controller
 * share one CaptureConfig, which supplies rotation and zoom to both.
 */
package com.norletia.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norletia.camera.camera.Camera1Controller;
import com.norletia.camera.camera.CameraControl;
import com.norletia.camera.camera.TakePictureModel;
import com.norletia.camera.listener.ABCCameraListener;
import com.norletia.camera.listener.PhotoProcessTaskCallBack;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.photoprocess.PhotoProcessTask;
import com.norletia.camera.photoprocess.ProcessParam;
import com.norletia.camera.photoprocess.ProcessResult;
import com.norletia.camera.plugin.IBracketsDrawer;
import com.norletia.camera.plugin.IFrameOverlay;
import com.norletia.camera.preview.CameraCallback;
import com.norletia.camera.preview.CameraSurfaceProvider;
import com.norletia.camera.preview.CaptureConfig;
import com.norletia.camera.preview.PreviewFrameProcessor;
import com.norletia.camera.utils.ALog;
import com.norletia.camera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相机控件
 */

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ABCCameraView extends FrameLayout implements PreviewFrameProcessor.ProcessListener, CameraSurfaceProvider,
        CameraCallback, PhotoProcessTaskCallBack {
    /**
     * 自动旋转控制器
     */
    private CaptureConfig orientationSensor = new CaptureConfig(this);

    /**
     * Recreated by startCameraPreview and switchCamera and always inserted at child index 0, so
     * overlay and brackets views added later draw above the preview.
     */
    private TextureView previewTexture;
    private CameraControl cameraSession;
    private PreviewFrameProcessor edgeDetector;
    private IFrameOverlay frameOverlay;
    /**
     * Last quad actually drawn on the overlay, in view pixels; setCorners compares against it, and
     * it is reset to null when live edge stops or PHOTO mode is chosen, so the next quad is drawn
     * fresh.
     */
    private CroppingQuad lastCorners = null;
    /**
     * Both history lists are emptied on every startLiveEdge call.
     */
    private List<Double> edgeHistoryX = new ArrayList<>(5000);
    private List<Double> edgeHistoryY = new ArrayList<>(5000);
    private ABCCameraListener cameraListener;

    private boolean autoCrop = false;

    /**
     * 触摸聚焦框 在该 View 中显示
     */
    public boolean mTouchToFocusFlag = false;
    /**
     * Converts mBracketsSize from dp to pixels in setFocus.
     */
    private double displayDensity;
    /**
     * Set by stopLiveEdge and cleared by startLiveEdge; onSurfaceChanged restarts live edge only
     * while this is false.
     */
    private boolean edgeStopped = false;
    /**
     * Set by setFocus once a focus center has been handed to the focus processor; cleared by
     * updateFocusState.
     */
    private boolean focusPending;
    private int lastOrientation;
    /**
     * Holds orientationSensor.zoom as read at the moment setFocus ran; updateFocusState compares
     * the current zoom against it.
     */
    private int focusOrientation;
    /**
     * Latest detection result, used by takePicture(); it stays null until the first frame result
     * arrives.
     */
    private LiveEdgeQuad lastLiveEdgeQuad;
    /**
     * 触摸聚焦框 在该 View 中
     */
    private IBracketsDrawer bracketsDrawer;
    /**
     * 触摸聚焦框 的尺寸 dp
     */
    public double mBracketsSize = 50;

    /**
     * Kept so that setPhotoProcessMode can re-apply the flash setting when switching to a
     * non-PHOTO mode.
     */
    private String flashMode = "off";

    public ABCCameraView(@NonNull Context context) {
        this(context, null);
    }

    public ABCCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ABCCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chain ends here, so the camera session is created and initialized as
        // soon as the view exists, before any preview surface is attached.
        initCamera();
    }

    /**
     * The detector and the session are both built around the same orientationSensor, and this view
     * is the callback for both: frame results arrive in handleResult, and camera events arrive in
     * the CameraCallback methods.
     */
    private void initCamera() {
        displayDensity = getResources().getDisplayMetrics().density;

        // 角点检测器
        edgeDetector = new PreviewFrameProcessor(
                orientationSensor, this);

        cameraSession = new Camera1Controller(getContext(),
                orientationSensor, edgeDetector, this);
        cameraSession.initializeCamera();
    }


    /**
     * With resetState true, only focusPending is cleared. Otherwise, when a pending focus exists,
     * it is cleared if the JPEG rotation differs from the value seen on the previous call. It is
     * also cleared if the current zoom lies strictly between the two bounds derived from
     * focusOrientation, or outside them when the bounds wrap. A value of -1 on either side skips
     * the zoom test. For a non-negative focusOrientation both bounds come out equal; for example,
     * 370 gives 10 and 10.
     */
    private void updateFocusState(boolean resetState) {
        com.microsoft.ai.LensProcessor focusAssist = com.microsoft.ai.ProductivityFactory.getInstance();
        if (focusAssist != null) {
            if (resetState) {
                focusPending = false;
            } else {
                if (focusPending) {
                    if (orientationSensor.getJpegRotation() != lastOrientation) {
                        focusPending = false;
                    } else {
                        int currentZoom = orientationSensor.zoom;
                        int currentDegree = focusOrientation;
                        if (currentDegree != -1 && currentZoom != -1) {
                            int minV = currentDegree % 360;
                            int maxV = (currentDegree + 360) % 360;
                            if (minV > maxV) {
                                if (currentZoom > minV || currentZoom < maxV) {
                                    focusPending = false;
                                }
                            } else if (currentZoom < maxV && currentZoom > minV) {
                                focusPending = false;
                            }
                        }
                    }
                }
                // Recorded on every non-reset call, so the next call detects a rotation change
                // relative to this one.
                lastOrientation = orientationSensor.getJpegRotation();
            }
        }
    }

    /**
     * Without a brackets drawer, focus start and end events are dropped and nothing is drawn.
     */
    @Override
    public void beginFocusRect(Rect focusTouchRect) {
        if (bracketsDrawer != null) {
            bracketsDrawer.beginFocusRect(focusTouchRect);
        }
    }

    public TextureView createPreviewImpl() {
        return new TextureView(getContext());
    }


    @Override
    public void endFocusSuccess(Rect focusTouchRect) {
        if (bracketsDrawer != null) {
            bracketsDrawer.endFocusSuccess(focusTouchRect);
        }
    }

    @Override
    public CameraControl getCameraSurface() {
        return cameraSession;
    }

    @Override
    public PhotoProcessMode getModel() {
        return cameraSession.getPhotoProcessMode();
    }


    /**
     * The detected quad is in frame coordinates (task.width by task.height, at task.rotation). It
     * is transformed to this view's size before drawing, while lastLiveEdgeQuad keeps the object
     * as received for a later capture. A null quad passes null corners, which lets the overlay
     * clear.
     */
    @Override
    public void handleResult(PreviewFrameProcessor.FrameResult frameResult) {
        LiveEdgeQuad liveEdgeQuad = frameResult.quad;
        PreviewFrameProcessor.FrameTask task = frameResult.task;
        lastLiveEdgeQuad = liveEdgeQuad;
        if (frameOverlay != null) {
            CroppingQuad croppingQuad = null;
            if (liveEdgeQuad.quad != null) {
                croppingQuad = liveEdgeQuad.quad.clone();
                croppingQuad.transform(task.width, task.height, getWidth(), getHeight(), task.rotation);
            }
            setCorners(croppingQuad == null ? null : croppingQuad.toFloatArray(), liveEdgeQuad.isSimilarToLastQuad);
        }

        if (cameraSession != null) {
            // Runs whether or not an overlay exists, so each processed frame's data buffer is
            // handed back to the session for reuse.
            cameraSession.addCallbackBuffer(task.data);
        }
    }

    @Override
    public void onCameraInitializationFailure(String message) {
        if (cameraListener != null) {
            cameraListener.openCameraFail(message);
        }
        ALog.dTag("zc", "onCameraInitializationFailure: ");
    }

    /**
     * Null data returns before any callback, so the listener then hears neither success nor
     * failure. Without a detected quad, a quad covering the whole raw picture is built and rotated
     * by the capture rotation. Processing is asynchronous, and its outcome arrives in
     * onProcessSuccess or onProcessFail.
     */
    @Override
    public void onPictureTaken(byte[] data, int rotation, PhotoProcessMode photoProcessMode,
                               LiveEdgeQuad liveEdgeQuad) {
        if (data == null) {
            return;
        }
        ProcessParam processParam = new ProcessParam();
        processParam.photoProcessMode = photoProcessMode;
        processParam.data = data;
        int[] rawPictureSize = cameraSession.getPictureSize();
        if (liveEdgeQuad == null) {
            CroppingQuad croppingQuad = new CroppingQuad(rawPictureSize[0], rawPictureSize[1]);
            croppingQuad.rotate(rawPictureSize[0], rawPictureSize[1], rotation);
            liveEdgeQuad = new LiveEdgeQuad(croppingQuad, false);
        }
        processParam.baseQuad = liveEdgeQuad.quad;
        processParam.rotation = rotation;
        processParam.isAutoCrop = autoCrop;
        new PhotoProcessTask(this).execute(processParam);
    }

    public void onPreviewSizeChange(int width, int height) {
        // Requires layout params to be present already, as they are once the view sits in a
        // parent; the view is then resized to exactly the preview size.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        if (cameraListener != null) {
            cameraListener.onPreviewSizeChange(width, height);
        }
    }

    @Override
    public void onProcessFail() {
        if (cameraListener != null) {
            cameraListener.onTakeFail();
        }
    }

    @Override
    public void onProcessSuccess(ProcessResult processResult) {
        if (cameraListener != null) {
            cameraListener.onTakeSuccess(processResult.orgPath, processResult.cropBitmap, processResult.croppingQuad);
        }
    }

    @Override
    public void onStartPreviewSuccess() {
        if (cameraListener != null) {
            cameraListener.onStartPreviewSuccess();
        }
    }

    /**
     * Restarting live edge reconfigures the preview buffers after a surface change; a live edge
     * stopped on purpose stays stopped.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        if (!edgeStopped) {
            stopLiveEdge();
            startLiveEdge();
        }
    }

    /**
     * Pinch events drive the session's zoom detector, and every event is also forwarded to the
     * listener. Returning true keeps the rest of each gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cameraSession != null && cameraSession.getScaleGestureDetector() != null) {
            cameraSession.getScaleGestureDetector().onTouchEvent(event);
        }
        if (cameraListener != null) {
            cameraListener.onCameraViewTouchEvent(event);
        }
        return true;
    }


    /**
     * edgeDetector is assigned in the constructor, so this block runs once construction has
     * finished; the camera is closed before the detector is released.
     */
    public void release() {
        if (edgeDetector != null) {
            cameraSession.closeCamera();
            edgeDetector.release();
        }
    }

    public void setAutoCrop(boolean autoCrop) {
        this.autoCrop = autoCrop;
    }

    /**
     * The previous drawer's view is removed before the new one is added. The argument must not be
     * null, because its view is added right away.
     */
    public void setBracketsDrawer(IBracketsDrawer bracketsDrawer) {
        if (this.bracketsDrawer != null) {
            removeView(this.bracketsDrawer.getView());
        }
        this.bracketsDrawer = bracketsDrawer;
        addView(this.bracketsDrawer.getView());
    }

    public void setCameraListener(ABCCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * When both the new and the previous corners exist, similarity is recomputed with a 15 dp
     * tolerance, and a similar quad returns early, so small jitter is not redrawn. lastCorners
     * changes only when the overlay accepts the update, and null corners clear it.
     */
    public void setCorners(float[] corners, boolean isSimilarToLastQuad) {
        if (frameOverlay == null) {
            return;
        }
        if (corners != null && lastCorners != null) {
            isSimilarToLastQuad = CroppingQuad.isTwoQuadSimilar(new CroppingQuad(corners), lastCorners,
                    CommonUtils.dpToPx(getContext(), 15));
            if (isSimilarToLastQuad) {
                return;
            }
        }
        if (frameOverlay.updateAnimationState(corners != null, isSimilarToLastQuad)) {
            frameOverlay.updatePath(corners);
            lastCorners = corners == null ? null : new CroppingQuad(corners);
        }
    }

    public void setFlashMode(String flash) {
        this.flashMode = flash;
        if (cameraSession != null) {
            cameraSession.setFlashMode(flash);
        }
    }

    /**
     * Does nothing until the session reports it is ready for capture. The touch point is rotated
     * by the negative display rotation and scaled from view size to preview size, then passed
     * through transformPoint with rotation 0. The result is the focus center. The bracket size is
     * converted to pixels: 50 dp at density 2.625 gives round(131.25) = 131.
     */
    public void setFocus(int x, int y) {
        if (cameraSession.isReadyForCapture()) {
            com.microsoft.ai.LensProcessor focusAssist = com.microsoft.ai.ProductivityFactory.getInstance();
            if (focusAssist != null) {
                int[] previewSize = cameraSession.getPreviewSize();
                float captureResultWidth = previewSize[0];
                float captureResultHeight = previewSize[1];
                float[] points = new float[2];
                points[0] = x;
                points[1] = y;
                points = CommonUtils.transformWithRotationAndScaling(getWidth(), getHeight(), captureResultWidth, captureResultHeight,
                        -orientationSensor.getDisplayRotation(), points);
                points = CommonUtils.transformPoint(captureResultWidth, captureResultHeight, 0, points[0], points[1]);
                focusAssist.setCenter(points[0], points[1], captureResultWidth, captureResultHeight);
                focusPending = true;
                focusOrientation = orientationSensor.zoom;
            }
            cameraSession.startTouchFocus(x, y, new Rect(0, 0, getWidth(), getHeight()), (int) Math.round(mBracketsSize * displayDensity));

        }
    }

    /**
     * Replaces any earlier overlay view; the new overlay must not be null.
     */
    public void setFrameOverlay(IFrameOverlay frameOverlay) {
        if (this.frameOverlay != null) {
            removeView(this.frameOverlay.getView());
        }
        this.frameOverlay = frameOverlay;
        addView(this.frameOverlay.getView());
    }


    public void setIsTakeBeforeFocus(boolean isTakeBeforePreFocus) {
        cameraSession.setAutoFocusOnCapture(isTakeBeforePreFocus);
    }

    /**
     * PHOTO mode wipes the overlay and forgets lastCorners, so stale edges do not linger; any
     * other mode re-applies the stored flash mode.
     */
    public void setPhotoProcessMode(PhotoProcessMode photoProcessMode) {
        cameraSession.setPhotoProcessMode(photoProcessMode);
        if (photoProcessMode == PhotoProcessMode.PHOTO) {
            if (frameOverlay != null) {
                frameOverlay.clean();
            }
            lastCorners = null;
        } else {
            cameraSession.setFlashMode(flashMode);
        }
    }

    public void setShutterCallback(Camera.ShutterCallback shutterCallback) {
        orientationSensor.setShutterCallback(shutterCallback);
    }

    public void setTakePhotoModel(TakePictureModel takePictureModel) {
        cameraSession.setTakePictureModel(takePictureModel);
    }

    /**
     * Must run before takePicture(RectF), which reads the TextureView's size. The session is both
     * the surface texture listener and the owner of the texture view.
     */
    public void startCameraPreview() {
        if (previewTexture != null) {
            removeView(previewTexture);
        }
        previewTexture = createPreviewImpl();
        previewTexture.setSurfaceTextureListener(cameraSession);
        addView(previewTexture, 0);
        cameraSession.setTextureView(previewTexture);
    }


    public void startLiveEdge() {
        if (edgeHistoryY == null || edgeHistoryX == null) {
            return;
        }
        edgeHistoryY.clear();
        edgeHistoryX.clear();
        // The session sets up the preview buffers that feed frames to the detector; edgeStopped is
        // cleared only afterwards.
        cameraSession.configurePreviewBuffers();
        edgeStopped = false;
    }

    public void stopCameraPreview() {
        cameraSession.releaseCamera();
    }

    /**
     * Clearing the preview callback stops frames from reaching the detector. Resetting focus state
     * and lastCorners makes the next start begin clean.
     */
    public void stopLiveEdge() {
        if (cameraSession != null) {
            cameraSession.clearPreviewCallback();
            updateFocusState(true);
            edgeStopped = true;
            lastCorners = null;
        }
    }

    /**
     * The TextureView is replaced in the same way as in startCameraPreview, and the session is
     * given the new view before it switches cameras.
     */
    public void switchCamera() {
        if (previewTexture != null) {
            removeView(previewTexture);
        }
        previewTexture = createPreviewImpl();
        previewTexture.setSurfaceTextureListener(cameraSession);
        addView(previewTexture, 0);
        cameraSession.setTextureView(previewTexture);
        cameraSession.switchCamera();
    }


    /**
     * Captures using the most recent detected quad, which may be null before the first frame
     * result.
     */
    public void takePicture() {
        cameraSession.takePicture(lastLiveEdgeQuad, true);
    }

    /**
     * Converts a rectangle in this view's coordinates into TextureView coordinates, assuming the
     * texture is centered. For a view of 1080x1920 with a texture of 1080x1440, diffH is 240, so a
     * top of 300 becomes 60. The points are ordered top-left, bottom-left, bottom-right,
     * top-right.
     */
    public void takePicture(RectF croppingQuad) {
        float[] orderedValidEdgePoints = new float[8];
        float diffW = (getWidth() - previewTexture.getWidth()) / 2f;
        float diffH = (getHeight() - previewTexture.getHeight()) / 2f;
        float l = croppingQuad.left - diffW;
        float r = croppingQuad.right - diffW;
        float t = croppingQuad.top - diffH;
        float b = croppingQuad.bottom - diffH;
        orderedValidEdgePoints[0] = l;//top left
        orderedValidEdgePoints[1] = t;
        orderedValidEdgePoints[2] = l;//bottom left
        orderedValidEdgePoints[3] = b;
        orderedValidEdgePoints[4] = r;//bottom right
        orderedValidEdgePoints[5] = b;
        orderedValidEdgePoints[6] = r;//top right
        orderedValidEdgePoints[7] = t;
        CroppingQuad quad = new CroppingQuad(orderedValidEdgePoints);
        LiveEdgeQuad liveEdgeQuad = new LiveEdgeQuad(quad, true);
        cameraSession.takePicture(liveEdgeQuad, false);
    }

}
