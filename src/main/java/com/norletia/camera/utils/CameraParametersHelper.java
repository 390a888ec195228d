/*
 * Wraps one Camera.Parameters object and picks a preview fps range from the ranges the device
 * reports.
 */
package com.norletia.camera.utils;

import android.hardware.Camera;

import java.util.List;

public class CameraParametersHelper {
    private final Camera.Parameters parameters;

    public CameraParametersHelper(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * 选择最高帧率的预览帧率范围，同帧率时取下限最低的（暗光下可降帧）
     *
     * @return {min, max}，设备没有提供时为 null
     */
    public int[] determineFpsRange() {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return null;
        }
        int[] best = null;
        for (int[] range : ranges) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            // Example: from {15000,30000}, {30000,30000} and {7000,30000} the max of 30000 ties,
            // and the lowest min wins, giving {7000,30000}. A range with a higher max replaces the
            // current best whatever its min.
            if (best == null || max > best[1] || (max == best[1] && min < best[0])) {
                best = new int[]{min, max};
            }
        }
        return best;
    }
}
