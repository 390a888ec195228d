/*
 * Holds the capture settings that preview and capture code share, and derives rotations from them.
 * Mirroring reverses the direction in which the offset or orientation is applied.
 */
package com.norletia.camera.preview;

import android.hardware.Camera;

import com.norletia.camera.camera.CameraControl;

public class CaptureConfig implements Cloneable {
    public CameraSurfaceProvider surfaceProvider;
    public int rotationOffset;
    public int orientation;
    public int displayRotation;
    public boolean autoFocus;
    public boolean mirrored;
    public String flashMode;
    public int zoom;
    private Camera.ShutterCallback shutterCallback;

    public CaptureConfig(CameraSurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /**
     * Shallow copy through Object.clone, so the copy shares surfaceProvider and the shutter
     * callback with the original.
     */
    public CaptureConfig copy() {
        try {
            return (CaptureConfig)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }

    public void setShutterCallback(Camera.ShutterCallback callback) {
        this.shutterCallback = callback;
    }

    public int getDisplayRotation() {
        // Example: displayRotation 90, offset 0 gives 90 unmirrored and (360 - 90 + 360) % 360 =
        // 270 mirrored.
        return this.mirrored?(360 - (this.displayRotation + this.rotationOffset) % 360 + 360) % 360:(this.displayRotation - this.rotationOffset + 360) % 360;
    }

    public int getJpegRotation() {
        // Snap the device orientation to the nearest multiple of 90 degrees.
        int orientation = (this.orientation + 45) % 360 / 90 * 90;
        if(orientation == 270 || orientation == 90) {
            orientation = (orientation + 180) % 360;
        }

        return this.mirrored?(this.displayRotation + orientation) % 360:(this.displayRotation - orientation + 360) % 360;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public CameraControl getCameraSurface() {
        return this.surfaceProvider.getCameraSurface();
    }

    public Camera.ShutterCallback getShutterCallback() {
        return this.shutterCallback;
    }
}
