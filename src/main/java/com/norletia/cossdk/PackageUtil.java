/*
 * Looks up the installed package's version name and returns null when the lookup throws for any
 * reason, since every exception is swallowed.
 */
package com.norletia.cossdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * 获取APP版本号
     *
     * @param ctx context
     */
    public static String getAppVersionName(Context ctx) {
        String versionName = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }
}
