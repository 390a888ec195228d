/*
 * Turns raw touch events into taps and flings with a GestureDetector and reports them to a
 * callback. Events arrive either forwarded through onTouchEvent or from a touch listener that
 * attachTouchView installs on a view.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CameraTouchManager {

    private OnCameraHelperCallBack cameraHelperCallBack;
    private GestureDetector gestureDetector;
    private View touchView;

    GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // Fires only once the detector has ruled out a double tap, with coordinates
                    // relative to the touched view.
                    cameraHelperCallBack.onContentClick(e.getX(), e.getY());
                    return true;
                }


                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Velocities are truncated to int and negated, so a fling at 1200.7 px/s to
                    // the right reports -1200.
                    cameraHelperCallBack.onContentFling(-1* (int) velocityX, -1* (int) velocityY);
                    return true;
                }
            };

    public void onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }


    public void attachTouchView(View view){
        touchView = view;
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    public CameraTouchManager(Context context, OnCameraHelperCallBack cameraHelperCallBack) {
        this.cameraHelperCallBack = cameraHelperCallBack;
        // gestureListener already exists here, because field initializers run before the
        // constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);
    }


    public interface OnCameraHelperCallBack{

        void onContentFling(int speedX, int speedY);

        void onContentClick(float x, float y);
    }


}
