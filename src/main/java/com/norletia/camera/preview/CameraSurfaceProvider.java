/*
 * Supplies the CameraControl that CaptureConfig and frame processing query.
 */
package com.norletia.camera.preview;

import com.norletia.camera.camera.CameraControl;

public interface CameraSurfaceProvider {
    CameraControl getCameraSurface();
}
