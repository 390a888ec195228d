/*
 * Stores the upload path prefix in the app's default shared preferences under one key, read by
 * COSSDK before each upload and written after each success.
 */
package com.norletia.cossdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PaitiPrefAppStore {
    private static final String EXT_PATH = "extra_path";

    /**
     * get Default sharedPreferences object
     *
     * @param context context
     * @return default sharedPrederences
     */
    protected static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getExtraPath(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Returns null until setExtraPath has stored a value, which COSSDK replaces with its
        // fallback prefix.
        return preferences.getString(EXT_PATH, null);
    }

    public static void setExtraPath(Context context, String ext) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EXT_PATH, ext);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }


}
