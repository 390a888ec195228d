package com.calsazo.education;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void aBlurredCopyIsBlurrierThanTheSharpPicture() throws Exception {
        Bitmap sharp = text(0);
        Bitmap blurred = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(sharp, 75, 50, true), 600, 400, true);
        String sharpPath = CalsaZoNative.getImagePath(sharp, new File(folder.getRoot(), "sharp.jpg").getPath());
        String blurredPath = CalsaZoNative.getImagePath(blurred, new File(folder.getRoot(), "blurred.jpg").getPath());
        assertEquals(600, BitmapFactory.decodeFile(sharpPath).getWidth());
        assertTrue(CalsaZoNative.checkBlur(sharpPath) < CalsaZoNative.checkBlur(blurredPath));
        assertTrue(CalsaZoNative.getBlurStatus(blurred));
        assertTrue(!CalsaZoNative.getBlurStatus(sharp));
        assertNull(CalsaZoNative.getImagePath(sharp, new File(folder.getRoot(), "missing/dir.jpg").getPath()));
    }
}
