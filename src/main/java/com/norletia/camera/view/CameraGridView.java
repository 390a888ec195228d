/*
 * Paints thin white lines across the view to split it into a grid, three by three with the default
 * counts.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridView extends View {
    private int wLineCount = 3;
    private int hLineCount = 3;
    private Paint paint;

    public CameraGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraGridView(Context context) {
        this(context,null);
    }

    public CameraGridView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    private void init(){
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the view has been measured.
        if(getMeasuredWidth() == 0 || getMeasuredHeight() == 0){
            return;
        }
        float ws= (float) getMeasuredWidth()/wLineCount;
        float hs = (float) getMeasuredHeight()/hLineCount;

        float h = (float) getMeasuredHeight();

        // Horizontal lines: with a height of 900, hs is 300 and the loop draws at y = 300 and 600,
        // with no line at 0 or at the bottom edge.
        for(int i=0;i<wLineCount-1;i++){
            float cw = i*hs+hs;
            canvas.drawLine(0,cw,getMeasuredWidth(),cw,paint);
        }

        // Vertical lines go at multiples of ws in the same way.
        for(int i=0;i<hLineCount-1;i++){
            float cw = i*ws+ws;
           canvas.drawLine(cw,0,cw,h,paint);
        }
    }


}
