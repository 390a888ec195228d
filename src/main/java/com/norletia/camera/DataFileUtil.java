package com.norletia.camera;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DataFileUtil {

    public static final String CARD = "card";

    public static final String COMPRESSION = "compression";

    public static final String OFFICE = "office";

    public static final String LOGS = "logs";

    public static final String IMAGE_CACHE = "img";


    public static final String IMAGE_OCR = "ocr_img";


    public static final String SHARE = "share";


    @Retention(RetentionPolicy.SOURCE)
    public @interface FileDir {

    }


    /**
     * Tries external storage first and falls back to internal storage. The directory is created if
     * it is missing.
     */
    public static File getCacheDirectory(Context context, String path) {
        File appCacheDir = getExternalCacheDirectory(context, path);
        if (appCacheDir == null) {
            appCacheDir = getInternalCacheDirectory(context, path);
        }
        if (appCacheDir != null && !appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }

    public static File getAppDataDirectory(Context context, @DataFileUtil.FileDir String fileDir) {
        File cache = new File(context.getFilesDir(), fileDir);
        if (!cache.exists()) {
            // Only one level is created, so fileDir must be a single name directly under the files
            // directory.
            cache.mkdir();
        }
        return cache;
    }

    /**
     * Returns a directory used for storing cache files on the external storage. Note, this directory may not always be
     * available as external storage may be removed or not available.
     * <p>
     * e.g.
     * <p>
     * cte : /storage/emulated/0/Android/data/name_of_package/files/name_of_sub
     */
    public static File getExternalCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(type)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                // With a type, this returns the external files directory for that type, not the
                // cache directory.
                appCacheDir = context.getExternalFilesDir(type);
            }
            if (appCacheDir == null) {
                // Fallback path built by hand when the platform returns no directory.
                appCacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache/" + type);
            }
            if (appCacheDir != null && !appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
        }
        return appCacheDir;
    }

    /**
     * Returns a directory used for storing cache files from the inner storage. Note, these files will be removed if app
     * uninstalled.
     * <p>
     * e.g.
     * <p>
     * cte : files/name_of_sub
     */
    public static File getInternalCacheDirectory(Context context, String type) {

        // An empty type gives the cache directory. Otherwise the directory is under the files
        // directory and is not created here.
        if (TextUtils.isEmpty(type)) {
            return context.getCacheDir();
        } else {
            return new File(context.getFilesDir(), type);
        }

    }

    public static File getCacheImageFile(Context context, String fileName) {
        // Only the path is built. The file itself is not created.
        return new File(getCacheDirectory(context, IMAGE_CACHE).getAbsolutePath() + "/" + fileName);
    }
}
