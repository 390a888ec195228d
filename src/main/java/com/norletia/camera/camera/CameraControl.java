/*
 * Contract for a camera controller that drives preview, focus, flash and capture. Because it
 * extends TextureView.SurfaceTextureListener, an implementation can be set as the TextureView's
 * listener so that surface events open, configure and release the camera.
 */
package com.norletia.camera.camera;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

public interface CameraControl extends TextureView.SurfaceTextureListener {

    void startTouchFocus(
            int uiX, int uiY, Rect rect,
            int focusSize);

    void setTextureView(TextureView mTextureView);

    void setTakePictureModel(TakePictureModel mode);

    /**
     * isPreviewFrameQuad says whether the quad's coordinates come from a preview frame.
     */
    void takePicture(LiveEdgeQuad edgeQuad, boolean isPreviewFrameQuad);


    void setPhotoProcessMode(PhotoProcessMode mode);

    void setFlashMode(String flashMode);

    void setAutoFocusOnCapture(boolean enabled);

    void addCallbackBuffer(byte[] buffer);

    void configurePreviewBuffers();

    void switchCamera();

    void releaseCamera();

    void clearPreviewCallback();

    void initializeCamera();

    ScaleGestureDetector getScaleGestureDetector();

    int[] getPreviewSize();

    int[] getPictureSize();

    void closeCamera();

    boolean isReadyForCapture();

    PhotoProcessMode getPhotoProcessMode();
}
