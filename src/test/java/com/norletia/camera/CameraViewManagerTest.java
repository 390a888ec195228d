package com.norletia.camera;

import static com.norletia.camera.CameraScreen.camera;
import static com.norletia.camera.CameraScreen.field;
import static com.norletia.camera.CameraScreen.showPreview;
import static com.norletia.camera.ReactHost.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.hardware.Camera;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.norletia.camera.camera.TakePictureModel;
import com.norletia.camera.cons.CameraState;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.view.CameraLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraViewManagerTest {
    private final List<String> events = new ArrayList<String>();
    private ViewManager manager;
    private CameraLayout view;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        CameraScreen.device();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = ReactHost.context(activity, events);
        manager = new CameraViewPackage().createViewManagers(context).get(0);
        view = (CameraLayout) manager.createView(new ThemedReactContext(context, activity), new JSResponderHandler());
        view.setId(7);
        camera(view).getParameters().set("flash-mode-values", "off,torch");
        manager.receiveCommand(view, CameraViewManager.COMMAND_START_PREVIEW, null);
        showPreview(view);
    }

    @Test
    public void exportsItsCommandsAndDirectEvents() {
        assertEquals("ABCCameraView", manager.getName());
        Map<String, Integer> commands = manager.getCommandsMap();
        assertEquals(Integer.valueOf(1), commands.get("stopPreview"));
        assertEquals(Integer.valueOf(2), commands.get("startPreview"));
        assertEquals(Integer.valueOf(3), commands.get("take"));
        assertEquals(Integer.valueOf(4), commands.get("release"));
        Map<String, Object> exported = manager.getExportedCustomDirectEventTypeConstants();
        assertEquals("onPictureTaken", ((Map<?, ?>) exported.get("onPictureTaken")).get("registrationName"));
        assertEquals("onOpenFail", ((Map<?, ?>) exported.get("onOpenFail")).get("registrationName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachPropReachesTheCamera() {
        manager.updateProperties(view, props("flash", "torch", "edgeColor", "#FF00FF00", "edgeStatus", true, "continuous", true));
        Camera back = camera(view);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        assertEquals(0xFF00FF00, ((Paint) field(field(view, "croppingPolygonOverlayView"), "paint")).getColor());
        assertNotNull(field(shadowOf(back), "previewCallback"));
        assertEquals(TakePictureModel.MORE, field(field(view.getCameraView(), "cameraSession"), "takePictureModel"));
        manager.updateProperties(view, props("edgeStatus", false, "continuous", false));
        assertNull(field(shadowOf(back), "previewCallback"));
        assertEquals(TakePictureModel.SINGLE, field(field(view.getCameraView(), "cameraSession"), "takePictureModel"));
        manager.updateProperties(view, props("devicePosition", "front"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        manager.updateProperties(view, props("devicePosition", "back"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void releasedCameraIsOpenedAgainAndAFailedOpenIsAnError() {
        Camera released = camera(view);
        manager.receiveCommand(view, CameraViewManager.RELEASE, null);
        manager.receiveCommand(view, CameraViewManager.COMMAND_START_PREVIEW, null);
        showPreview(view);
        assertTrue(shadowOf(released).isReleased());
        assertFalse(shadowOf(camera(view)).isReleased());
        assertEquals(CameraState.READY, field(field(view.getCameraView(), "cameraSession"), "state"));

        // the front camera reports a broken preview frame rate list
        Camera front = Camera.open(1);
        front.getParameters().set("preview-fps-range-values", "(x,y)");
        front.release();
        manager.updateProperties(view, props("devicePosition", "front"));
        assertNull(camera(view));
        assertEquals(CameraState.ERROR, field(field(view.getCameraView(), "cameraSession"), "state"));
        assertTrue(events.toString(), events.get(0).startsWith("7 onOpenFail"));
    }

    @Test
    public void viewWithoutListenerOrOverlayPreviewsAndTurnsToPhotoMode() {
        ABCCameraView bare = new ABCCameraView(view.getContext());
        bare.startCameraPreview();
        showPreview(bare);
        bare.setPhotoProcessMode(PhotoProcessMode.PHOTO);
        assertEquals(CameraState.READY, field(field(bare, "cameraSession"), "state"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void takeAndOpenFailReachJsAndUnknownCommandsThrow() throws Exception {
        manager.receiveCommand(view, CameraViewManager.TAKE, null);
        // Robolectric's camera delivers an empty picture: processing fails and says so
        CameraScreen.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowToast.shownToastCount() == 1;
            }
        });
        assertEquals("[7 onPictureTaken null]", events.toString());
        view.getCameraView().onCameraInitializationFailure("camera in use");
        assertEquals("7 onOpenFail {\"message\":\"camera in use\"}", events.get(1));
        try {
            manager.receiveCommand(view, 99, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // unsupported
        }
    }
}
