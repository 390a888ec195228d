package com.norletia.camera.view;

import static com.norletia.camera.CameraScreen.camera;
import static com.norletia.camera.CameraScreen.field;
import static com.norletia.camera.CameraScreen.launch;
import static com.norletia.camera.CameraScreen.page;
import static com.norletia.camera.CameraScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.microsoft.ai.LensProcessorTest;
import com.norletia.camera.R;
import com.norletia.camera.camera.CameraControl;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.preview.CameraSurfaceProvider;
import com.norletia.camera.preview.CaptureConfig;
import com.norletia.camera.preview.PreviewFrameProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraOverlayTest {

    private static int pixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void liveEdgeDrawsThePageQuadInTheEdgeColourUntilStopped() throws Exception {
        CameraLayout layout = (CameraLayout) launch().findViewById(R.id.abc_camera_layout);
        final View overlay = (View) field(layout, "croppingPolygonOverlayView");
        layout.setEdgeColor("#FF00FF00");
        layout.startLiveEdge();
        Camera camera = camera(layout);
        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        assertEquals(2, buffers.size());
        byte[] frame = LensProcessorTest.nv21(page(640, 480, 0.25f, 0.2f, 0.75f, 0.8f));
        System.arraycopy(frame, 0, buffers.get(0), 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffers.get(0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pixels(overlay, Color.GREEN) > 100;
            }
        });
        layout.stopLiveEdge();
        assertEquals(0, pixels(overlay, Color.GREEN));
    }

    @Test
    public void aFrameBeforeTheCameraIsThereDoesNotStopLiveEdge() throws Exception {
        final CameraControl[] control = new CameraControl[1];
        final List<LiveEdgeQuad> quads = new ArrayList<LiveEdgeQuad>();
        PreviewFrameProcessor processor = new PreviewFrameProcessor(new CaptureConfig(new CameraSurfaceProvider() {
            @Override
            public CameraControl getCameraSurface() {
                return control[0];
            }
        }), new PreviewFrameProcessor.ProcessListener() {
            @Override
            public void handleResult(PreviewFrameProcessor.FrameResult result) {
                quads.add(result.quad);
            }

            @Override
            public PhotoProcessMode getModel() {
                return PhotoProcessMode.DOCUMENT;
            }
        });
        byte[] frame = LensProcessorTest.nv21(page(640, 480, 0.25f, 0.2f, 0.75f, 0.8f));
        processor.submitFrame(frame);
        control[0] = ((CameraLayout) launch().findViewById(R.id.abc_camera_layout)).getCameraView().getCameraSurface();
        processor.submitFrame(frame);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quads.size() == 1;
            }
        });
        assertTrue(quads.get(0).quad != null);
    }

    @Test
    public void gridDrawsTwoLinesEachWay() {
        CameraGridView grid = new CameraGridView(Robolectric.buildActivity(android.app.Activity.class).get());
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 150);
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // vertical lines at x 100 and 200, horizontal ones at y 50 and 100: white where they lie
        for (int[] at : new int[][]{{100, 20}, {200, 120}, {20, 50}, {280, 100}}) {
            int pixel = bitmap.getPixel(at[0], at[1]) | bitmap.getPixel(at[0] - 1, at[1]) | bitmap.getPixel(at[0], at[1] - 1);
            assertEquals(Color.WHITE, pixel | 0xFF000000);
        }
        assertTrue(bitmap.getPixel(150, 75) == 0 && bitmap.getPixel(50, 20) == 0);
    }
}
