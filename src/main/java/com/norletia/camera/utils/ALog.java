/*
 * Thin wrappers over android.util.Log at debug level. dTag joins its values with single spaces,
 * writing a Throwable as its stack trace and anything else through String.valueOf, so a null value
 * prints as "null".
 */
package com.norletia.camera.utils;

import android.util.Log;

public class ALog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void dTag(String tag, Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content instanceof Throwable ? Log.getStackTraceString((Throwable) content) : String.valueOf(content));
        }
        Log.d(tag, sb.toString());
    }
}
