package com.norletia.camera.view;

import static com.norletia.camera.CameraScreen.page;
import static com.norletia.camera.CameraScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norletia.camera.R;
import com.norletia.camera.listener.OnCropViewListener;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.ProcessResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {
    private CropView cropView;
    private View drawView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cropView = new CropView(activity);
        cropView.setScreenLandscapeWidth(1000);
        // page x 80..320, y 60..180 of 400 x 300; the image shows at view (x, y + 150)
        cropView.setCropData(page(400, 300, 0.2f, 0.2f, 0.8f, 0.6f), new CroppingQuad(new float[]{80, 60, 80, 180, 320, 180, 320, 60}));
        cropView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        cropView.layout(0, 0, 400, 600);
        drawView = cropView.getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void draggingACornerMovesItAndInvalidMovesAreRefused() {
        cropView.setCropMagnifierEnabled(true);
        View magnifier = cropView.findViewById(R.id.crop_magnifier);
        touch(MotionEvent.ACTION_DOWN, 80, 210);
        touch(MotionEvent.ACTION_MOVE, 100, 230);
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        touch(MotionEvent.ACTION_UP, 100, 230);
        assertEquals(View.INVISIBLE, magnifier.getVisibility());
        CroppingQuad quad = cropView.getCropQuad();
        assertEquals(100, quad.topLeftX);
        assertEquals(80, quad.topLeftY);
        assertEquals(320, quad.bottomRightX);
        // the top-left corner past the bottom-right one would fold the quad
        touch(MotionEvent.ACTION_DOWN, 100, 230);
        touch(MotionEvent.ACTION_MOVE, 350, 360);
        touch(MotionEvent.ACTION_UP, 350, 360);
        assertEquals(100, cropView.getCropQuad().topLeftX);
        cropView.reset();
        assertEquals(80, cropView.getCropQuad().topLeftX);
    }

    @Test
    public void rotatedCropGivesTheQuadInTheTurnedBitmapAndCropsIt() throws Exception {
        cropView.setBitmapRotate(90);
        // turned 90 degrees clockwise, the 400 x 300 bitmap is 300 x 400
        CroppingQuad quad = cropView.getCropQuad();
        assertEquals(120, quad.topLeftX);
        assertEquals(80, quad.topLeftY);
        assertEquals(240, quad.bottomRightX);
        assertEquals(320, quad.bottomRightY);
        final ProcessResult[] result = new ProcessResult[1];
        cropView.cropDone(new OnCropViewListener() {
            @Override
            public void onCropResult(ProcessResult processResult) {
                result[0] = processResult;
            }

            @Override
            public void onCropFail() {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals(120, result[0].cropBitmap.getWidth(), 2);
        assertEquals(240, result[0].cropBitmap.getHeight(), 2);
        assertTrue(result[0].cropBitmap.getPixel(60, 5) == 0xFFFFFFFF);
    }
}
