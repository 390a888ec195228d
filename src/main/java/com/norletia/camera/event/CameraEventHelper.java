/*
 * Both public emitters go through emit. It takes RCTEventEmitter from the view's ReactContext and
 * sends the name given by Events.toString(), using the view id as the target, so JS receives the
 * event on that view.
 */
package com.norletia.camera.event;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * 向 JS 发送相机控件的事件；控件不在 React Native 中（相机页面）时不发送
 */
public class CameraEventHelper {

    public static void emitPictureTakenEvent(View view) {
        // The picture-taken event carries no payload, so JS receives null data.
        emit(view, Events.EVENT_ON_PICTURE_TAKEN, null);
    }

    public static void emitOpenFail(View view, String msg) {
        // The context check is repeated here so the payload map is built only when the event will
        // actually be sent.
        if (view.getContext() instanceof ReactContext) {
            WritableMap event = Arguments.createMap();
            event.putString("message", msg);
            emit(view, Events.EVENT_ON_OPEN_FAIL, event);
        }
    }

    private static void emit(View view, Events event, WritableMap data) {
        if (view.getContext() instanceof ReactContext) {
            ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class)
                    .receiveEvent(view.getId(), event.toString(), data);
        }
    }
}
