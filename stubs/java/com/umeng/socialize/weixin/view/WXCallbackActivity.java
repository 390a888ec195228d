/*
 * Stand-in for Umeng's WXCallbackActivity (share and sign-in service, not rebuilt):
 * a plain activity that receives the WeChat callback and finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
