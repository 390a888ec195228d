/*
 * Lists the photo processing modes, each with a fixed integer code that values(int) maps back to a
 * constant.
 */
package com.norletia.camera.photoprocess;

import android.support.annotation.Keep;

@Keep
public enum  PhotoProcessMode {

    /**
     * @description 普通照片处理
     */
    PHOTO(1),

    /**
     * @description 白板照片处理
     */
    WHITEBOARD(2),

    /**
     * @description 文档照片处理
     */
    DOCUMENT(3),

    /**
     * @description 证件处理照片处理
     */
    BUSINESSCARD(4),

    /**
     * @description 不处理照片
     */
    NOFILTER(5),

    ;

    int value;

    PhotoProcessMode(int value) {
        this.value = value;
    }

    /**
     * Inverse of getValue for codes 1 to 5; any other code, including 0 or negatives, falls back
     * to NOFILTER.
     */
    public static PhotoProcessMode values(int value){
        switch (value){
            case 1 :
                return PhotoProcessMode.PHOTO;
            case 2 :
                return PhotoProcessMode.WHITEBOARD;
            case 3 :
                return PhotoProcessMode.DOCUMENT;
            case 4 :
                return PhotoProcessMode.BUSINESSCARD;
            case 5 :
                return PhotoProcessMode.NOFILTER;
            default:
                return PhotoProcessMode.NOFILTER;
        }
    }

    public int getValue() {
        return value;
    }
}
