package com.norletia.camera.plugin;

import android.view.View;

/**
 * 边缘检测结果的覆盖层
 */
public interface IFrameOverlay {

    View getView();

    /**
     * @param hasQuad 是否检测到边缘
     * @param similar 是否与上一次结果相似
     * @return 是否需要重新绘制边缘
     */
    boolean updateAnimationState(boolean hasQuad, boolean similar);

    /**
     * @param corners 顶点坐标 (左上、左下、右下、右上)，null 表示没有边缘
     */
    void updatePath(float[] corners);

    void clean();
}
