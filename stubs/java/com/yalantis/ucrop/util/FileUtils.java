/*
 * Stand-in for the uCrop fork's FileUtils (com.yalantis.ucrop.util, not served by the registries).
 */
package com.yalantis.ucrop.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The file that a crop is saved to, in the app's cache folder.
     */
    public static File initSaveFile(Context context, String fileName) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
