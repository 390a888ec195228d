package com.calsazo.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norletia.camera.util.ABCImageProcessingUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CalsaZoNativeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Text-like lines on white paper, turned by degrees. */
    private static Bitmap text(float degrees) {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.rotate(degrees, 300, 200);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int y = 60; y < 340; y += 30) {
            for (int x = 100; x < 500; x += 24) {
                canvas.drawRect(x, y, x + 18, y + 8, paint);
            }
        }
        return bitmap;
    }

    @Test
    public void changeAngleFontLevelsTheText() {
        assertEquals(5, CalsaZoNative.getAnglePixels(text(5)), 0.5);
        assertEquals(-4, CalsaZoNative.getAnglePixels(text(-4)), 0.5);
        Bitmap levelled = ABCImageProcessingUtil.changeAngleFont(text(5));
        assertEquals(0, CalsaZoNative.getAnglePixels(levelled), 0.5);
    }

    /** Lines of 26 px text, 700 x 500, brought down by factor and back up. */
    private static Bitmap lines(int factor) {
        Bitmap bitmap = Bitmap.createBitmap(700, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(26);
        for (int y = 40; y < 490; y += 36) {
            canvas.drawText("The quick brown fox jumps over the lazy dog 1234", 20, y, paint);
        }
        return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bitmap, 700 / factor, 500 / factor, true), 700, 500, true);
    }

    private float checkBlur(int factor) {
        String path = CalsaZoNative.getImagePath(lines(factor), new File(folder.getRoot(), factor + ".jpg").getPath());
        assertEquals(700, BitmapFactory.decodeFile(path).getWidth());
        return CalsaZoNative.checkBlur(path);
    }

    @Test
    public void textAtAQuarterOfItsResolutionIsBlurredAndAtHalfItIsNot() {
        float sharp = checkBlur(1), half = checkBlur(2), quarter = checkBlur(4);
        assertTrue(sharp + " " + half + " " + quarter, sharp < half && half < CalsaZoNative.MAX_BLUR_VAL && CalsaZoNative.MAX_BLUR_VAL < quarter);
        assertTrue(CalsaZoNative.getBlurStatus(lines(4)));
        assertFalse(CalsaZoNative.getBlurStatus(lines(2)));
        assertNull(CalsaZoNative.getImagePath(lines(1), new File(folder.getRoot(), "missing/dir.jpg").getPath()));
    }
}
