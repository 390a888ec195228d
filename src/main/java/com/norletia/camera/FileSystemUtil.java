/*
 * Resolves content, document and file Uris to filesystem paths, and compresses JPEGs with Luban.
 * Document Uris from the media and downloads providers get special handling. Other content Uris
 * are looked up through the MediaStore DATA column, and file Uris give their path directly.
 * Compression writes into a "Luban" directory and reports through OnCompressFileListener. The
 * Bitmap overload first saves the bitmap to a temporary JPEG and then follows the File path.
 */
package com.norletia.camera;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.norletia.common.util.util.Utils;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FileSystemUtil {


    /**
     * The branch splits at API 19, where DocumentsContract document Uris appear. Either branch
     * returns null when no path can be resolved.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // 4.4 之前
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return getRealPathFromUriBelowAPI19(context, contentUri);
        } else {
            // 4.4 及以上
            return getRealPathFromUriAboveApi19(context, contentUri);
        }
    }


    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }


    @SuppressLint("NewApi")
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        // 以下是document类型的 uri
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // MediaProvider
            if (isMediaDocument(uri)) {
                // Media document ids have the form "type:id", so "image:42" yields "42", which is
                // looked up only in the external Images table; an id without ':' makes split()[1]
                // throw.
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider: "raw:" ids hold the file path, other ids are numbers or have a prefix
                if (documentId.startsWith("raw:")) {
                    filePath = documentId.substring("raw:".length());
                } else if (documentId.matches("\\d+")) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = getDataColumn(context, contentUri, null, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 以下是content类型的uri
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // 以下是file类型的uri
            filePath = uri.getPath();
        }
        return filePath;
    }


    /**
     * Reads only the DATA column of the first matching row. A query failure of any kind is
     * swallowed and yields null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // 查询失败时返回 null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents"
                .equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents"
                .equals(uri.getAuthority());
    }

    /**
     * ignoreBy(100) makes Luban leave files under 100 KB uncompressed. The result arrives
     * asynchronously through the listener, and a null listener is tolerated here.
     */
    public static void compressJPG(Context context, File targetFile, OnCompressFileListener
            listener) {
        String baseTempFile = getPath(context);
        Luban.with(context)
                .load(targetFile)
                .ignoreBy(100)
                .setTargetDir(baseTempFile)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (listener != null) {
                            listener.onCompressSucc(file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onCompressFail();
                        }
                    }
                }).launch();
    }

    /**
     * Unlike the File overload, this one calls listener.onCompressFail() directly when saving
     * fails, so it needs a non-null listener.
     */
    public static void compressJPG(Context context, Bitmap targetBitmap, OnCompressFileListener
            listener) {
        File file = null;
        try {
            file = getSaveBitmap(targetBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file == null) {
            listener.onCompressFail();
            return;
        }
        compressJPG(context, file, listener);
    }

    /**
     * Always writes to the same tempSave.jpg under the app's img data directory, overwriting the
     * previous file, at JPEG quality 100. It uses the application from Utils.getApp() rather than
     * a passed context, and any IOException from opening the stream propagates.
     */
    public static File getSaveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(DataFileUtil.getAppDataDirectory(Utils.getApp(), DataFileUtil
                .IMAGE_CACHE), "tempSave.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Flush and close run only when the stream was opened; a failure while closing also
            // surfaces as IOException.
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        return file;
    }

    /**
     * Prefers the app's folder on mounted external storage and falls back to internal files; the
     * directory is created when it is missing.
     */
    private static String getPath(Context context) {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/Luban/";
        else
            path = context.getFilesDir().getAbsolutePath() + "/Luban/";
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }


    public interface OnCompressFileListener {

        void onCompressSucc(String filePath);

        void onCompressFail();
    }

}
