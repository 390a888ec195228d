/*
 * Drives one legacy android.hardware.Camera device for a TextureView preview. It picks a camera,
 * opens and configures it, and sizes the preview and picture to the surface. It takes photos and
 * hands them to CameraCallback together with the rotation, the process mode and an edge quad
 * mapped into picture coordinates. TextureView surface events drive the lifecycle:
 * onSurfaceTextureAvailable opens the camera if needed and configures the surface, size changes
 * reconfigure it, and destruction releases it. A single state field gates the work: preview start
 * sets READY, touch focus moves to ADJUSTING_FOCUS and back, capture sets TAKEN_PHOTO, and open,
 * stop and release set IDLE or NOT_READY. Preview frames reach the PreviewFrameProcessor only
 * after configurePreviewBuffers registers it, and each stop, release or reconfiguration clears
 * that registration.
 */
package com.norletia.camera.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.norletia.camera.ZoomGestureListener;
import com.norletia.camera.preview.CameraCallback;
import com.norletia.camera.preview.CaptureConfig;
import com.norletia.camera.preview.PreviewFrameProcessor;
import com.norletia.camera.preview.size.CameraSizeHelper;
import com.norletia.camera.cons.CameraState;
import com.norletia.camera.cons.FocusType;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.utils.ALog;
import com.norletia.camera.utils.CameraParametersHelper;
import com.norletia.camera.utils.RectUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Camera1Controller implements CameraControl {
    /**
     * Scratch info object reused by findBackCamera and switchCamera; after a scan it holds the
     * last camera inspected.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private CaptureConfig settings;
    /**
     * Chosen on each open by chooseFocusType. STATIC disables autofocus before capture, and
     * CONTINUOUS makes touch focus switch the camera's mode to AUTO.
     */
    private FocusType focusType;
    private CameraCallback callback;
    private TextureView mTextureView;
    private ScaleGestureDetector scaleDetector;
    private PhotoProcessMode photoProcessMode = PhotoProcessMode.NOFILTER;
    /**
     * Supported flash modes, rebuilt by determineFlashModes each time the surface is configured;
     * empty until then or when the device has no flash.
     */
    private List<String> flashModes = new ArrayList<>();
    /**
     * Flash mode the caller asked for. It is kept even when it can't be applied yet and is
     * reapplied by determineFlashModes once the camera supports it.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private TakePictureModel takePictureModel = TakePictureModel.SINGLE;
    private PreviewFrameProcessor bufferCallback;
    private Context context;
    /**
     * Quad from the last takePicture call, already mapped to picture coordinates, passed on to
     * onPictureTaken.
     */
    private LiveEdgeQuad edgeQuad;
    private boolean autoFocusOnCapture = true;
    private Camera camera;
    /**
     * Index passed to Camera.open; it stays 0 when no back camera exists and is replaced by
     * switchCamera.
     */
    private int cameraId;
    /**
     * Null until the first open or release; takePicture and startTouchFocus act only in READY or
     * ADJUSTING_FOCUS.
     */
    private CameraState state;

    public Camera1Controller(Context context, CaptureConfig settings, PreviewFrameProcessor bufferCallback, CameraCallback callback) {
        this.callback = callback;
        this.settings = settings;
        this.bufferCallback = bufferCallback;

        this.context = context;
        // Only picks the camera index; nothing is opened until initializeCamera or
        // onSurfaceTextureAvailable runs.
        findBackCamera();
    }

    /**
     * Determines the appropriate size of preview frame buffers. At the moment, this
     * function is only called by {@link #configurePreviewBuffers()}.
     *
     * @return The size of preview frame buffers in bytes.
     */
    private static int computeBufferSize(Camera.Size size) {
        // Full-resolution luma plane plus two chroma planes of half width and half height, rounded
        // up, as in a 4:2:0 layout; 640x480 gives 307200 + 320*240*2 = 460800 bytes.
        return size.width * size.height + (size.width + 1) / 2 * ((size.height + 1) / 2) * 2;
    }

    /**
     * Stores the opened camera in the camera field as well as returning it, sets a focus mode and
     * a frame rate range, and leaves state IDLE. On any exception the half-opened camera is
     * released and the exception is rethrown for initializeCamera to report.
     */
    private Camera openCamera(int cameraId) {
        try {
            ALog.dTag("Camera1Surface", "open start");
            camera = Camera.open(cameraId);
            ALog.dTag("Camera1Surface", "open end");
            Camera.Parameters parameters = getParameters();
            if (parameters == null) {
                return null;
            }

            focusType = chooseFocusType(parameters);
            // STATIC leaves the device's default focus mode untouched.
            switch (focusType) {
                case CONTINUOUS:
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    break;
                case AUTO:
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // setup scale first
            scaleDetector = new ScaleGestureDetector(getContext(), new ZoomGestureListener(camera));

            int[] range = new CameraParametersHelper(parameters).determineFpsRange();
            // A null range keeps the camera's default frame rate.
            if (range != null) {
                parameters.setPreviewFpsRange(range[0], range[1]);
            }

            ALog.dTag("Camera1Surface", "Calling Camera.setParameters() from initializeCamera()");
            applyParameters(camera, parameters);

            state = CameraState.IDLE;
            return camera;
        } catch (Exception e) {
            ALog.dTag("Camera1Surface", "failed to open Camera. cameraId = " + cameraId);
            ALog.dTag("Camera1Surface", "exception", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            throw e;
        }
    }

    /**
     * Prefers continuous picture focus, then plain auto. It falls back to STATIC when the package
     * manager reports no autofocus feature or the camera lists no focus modes.
     */
    private FocusType chooseFocusType(Camera.Parameters parameters) {
        final FocusType defaultFocusType = FocusType.STATIC;

        PackageManager packageManager = getContext().getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            return defaultFocusType;
        }

        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes == null) {
            return defaultFocusType;
        }

        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return FocusType.CONTINUOUS;
        }

        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return FocusType.AUTO;
        }

        return defaultFocusType;
    }

    // region: Surface methods
    private void configureSurface(SurfaceTexture holder, int width, int height) {
        ALog.dTag("Camera1Surface", "surfaceChanged: ");
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (holder == null || camera == null) {
            // preview surface does not exist
            return;
        }

        // Reconfiguring here would restart preview in the middle of a capture, so the event is
        // ignored, not queued.
        if (state == CameraState.TAKEN_PHOTO) {
            ALog.dTag("Camera1Surface", "Orientation change while the photo is being taken.");
            return;
        }

        // stop preview before making changes
        clearPreviewCallback();
        // This also clears the frame callback, so frames stop until configurePreviewBuffers runs
        // again after this method.
        stopPreview();

        Camera.Parameters params = getParameters();

        CameraSizeHelper sizeCalculator = new CameraSizeHelper(width, height, params);

        // TODO: Change reference point for picture size determination to the
        // screen native resolution
        Camera.Size pictureSize = sizeCalculator.selectPictureSize();
        // The preview size is derived from the chosen picture size, so this order matters; a null
        // result keeps the camera's current size.
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }

        Camera.Size previewSize = sizeCalculator.getPreviewSizeFor(pictureSize);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }

        // Sizes are sent before orientation, flash and exposure, which each read fresh parameters
        // and apply their own change.
        applyParameters(camera, params);

        updateDisplayOrientation();

        determineFlashModes();
        applyExposureCompensation();

        try {
            // Preview starts only after the texture is attached. Any failure sets ERROR and
            // reports the message instead of throwing.
            camera.setPreviewTexture(holder);
            startPreview();
            if (callback != null) {
                callback.onSurfaceChanged(width, height);
            }
        } catch (Exception e) {
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
            state = CameraState.ERROR;
            if (callback != null) {
                callback.onCameraInitializationFailure(e.getMessage());
            }
        }
    }

    /**
     * A null camera is a no-op, and a rejected parameter set is logged and dropped, so callers
     * cannot tell whether the change took effect.
     */
    private void applyParameters(Camera camera, Camera.Parameters params) {
        if (camera != null) {
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                // TODO: Handle it
                Log.w("Camera1Surface", "Camera.setParameters() refused", e);
            }
        }
    }

    /**
     * Starts preview.
     */
    private void startPreview() {
        // State becomes READY only after startPreview returns; if it throws, state is unchanged
        // and no success callback fires.
        camera.startPreview();
        state = CameraState.READY;

        if (callback != null) {
            callback.onStartPreviewSuccess();
        }
    }

    /**
     * Converts a Surface rotation constant to degrees; an unknown value maps to 0.
     */
    private static int rotationDegrees(int rot) {
        switch (rot) {
            case Surface.ROTATION_0:
            default:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
    }

    /**
     * Macro function to find out a back camera.
     */
    private void findBackCamera() {
        // Stays 0 when no back-facing camera is found, including when the device reports no
        // cameras.
        cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
    }

    /**
     * Writes the sensor orientation, the display rotation in degrees and front-facing mirroring
     * into settings before getDisplayRotation() is read for the camera.
     */
    private void updateDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        boolean mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        settings.displayRotation = info.orientation;
        settings.rotationOffset = rotationDegrees(rotation);
        settings.mirrored = mirrored;
        camera.setDisplayOrientation(settings.getDisplayRotation());
    }

    /**
     * Rebuilds the supported list in the fixed order auto, on, off, torch, keeping only modes the
     * camera reports. It then applies the remembered flashMode if that mode made the list;
     * requires an open camera.
     */
    private void determineFlashModes() {
        if (camera == null) {
            throw new IllegalStateException();
        }

        flashModes.clear();

        PackageManager packageManager = getContext().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from determineSupportedFlashMode()");
            Camera.Parameters parameters = getParameters();
            if (parameters != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null) {
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        this.flashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
                    }

                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        this.flashModes.add(Camera.Parameters.FLASH_MODE_ON);
                    }

                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        this.flashModes.add(Camera.Parameters.FLASH_MODE_OFF);
                    }

                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        this.flashModes.add(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                }
            }

            // Applies a mode that was requested through setFlashMode while the camera was not
            // READY.
            if (this.flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                applyParameters(camera, parameters);
            }
        }
    }

    /**
     * Sets exposure compensation from the current process mode. It is skipped when there is no
     * camera or when the camera's range is 0 to 0, which means compensation is unsupported.
     */
    private void applyExposureCompensation() {
        if (camera == null) {
            // We have no access to camera, so we can't do anything.
            return;
        }

        Camera.Parameters params = getParameters();

        if (params == null) {
            return;
        }

        if (params.getMinExposureCompensation() == 0
                && params.getMaxExposureCompensation() == 0) {
            return;
        }

        // Release the auto-exposure lock (if supported)
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(false);
        }

        int compensation = 0;

        if (photoProcessMode != PhotoProcessMode.PHOTO) {
            // Any mode other than PHOTO darkens by a quarter of the minimum step count, rounded: a
            // minimum of -12 gives -3, and -6 gives Math.round(-1.5) = -1. PHOTO uses 0.
            compensation = (int) Math.round(params.getMinExposureCompensation() * 0.25);
        }


        params.setExposureCompensation(compensation);
        applyParameters(camera, params);
    }

    /**
     * True when manufacturer plus model contains either listed substring; such devices skip
     * autofocus before capture.
     */
    private boolean isProblematicDevice() {
        String deviceName = Build.MANUFACTURER + Build.MODEL;
        return deviceName.contains("XiaomiMI 4") || deviceName.contains("Genymotion");
    }

    // endregion

    // region: CameraControl methods

    public Context getContext() {
        return context;
    }

    @Override
    public void startTouchFocus(int uiX, int uiY, final Rect rect, int focusSize) {
        // Touch focus is ignored while idle, capturing or in error; a repeated tap during focusing
        // restarts it.
        if (state != CameraState.READY && state != CameraState.ADJUSTING_FOCUS) {
            return;
        }

        final Camera cam = camera;
        // Cancels any focus run in progress so that the autoFocus call below starts from this tap.
        cam.cancelAutoFocus();

        // Compute focus rectangle and move into current view rect
        final Rect focusRect = new Rect(uiX - focusSize / 2, uiY - focusSize / 2,
                uiX + focusSize / 2, uiY + focusSize / 2);

        RectUtility.moveInRect(focusRect, rect);

        // Compute focus area (metering area)
        Rect focusArea = RectUtility.computeFocusAreaFromPoint(uiX, uiY,
                focusSize,
                rect.width(), rect.height(),
                settings.getDisplayRotation());

        final List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
        // A single area with weight 1000, the highest weight Camera.Area accepts.
        focusAreas.add(new Camera.Area(focusArea, 1000));

        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from startTouchFocus()");

        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }

        // autoFocus needs a triggerable mode, so continuous focus is switched to AUTO;
        // isTemporaryAutoFocus later detects this switch.
        if (focusType == FocusType.CONTINUOUS) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        parameters.setFocusAreas(focusAreas);
        ALog.dTag("Camera1Surface", "Calling Camera.setParameters() from startTouchFocus()");
        applyParameters(cam, parameters);

        if (callback != null) {
            callback.beginFocusRect(focusRect);
        }

        state = CameraState.ADJUSTING_FOCUS;
        Camera.AutoFocusCallback afCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Acts only if nothing moved state on meanwhile, so a capture started during
                // focusing keeps TAKEN_PHOTO. A failed focus returns to READY without the success
                // callback.
                if (state == CameraState.ADJUSTING_FOCUS) {
                    state = CameraState.READY;
                    if (success && Camera1Controller.this.callback != null) {
                        Camera1Controller.this.callback.endFocusSuccess(focusRect);
                    }
                }
            }
        };

        cam.autoFocus(afCallback);
    }

    /**
     * True only after touch focus has switched a continuous-focus camera to AUTO, that is, while a
     * tap-chosen focus is still in place.
     */
    private boolean isTemporaryAutoFocus() {
        if (focusType != FocusType.CONTINUOUS) {
            return false;
        }
        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from isTemporaryAutoFocus()");
        Camera.Parameters parameters = getParameters();

        return parameters != null && parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    @Override
    public void setTextureView(TextureView mTextureView) {
        this.mTextureView = mTextureView;
    }

    @Override
    public void setTakePictureModel(TakePictureModel mode) {
        takePictureModel = mode;
    }

    @Override
    public void takePicture(final LiveEdgeQuad edgeQuad, boolean isPreviewFrameQuad) {
        if (state != CameraState.READY && state != CameraState.ADJUSTING_FOCUS) {
            return;
        }

        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from takePicture()");
        Camera.Parameters params = getParameters();

        if (params == null) {
            return;
        }

        // The quad is transformed in place, so the caller's object ends up in picture coordinates.
        this.edgeQuad = edgeQuad;

        if (this.edgeQuad != null && this.edgeQuad.quad != null) {
            final Camera.Size prevSize = params.getPreviewSize();
            final Camera.Size captureSize = params.getPictureSize();
            // A quad from a preview frame is mapped with the JPEG rotation and its corner order
            // rotated. Otherwise it is only scaled from preview size to picture size.
            if (isPreviewFrameQuad) {
                int rotation = settings.getJpegRotation();
                int targetWidth, targetHeight;
                // True for 90 and 270, where the rotated picture's width and height swap; a
                // 4000x3000 capture at 90 gives a 3000x4000 target.
                if ((rotation + 90) % 180 == 0) {
                    targetWidth = captureSize.height;
                    targetHeight = captureSize.width;
                } else {
                    targetWidth = captureSize.width;
                    targetHeight = captureSize.height;
                }
                this.edgeQuad.quad.transform(prevSize.width, prevSize.height, targetWidth, targetHeight, rotation);
                this.edgeQuad.quad.rotateIndex(settings.getJpegRotation());
            } else {
                this.edgeQuad.quad.transform(prevSize.width, prevSize.height, captureSize.width, captureSize.height, 0);
            }
        }

        // Set before autofocus so that further taps and captures are ignored while the shot is
        // pending.
        state = CameraState.TAKEN_PHOTO;
        ALog.dTag("Camera1Surface", "CameraPreview.takePicture() is called.");

        // TODO: Move settings to device configuration class
        settings.autoFocus = isTemporaryAutoFocus();
        settings.flashMode = params.getFlashMode();

        // Autofocus before capturing unless a touch focus is still active,
        // autofocus on capture is disabled, the device is known to be
        // problematic or the focus is fixed.

        boolean performAutoFocus = !(focusType != FocusType.AUTO && settings.autoFocus)
                && autoFocusOnCapture
                && !isProblematicDevice()
                && focusType != FocusType.STATIC;

        // settings.autoFocus can be true only for CONTINUOUS, so the condition reduces to: no tap
        // focus in place, autofocus on capture enabled, device not listed, and focus not STATIC.
        // For example, CONTINUOUS without a tap still runs autofocus first.
        if (performAutoFocus) {
            // Set the flag in order to ensure we call doTakePicture once
            // only.
            final AtomicBoolean done = new AtomicBoolean();
            // The capture runs whether focus succeeded or failed.
            Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (!done.getAndSet(true)) {
                        doTakePicture();
                    }
                }
            };

            camera.autoFocus(autoFocusCallback);
        } else {
            doTakePicture();
        }
    }

    /**
     * Requests only the JPEG callback; no raw data is asked for.
     */
    private void doTakePicture() {
        Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                callback.onPictureTaken(data,
                        settings.getJpegRotation(),
                        photoProcessMode,
                        edgeQuad);
                // In MORE mode preview restarts and state returns to READY for the next shot. In
                // SINGLE mode state stays TAKEN_PHOTO, so captures, touch focus and surface
                // reconfiguration are ignored until the camera is released or reopened.
                if (takePictureModel == TakePictureModel.MORE) {
                    camera.startPreview();
                    state = CameraState.READY;
                }
            }
        };

        camera.takePicture(settings.getShutterCallback(), null, pictureCallback);
    }

    @Override
    public void setPhotoProcessMode(PhotoProcessMode mode) {
        // Buffers are rebuilt and exposure is reapplied, because compensation depends on the mode.
        this.photoProcessMode = mode;

        // Reset the preview buffers
        resetPreviewBuffers();
        applyExposureCompensation();
    }

    @Override
    public void setFlashMode(String flashMode) {
        // Always remembered. It is applied now only when READY and supported; otherwise it is
        // applied on the next surface configuration if the mode is supported then.
        this.flashMode = flashMode;

        if (state != CameraState.READY) {
            return;
        }

        if (this.flashModes.contains(flashMode)) {
            Camera.Parameters parameters = getParameters();
            parameters.setFlashMode(flashMode);
            applyParameters(camera, parameters);
        }
    }

    @Override
    public void setAutoFocusOnCapture(boolean enabled) {
        autoFocusOnCapture = enabled;
    }

    @Override
    public void addCallbackBuffer(byte[] buffer) {
        // Returns a processed frame buffer to the camera's queue; ignored once the camera is gone.
        final Camera cam = camera;
        if (cam != null) {
            cam.addCallbackBuffer(buffer);
        }
    }
    // endregion


    // region: Preview callback

    public void resetPreviewBuffers() {
        // Unregisters the processor first so no frame is delivered while the buffer set is
        // replaced.
        clearPreviewCallback();
        configurePreviewBuffers();
    }

    /**
     * Allocates two preview frame buffers sized for the current preview size
     * and registers the frame processor as the preview callback.
     */
    @Override
    public void configurePreviewBuffers() {
        if (camera == null || bufferCallback == null) {
            return;
        }

        Camera.Parameters params = getParameters();
        if (params == null) {
            return;
        }

        // Based on the preview size at call time; configureSurface clears the callback, so this
        // must be called again after each reconfiguration.
        int size = computeBufferSize(params.getPreviewSize());
        ALog.dTag("Camera1Surface", String.format("Adding preview buffers: %d * %d bytes", 2, size));

        bufferCallback.setFrameBuffers(new byte[2][]);
        for (int i = 0; i < bufferCallback.getFrameBuffers().length; i++) {
            bufferCallback.getFrameBuffers()[i] = new byte[size];
            // Both buffers are queued before the callback is registered. With a buffered callback
            // the camera only fills queued buffers, so the processor must hand each one back
            // through addCallbackBuffer or frames stop.
            camera.addCallbackBuffer(bufferCallback.getFrameBuffers()[i]);
        }

        camera.setPreviewCallbackWithBuffer(bufferCallback);
    }
    // endregion

    // region: Helper methods

    public Camera.Parameters getParameters() {
        // Requires an open camera. Each call returns a fresh copy, which must be sent back with
        // applyParameters for changes to take effect.
        return camera.getParameters();
    }

    @Override
    public void switchCamera() {
        // Releases first, then looks for a camera facing the other way; if none exists, cameraId
        // is unchanged and the same camera is reopened.
        releaseCamera();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int facing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                cameraId = i;
                break;
            }
        }
        initializeCamera();
    }

    @Override
    public void releaseCamera() {
        if (camera != null) {
            clearPreviewCallback();

            // Stop the preview
            stopPreview();

            // Release the camera and nullify the reference
            camera.release();
            camera = null;
        }

        // Set even when no camera was open.
        state = CameraState.NOT_READY;
    }

    @Override
    public void clearPreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
        }
    }


    public void stopPreview() {
        if (camera != null) {
            try {
                // Errors from stopPreview are swallowed so that release can still proceed.
                camera.stopPreview();
            } catch (RuntimeException e) {
                // TODO: Handle it
            }

            Log.i("_MK_", "Setting PreviewCallback as null");
            camera.setPreviewCallbackWithBuffer(null);
            // State becomes IDLE whether or not stopPreview succeeded.
            state = CameraState.IDLE;
        }
    }

    @Override
    public void initializeCamera() {
        // Reopens from scratch. A thrown open error goes to onCameraInitializationFailure, and any
        // path that leaves camera null, including a null parameters result from openCamera, sets
        // ERROR.
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = openCamera(cameraId);
        } catch (Exception ex) {
            callback.onCameraInitializationFailure(ex.getMessage());
        } finally {
            if (camera == null) {
                state = CameraState.ERROR;
                Log.e("zc", "open error");
            }
        }
    }

    @Override
    public ScaleGestureDetector getScaleGestureDetector() {
        return scaleDetector;
    }

    @Override
    public int[] getPreviewSize() {
        // Returns {width, height}; requires an open camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int[] iResult = new int[2];
        iResult[0] = size.width;
        iResult[1] = size.height;
        return iResult;
    }

    @Override
    public int[] getPictureSize() {
        // Returns {width, height} of the JPEG size; requires an open camera.
        Camera.Size size = camera.getParameters().getPictureSize();
        int[] iResult = new int[2];
        iResult[0] = size.width;
        iResult[1] = size.height;
        return iResult;
    }

    @Override
    public void closeCamera() {
        // Unlike releaseCamera, this skips stopPreview and leaves state unchanged.
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean isReadyForCapture() {
        // The same states that takePicture and startTouchFocus accept.
        return state != null &&
                (state == CameraState.READY || state == CameraState.ADJUSTING_FOCUS);
    }

    @Override
    public PhotoProcessMode getPhotoProcessMode() {
        return photoProcessMode;
    }

    // endregion

    // region: SurfaceTextureListener methods

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ALog.dTag("Camera1Surface", "onSurfaceTextureAvailable: ", width, height);
        // Opens only if no camera is open yet, then sizes the preview to the new surface.
        if (camera == null) {
            initializeCamera();
        }
        configureSurface(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (camera == null) {
            // preview surface does not exist
            return;
        }

        configureSurface(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView to release the SurfaceTexture itself once the
        // camera has been released.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // invoked every time there's a new Camera preview frame
    }

    // endregion


}
