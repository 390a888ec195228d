package com.norletia.camera.listener;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.norletia.camera.photoprocess.CroppingQuad;

/**
 * Callbacks from the camera view covering capture results, camera open failure, preview changes
 * and touch events.
 */
public interface ABCCameraListener {
    /**
     * 拍照回调
     *
     * @param orgPath 原图路径
     * @param cropBitmap 裁剪后的图片
     * @param result 处理结果
     */
    void onTakeSuccess(String orgPath, Bitmap cropBitmap, CroppingQuad result);

    /**
     * 拍照失败
     */
    void onTakeFail();

    void openCameraFail(String err);

    /**
     * 全屏监听屏幕触摸事件
     *
     * @param event 触摸事件
     */
    void onCameraViewTouchEvent(MotionEvent event);

    void onPreviewSizeChange(int width, int height);

    void onStartPreviewSuccess();
}
