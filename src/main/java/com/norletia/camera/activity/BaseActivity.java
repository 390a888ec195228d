/*
 * Activity base class that only forwards onCreate to the platform.
 */
package com.norletia.camera.activity;

import android.app.Activity;
import android.os.Bundle;

class BaseActivity  extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
