/*
 * Sets a uCrop request to save its crop as JPEG at quality 90, and returns what withOptions
 * returns so the call can be chained.
 */
package com.norletia.camera;

import android.graphics.Bitmap;

import com.yalantis.ucrop.UCrop;

public class ImageCropUtil {

    /**
     * 裁剪输出的参数
     */
    public static UCrop advancedConfig(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        return uCrop.withOptions(options);
    }
}
