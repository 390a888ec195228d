/*
 * Holds the Application given to init in a static field. getApp throws a NullPointerException
 * naming init when called before it, and a later init call replaces the stored app.
 */
package org.norletia.common.util.util;

import android.app.Application;

public final class Utils {

    private static Application sApplication;

    private Utils() {
    }

    public static void init(Application app) {
        sApplication = app;
    }

    public static Application getApp() {
        if (sApplication == null) {
            throw new NullPointerException("Utils.init(Application) was not called");
        }
        return sApplication;
    }
}
