/*
 * Shows short toasts on the application from Utils.getApp, so Utils.init must have run first. The
 * resource overload resolves the text and delegates to the text overload.
 */
package org.norletia.common.util.util;

import android.widget.Toast;

public final class AToastUtils {

    private AToastUtils() {
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        showShort(Utils.getApp().getText(resId));
    }
}
