/*
 * A centered hint panel that inflates its layout into itself and keeps references to the layout's
 * two text views.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletia.camera.R;

public class CameraModeHintView extends LinearLayout {

    private TextView tvMode;
    private TextView tvTitle;
    /**
     * When run, it hides the whole panel with GONE, which also frees its layout space; as a
     * Runnable it can be posted to the view for a delayed hide.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };
    public CameraModeHintView(@NonNull Context context) {
        this(context, null);
    }

    public CameraModeHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraModeHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }



    private void initView() {
        setGravity(Gravity.CENTER);
        // Inflating with this as the root attaches the layout's views as children here, which the
        // findViewById lookups below rely on.
        inflate(getContext(), R.layout.view_camera_model_hint,this);
        tvMode = (TextView) findViewById(R.id.tv_model);
        tvTitle = (TextView) findViewById(R.id.tv_model_title);
    }
}
