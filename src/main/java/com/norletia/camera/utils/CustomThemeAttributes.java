/*
 * Reads the theme's android:colorBackground once at construction, falling back to black when the
 * theme does not set it. The TypedArray is recycled right after the read, and the getter serves
 * the cached value.
 */
package com.norletia.camera.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class CustomThemeAttributes {
    private final int backgroundColor;

    public CustomThemeAttributes(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        backgroundColor = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
