package com.norletia.camera.event;

/**
 * 相机控件的直接事件，toString() 为 JS 中的事件名
 */
public enum Events {
    EVENT_ON_PICTURE_TAKEN("onPictureTaken"),
    EVENT_ON_OPEN_FAIL("onOpenFail");

    private final String mName;

    Events(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
