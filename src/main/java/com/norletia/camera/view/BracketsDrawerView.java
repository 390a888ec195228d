/*
 * Draws a focus-bracket drawable around a rectangle and fades it out after focus succeeds.
 * beginFocusRect stores the rectangle, marks the brackets as shown, cancels any running fade and
 * redraws. endFocusSuccess starts a 1.5-second fade, and the end of that fade triggers another
 * redraw. onDraw paints only while the shown flag is set and a rectangle is present.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norletia.camera.R;
import com.norletia.camera.plugin.IBracketsDrawer;

public class BracketsDrawerView extends View implements IBracketsDrawer {
    private Drawable drawable;
    private boolean mIsShowing;
    private Rect mRect;
    /**
     * One instance serves every focus cycle. Each endFocusSuccess restarts it, and beginFocusRect
     * clears it from the view so the brackets become opaque again.
     */
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
    public BracketsDrawerView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BracketsDrawerView(Context context) {
        this(context,null);
    }

    public BracketsDrawerView(Context context, AttributeSet attrs) {
        this(context,attrs,-1);

    }

    private void init() {
        mIsShowing= false;
        mRect = null;
        drawable = getResources().getDrawable(R.drawable.ic_focus);
        alphaAnimation.setDuration(1500);
        // the brackets stay faded out until the next focus begins
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                update();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    @Override
    protected void onDraw(Canvas canvas) {
        if(mIsShowing&&mRect!=null){

            int w = mRect.width();
            int h = mRect.height();

            int iw = drawable.getMinimumWidth();
            int ih = drawable.getMinimumHeight();

            // Pads each side by a quarter of the size difference, so the drawn width lands midway
            // between the rectangle's width and the drawable's natural width. For example, a
            // 200-wide rect with a 120-wide drawable gives gw = -20 and bounds 160 wide. A larger
            // drawable gives positive padding and grows the bounds.
            int gw = (int) ((iw-w)/4f);
            int gh = (int) ((ih-h)/4f);

            drawable.setBounds(mRect.left-gw,mRect.top-gh,mRect.right+gw,mRect.bottom+gh);
            drawable.draw(canvas);
        }
    }
    public void update() {
        invalidate();
    }


    public void showBrackets() {
        if(!mIsShowing){
            mIsShowing = true;
            update();
        }
    }

    public void hideBrackets() {
        if(mIsShowing){
            mIsShowing = false;
            update();
        }

    }

    /**
     * Keeps the caller's Rect object itself and does not redraw; beginFocusRect calls update
     * afterwards.
     */
    public void setRect(Rect rect) {
        mRect = rect;
    }


    @Override
    public void beginFocusRect(Rect rect) {
        setRect(rect);
        showBrackets();
        clearAnimation();
        update();
    }

    @Override
    public void endFocusSuccess(Rect rect) {

        startAnimation(alphaAnimation);
    }

    @Override
    public View getView() {
        return this;
    }
}
