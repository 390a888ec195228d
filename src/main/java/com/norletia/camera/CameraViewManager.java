/*
 * React Native view manager that creates a CameraLayout and registers it under the name
 * "ABCCameraView". JS commands are mapped by name to integer ids in getCommandsMap, and
 * receiveCommand dispatches them to the layout's ABCCameraView. The flash, edgeColor, edgeStatus,
 * continuous and devicePosition props are forwarded to the layout or camera view. Every Events
 * value is exported as a direct event whose registration name equals its string form.
 */
package com.norletia.camera;

import com.norletia.camera.camera.TakePictureModel;
import com.norletia.camera.event.CameraEventHelper;
import com.norletia.camera.event.Events;
import com.norletia.camera.view.CameraLayout;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 相机控制器
 */
public class CameraViewManager extends ViewGroupManager<CameraLayout> {

    /**
     * 停止相机预览
     */
    public static final int COMMAND_STOP_PREVIEW = 1;

    /**
     * 开始相机预览
     */
    public static final int COMMAND_START_PREVIEW = 2;

    /**
     * 拍照
     */
    public static final int TAKE = 3;

    /**
     * 释放资源 释放相机
     */
    public static final int RELEASE = 4;

    @Override
    public String getName() {
        // The JS side refers to the native component by this string.
        return CAMERA_VIEW;
    }


    @Override
    protected CameraLayout createViewInstance(ThemedReactContext reactContext) {
        CameraLayout cameraLayout = new CameraLayout(reactContext);
        return cameraLayout;
    }


    /**
     * View 名称
     */
    public static final String CAMERA_VIEW = "ABCCameraView";



    @Override
    public Map<String, Integer> getCommandsMap() {
        // The ids here must match the cases in receiveCommand; an unmapped id reaches the default
        // branch there.
        return MapBuilder.of(
                "stopPreview",
                COMMAND_STOP_PREVIEW,
                "startPreview",
                COMMAND_START_PREVIEW,
                "take",
                TAKE,
                "release",
                RELEASE
        );
    }

    @Override
    public void receiveCommand(@Nonnull CameraLayout root, int commandId, @Nullable ReadableArray args) {
        // Despite the @Nonnull annotation, a null root is rejected with an AssertionError before
        // any command runs.
        if (root == null) {
            throw new AssertionError();
        }
        switch (commandId) {
            case COMMAND_STOP_PREVIEW:
                root.getCameraView().stopCameraPreview();
                break;
            case COMMAND_START_PREVIEW:
                root.getCameraView().startCameraPreview();
                break;
            case TAKE:
                root.getCameraView().takePicture();
                // The event is emitted as soon as takePicture() returns, not from the processing
                // callbacks, so it can precede the processed result.
                CameraEventHelper.emitPictureTakenEvent(root);
                break;
            case RELEASE:
                root.getCameraView().release();
                break;
            default:
                // Any id outside the four constants fails loudly with the manager's class name in
                // the message.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }


    /**
     * 返回CameraLayout的直接事件类型列表
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each Events value's toString() serves both as the map key and as the JS registration
        // name.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }


    @ReactProp(name = "flash")
    public void setFlash(CameraLayout root, String flash) {
        root.getCameraView().setFlashMode(flash);
    }

    @ReactProp(name = "edgeColor")
    public void setEdgeColor(CameraLayout root, String edgeColor) {
        root.setEdgeColor(edgeColor);
    }

    @ReactProp(name = "edgeStatus")
    public void setEdgeStatus(CameraLayout root, boolean edgeStatus) {
        // true starts live edge detection and false stops it, both through the layout.
        if (edgeStatus) {
            root.startLiveEdge();
        } else {
            root.stopLiveEdge();
        }
    }

    @ReactProp(name = "continuous")
    public void setContinuous(CameraLayout root, boolean continuous) {
        // true selects TakePictureModel.MORE for repeated capture; false selects SINGLE.
        if (continuous) {
            root.getCameraView().setTakePhotoModel(TakePictureModel.MORE);
        } else {
            root.getCameraView().setTakePhotoModel(TakePictureModel.SINGLE);
        }
    }

    @ReactProp(name = "devicePosition")
    public void switchCamera(CameraLayout root, String devicePosition) {
        root.switchCamera(devicePosition);
    }

}
