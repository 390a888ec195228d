package com.norletia.camera;

import static com.norletia.camera.ReactHost.props;

import android.app.Activity;
import android.hardware.Camera;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.norletia.camera.view.CameraLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The React Native host's part, as an example: takes the view manager from CameraViewPackage,
 * creates ABCCameraView, sets each prop and sends each command as RN's UI manager would, and
 * prints the events that reach JS. Run with: mvn -B test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    @SuppressWarnings("unchecked")
    public void hostTheCameraView() throws Exception {
        CameraScreen.device();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<String>();
        ReactApplicationContext context = ReactHost.context(activity, events);
        ViewManager manager = new CameraViewPackage().createViewManagers(context).get(0);
        Map<String, Integer> commands = manager.getCommandsMap();
        System.out.println("view " + manager.getName() + ", commands " + commands);
        System.out.println("direct events " + manager.getExportedCustomDirectEventTypeConstants());

        CameraLayout view = (CameraLayout) manager.createView(new ThemedReactContext(context, activity), new JSResponderHandler());
        view.setId(11);
        for (Object[] prop : new Object[][]{{"flash", "torch"}, {"edgeColor", "#FF00C853"}, {"continuous", true},
                {"devicePosition", "front"}, {"devicePosition", "back"}}) {
            manager.updateProperties(view, props(prop));
            System.out.println("prop " + prop[0] + "=" + prop[1] + " -> camera " + ShadowCamera.getLastOpenedCameraId());
        }
        for (String command : new String[]{"startPreview", "take", "stopPreview", "release"}) {
            manager.receiveCommand(view, commands.get(command), null);
            if (command.equals("startPreview")) {
                CameraScreen.showPreview(view);
                manager.updateProperties(view, props("edgeStatus", true));
                Camera camera = CameraScreen.camera(view);
                System.out.println("preview running " + org.robolectric.Shadows.shadowOf(camera).isPreviewing()
                        + ", live edge buffers " + org.robolectric.Shadows.shadowOf(camera).getAddedCallbackBuffers().size());
            }
            System.out.println("command " + command + " sent");
        }
        view.getCameraView().onCameraInitializationFailure("camera in use");
        System.out.println("events that reached JS: " + events);
    }
}
