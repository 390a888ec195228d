package com.norletia.camera.cons;

public enum FocusType {
    CONTINUOUS,
    AUTO,
    STATIC
}
