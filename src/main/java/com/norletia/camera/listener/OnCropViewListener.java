/*
 * Callback contract for a crop step: delivers a ProcessResult on success, or a bare failure
 * signal.
 */
package com.norletia.camera.listener;

import com.norletia.camera.photoprocess.ProcessResult;

public interface OnCropViewListener {
    /**
     * 裁剪回调
     * @param result 裁剪结果
     */
    void onCropResult(ProcessResult result);

    /**
     * 裁剪失败
     */
    void onCropFail();

}
