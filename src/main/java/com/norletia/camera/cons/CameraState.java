package com.norletia.camera.cons;

public enum CameraState {
    IDLE,
    READY,
    ADJUSTING_FOCUS,
    TAKEN_PHOTO,
    NOT_READY,
    ERROR
}
