/*
 * Hands the application to Utils.init at startup, so Utils.getApp and the helpers built on it work
 * afterwards.
 */
package com.norletia.ptbjz;

import android.app.Application;

import org.norletia.common.util.util.Utils;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
