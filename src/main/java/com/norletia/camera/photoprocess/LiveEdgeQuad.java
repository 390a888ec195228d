/*
 * Pairs a detected quad with a flag telling whether it is similar to the previously captured quad;
 * toString appends ", similar" or ", different", printing "null" when no quad is held.
 */
package com.norletia.camera.photoprocess;

import android.support.annotation.Keep;

/**
 * @description 描述边缘结果Model
 */
@Keep
public class LiveEdgeQuad {

    /**
     * 边缘检测矩阵边缘结果
     */
    public final CroppingQuad quad;

    /**
     * 检测到的源图bitmap是否和上一次捕获的图片结果相似
     */
    public final boolean isSimilarToLastQuad;

    public LiveEdgeQuad(CroppingQuad quad, boolean similar) {
        this.quad = quad;
        this.isSimilarToLastQuad = similar;
    }

    @Override
    public String toString() {
        return String.valueOf(quad) + (isSimilarToLastQuad ? ", similar" : ", different");
    }
}
