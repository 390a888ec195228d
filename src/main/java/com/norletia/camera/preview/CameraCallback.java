/*
 * Events a camera preview reports: focus start and end, preview start, captured picture bytes with
 * rotation, mode and edge quad, initialization failure and surface size.
 */
package com.norletia.camera.preview;

import android.graphics.Rect;

import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

public interface CameraCallback {

    void beginFocusRect(Rect rect);

    void endFocusSuccess(Rect rect);

    void onStartPreviewSuccess();

    void onPictureTaken(byte[] data, int modifiedRotation, PhotoProcessMode mode, LiveEdgeQuad quad);

    void onCameraInitializationFailure(String errMsg);

    void onSurfaceChanged(int width, int height);
}
