package com.norletia.camera.plugin;

import android.graphics.Rect;
import android.view.View;

/**
 * 触摸聚焦框
 */
public interface IBracketsDrawer {

    void beginFocusRect(Rect rect);

    void endFocusSuccess(Rect rect);

    View getView();
}
