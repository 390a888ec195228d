/*
 * Input for PhotoProcessTask: encoded bytes or a Bitmap, the mode and rotation, and optional
 * corners, curve and reference quad that steer cropping.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Bitmap;

public class ProcessParam {

    /**
     * @描述 处理图片的原始数据
     */
    public byte[] data;

    /**
     * @描述 判断当前处理的要求
     */
    public PhotoProcessMode photoProcessMode;

    /**
     * When set, edge detection is skipped and these corners are cropped directly.
     */
    public CroppingQuad croppingQuad;

    public float[] croppingCurve;

    /**
     * @描述 该次的处理的图片方向,将要旋转过来的角度
     */
    public int rotation;

    /**
     * @描述 是否要进行边缘算法进行处理
     */
    public boolean isAutoCrop;

    /**
     * 算法参考的基准点
     */
    public CroppingQuad baseQuad;

    public Bitmap bitmap;

    public String identity = null;

}
