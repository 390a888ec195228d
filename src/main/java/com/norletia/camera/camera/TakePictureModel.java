/*
 * SINGLE or MORE capture mode; the int valueOf maps 0 to SINGLE and every other value, negatives
 * included, to MORE.
 */
package com.norletia.camera.camera;

public enum TakePictureModel {
    SINGLE, MORE;

    public TakePictureModel valueOf(int pos) {
        switch (pos) {
            case 0:
                return SINGLE;
            case 1:
            default:
                return MORE;
        }
    }
}
