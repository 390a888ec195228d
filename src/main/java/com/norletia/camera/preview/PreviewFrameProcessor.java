/*
 * Runs live edge detection on camera preview frames without blocking the main thread.
 * onPreviewFrame keeps only frames that arrive in the current callback buffers and hands them to
 * submitFrame. submitFrame wraps one frame in a FrameTask for the worker HandlerThread, where
 * processFrame finds a LiveEdgeQuad. The result comes back through a main-looper Handler to the
 * ProcessListener. The volatile processing flag is set on submit and cleared when a result arrives
 * on the main thread, so frames that arrive in between are dropped.
 */
package com.norletia.camera.preview;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norletia.camera.camera.CameraControl;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.timing.Stopwatch;
import com.norletia.camera.timing.StopwatchRecorder;
import com.norletia.camera.utils.ALog;

public class PreviewFrameProcessor implements Camera.PreviewCallback {
    private HandlerThread processThread = null;
    private Handler processHandler;
    private Handler resultHandler;
    private CaptureConfig cameraConfig;
    private ProcessListener listener = null;
    /**
     * Written by submitFrame on the preview-callback thread and by resultHandler on the main
     * thread, hence volatile; it keeps at most one frame in flight.
     */
    private volatile boolean processing = false;
    /**
     * Buffers registered with the camera; onPreviewFrame compares the first two entries by
     * reference, so this array needs at least two.
     */
    private byte[][] frameBuffers;

    public PreviewFrameProcessor(CaptureConfig config, ProcessListener listener) {
        this.cameraConfig = config;
        this.listener = listener;
        this.processThread = new HandlerThread("process_frame");
        this.processThread.start();
        this.processHandler = new Handler(this.processThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processFrame((FrameTask)msg.obj);
            }
        };
        this.resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processing = false;
                deliverResult((FrameResult)msg.obj);
            }
        };
    }

    // Runs on the worker thread: detects the edge quad and posts the result to the main thread.
    private void processFrame(FrameTask task) {
        LiveEdgeQuad liveEdgeQuad = null;
        // A zero dimension skips detection but still posts an empty result, so the processing flag
        // is still reset afterwards.
        if(task.width != 0 && task.height != 0) {
            com.microsoft.ai.LensProcessor lensProcessor = com.microsoft.ai.ProductivityFactory.getInstance();
            if(lensProcessor != null) {
                liveEdgeQuad = lensProcessor.detectLiveEdgeQuad(task.data, task.width, task.height);
                if(liveEdgeQuad != null && liveEdgeQuad.quad != null) {
                    liveEdgeQuad.quad.isRectangle(task.width, task.height);
                }
            }
        }

        // Records the LiveEdge timing entry that submitFrame created in this frame's session.
        task.session.record(task.sessionEntry);
        if(liveEdgeQuad == null) {
            // Listeners always receive a LiveEdgeQuad object; when nothing was detected its quad
            // is null.
            liveEdgeQuad = new LiveEdgeQuad(null, false);
        }

        Message msg = Message.obtain(this.resultHandler, 0, new FrameResult(task, liveEdgeQuad));
        msg.sendToTarget();
    }

    private void deliverResult(FrameResult result) {
        if(this.listener != null) {
            this.listener.handleResult(result);
        }

    }

    /**
     * If there is no CameraControl, the frame is dropped and processing stays false, so the next
     * frame tries again.
     */
    public void submitFrame(byte[] data) {
        if(this.processing) {
            return;
        }
        StopwatchRecorder session = new StopwatchRecorder();
        CameraControl control = this.cameraConfig.getCameraSurface();
        if(control != null) {
            this.processing = true;
            FrameTask task = new FrameTask();
            int[] size = control.getPreviewSize();
            task.rotation = this.cameraConfig.getDisplayRotation();
            task.width = size[0];
            task.height = size[1];
            // This is the camera's own buffer, not a copy.
            task.data = data;
            task.session = session;
            task.sessionEntry = session.createStopwatch("LiveEdge");
            Message msg = Message.obtain(this.processHandler, 0, task);
            msg.sendToTarget();
        }

    }

    public void setFrameBuffers(byte[][] frameBuffers) {
        this.frameBuffers = frameBuffers;
    }

    public byte[][] getFrameBuffers() {
        return this.frameBuffers;
    }

    public void release() {
        // Queued frames and undelivered results are discarded before the worker looper is asked to
        // quit.
        this.resultHandler.removeCallbacksAndMessages(null);
        this.processHandler.removeCallbacksAndMessages(null);
        this.processThread.quitSafely();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In PHOTO mode frames are not analysed; the buffer goes straight back to the camera so
        // that preview keeps delivering frames.
        if(listener != null && listener.getModel() == PhotoProcessMode.PHOTO) {
            camera.addCallbackBuffer(data);
            return;
        }
        if(this.frameBuffers != null) {
            // Only accept frames delivered in one of the two current callback buffers.
            int i;
            for(i = 0; i < 2 && this.frameBuffers[i] != data; ++i) {
            }

            // i reaching 2 means data matched neither current buffer, so it belongs to a buffer
            // queued before the buffers were last replaced.
            if(i == 2) {
                ALog.dTag("CameraPreviewTask", "Ignore received data which was added before the last stopLiveEdge().");
                return;
            }
            this.submitFrame(data);
        }
    }

    public static class FrameResult {
        public FrameTask task;
        public LiveEdgeQuad quad;

        public FrameResult(FrameTask task, LiveEdgeQuad quad) {
            this.task = task;
            this.quad = quad;
        }
    }

    public static class FrameTask {
        public StopwatchRecorder session;
        public Stopwatch sessionEntry;
        public int width;
        public int height;
        public int rotation;
        public byte[] data;
    }

    /**
     * getModel is read on every preview frame to choose between passing the buffer back and
     * running detection; handleResult runs on the main thread.
     */
    public interface ProcessListener {
        void handleResult(FrameResult result);

        PhotoProcessMode getModel();
    }
}
