/*
 * Hosts a camera preview, hooks a focus-bracket view and a cropping overlay into it, and turns
 * camera callbacks into results for an OnTakePhotoListener. A captured file is decoded, rotated by
 * 270 degrees, passed through ABCImageProcessingUtil.changeAngleFont and saved again through
 * FileSystemUtil, and its path is then reported. Each failure along that path ends in the
 * listener's onTakeFail. Touches on the preview go to a CameraTouchManager, whose confirmed single
 * taps come back here as focus requests.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norletia.camera.ABCCameraView;
import com.norletia.camera.FileSystemUtil;
import com.norletia.camera.R;
import com.norletia.camera.camera.TakePictureModel;
import com.norletia.camera.event.CameraEventHelper;
import com.norletia.camera.listener.ABCCameraListener;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.PhotoProcessUtils;
import com.norletia.camera.util.ABCImageProcessingUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.norletia.common.util.util.AToastUtils;

public class CameraLayout
        extends FrameLayout implements ABCCameraListener, CameraTouchManager.OnCameraHelperCallBack {
    private static final String TAG = "CameraLayout";
    ABCCameraView cameraView;
    BracketsDrawerView bracketsDrawerView;
    CroppingPolygonOverlayView croppingPolygonOverlayView;
    CameraGridView gridView;
    CameraTouchManager cameraEventManager;
    CameraModeHintView hintView;

    /**
     * Holds the last position string passed to switchCamera; it starts as back and is compared
     * against the next request.
     */
    private String cameraPosition = "back";
    private boolean isInitCamera = false;

    private OnTakePhotoListener mOnTakePhotoListener;

    public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CameraLayout(Context context) {
        this(context,null);
    }

    public CameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    private void initView(){
        Context context = getContext();
        cameraView = new ABCCameraView(context);
        bracketsDrawerView = new BracketsDrawerView(getContext());
        croppingPolygonOverlayView = new CroppingPolygonOverlayView(getContext());

        // The bracket view and the overlay are handed to the camera view rather than added here;
        // the camera view is the only child this layout adds.
        cameraView.setBracketsDrawer(bracketsDrawerView);
        cameraView.setFrameOverlay(croppingPolygonOverlayView);

        addView(cameraView);
        cameraView.setCameraListener(this);
        cameraView.setTakePhotoModel(TakePictureModel.SINGLE);

          // This layout is the callback, so the taps and flings the manager detects arrive at
          // onContentClick and onContentFling.
          cameraEventManager = new CameraTouchManager(getContext(), this);
    }

    public ABCCameraView getCameraView() {
        return cameraView;
    }



    /** @hide */
    @Override
    public void onTakeSuccess(String filePath, Bitmap  bitmap, CroppingQuad photoQuad) {

        // A null path goes to the listener as a failure, without the toast that onTakeFail shows.
        if(filePath == null){
            if(mOnTakePhotoListener!=null)
                mOnTakePhotoListener.onTakeFail();
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // decodeFile returns null when the file cannot be decoded, which leads to the final else
        // branch.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath,options);

        if(sourceBitmap != null){



            //旋转
            Bitmap uprightBitmap = PhotoProcessUtils.rotateBitmap(sourceBitmap,270);

            uprightBitmap = ABCImageProcessingUtil.changeAngleFont(uprightBitmap);



            // A null or recycled result from the processing step counts as a failed capture.
            if(uprightBitmap == null || uprightBitmap.isRecycled()){
                if(mOnTakePhotoListener!=null)
                    mOnTakePhotoListener.onTakeFail();
                return;
            }

            File file = null;
            try {
                file = FileSystemUtil.getSaveBitmap(uprightBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // The bitmap is recycled whether saving worked or threw, so the listener receives
                // a path rather than the bitmap. The IOException is only printed and leaves file
                // null.
                if(uprightBitmap != null && !uprightBitmap.isRecycled()){
                    uprightBitmap.recycle();
                }
            }

            if(file != null){
                ArrayList<String> photos = new ArrayList<>();
                photos.add(file.getAbsolutePath());

                if(mOnTakePhotoListener!=null)
                    mOnTakePhotoListener.onTakeSuccess(photos);
            }else{

                if(mOnTakePhotoListener!=null)
                    mOnTakePhotoListener.onTakeFail();

            }

        }else{

            if(mOnTakePhotoListener!=null)
                mOnTakePhotoListener.onTakeFail();
        }
    }

    /** @hide */
    @Override
    public void onTakeFail() {
        AToastUtils.showShort(R.string.take_fail);
        if(mOnTakePhotoListener!=null)
            mOnTakePhotoListener.onTakeFail();
    }

    /** @hide */
    @Override
    public void openCameraFail(String msg) {
        // Open failures are emitted as an event with this layout as the source; they do not reach
        // the listener.
        CameraEventHelper.emitOpenFail(this, msg);
    }

    /** @hide */
    @Override
    public void onStartPreviewSuccess() {
        // Runs on each preview start, so it replaces values set earlier through
        // setIsTakeBeforeFocus and setAutoCrop and stops live edge again. Unlike this class's
        // stopLiveEdge, it does not clean or hide the overlay.
        cameraView.setEnabled(true);

        //设置属性
        cameraView.setIsTakeBeforeFocus(true);
        cameraView.setAutoCrop(false);
        cameraView.stopLiveEdge();



    }

    /** @hide */
    @Override
    public void onCameraViewTouchEvent(MotionEvent event) {
        // Every preview touch is fed to the gesture detector, which decides whether it completes a
        // tap or a fling.
        cameraEventManager.onTouchEvent(event);
    }

    /** @hide */
    @Override
    public void onPreviewSizeChange(int width, int height) {
        Log.e("onPreviewSizeChange", " width " + width + " height " + height);
    }

    /** @hide */
    @Override
    public void onContentFling(int speedX, int speedY) {

    }

    /** @hide */
    @Override
    public void onContentClick(float x, float y) {
        // Tap coordinates are truncated to whole pixels before the camera is asked to focus there.
        cameraView.setFocus((int) x, (int) y);
    }

    /** @hide */
    public void setEdgeColor(String color){
        croppingPolygonOverlayView.setColor(color);
    }

    /** @hide */
    public void switchCamera(String position){
        // TextUtils.equals also accepts null. Any different string triggers exactly one switch,
        // and that switch takes no position, so the stored string must follow the lens actually in
        // use.
        if(!TextUtils.equals(cameraPosition,position)){
            cameraView.switchCamera();
            cameraPosition = position;
        }
    }

    public void startLiveEdge(){
        cameraView.startLiveEdge();
        // The overlay stays visible while live edge runs; stopLiveEdge clears it and hides it
        // again.
        croppingPolygonOverlayView.setVisibility(VISIBLE);
    }

    public void stopLiveEdge() {
        cameraView.stopLiveEdge();
        croppingPolygonOverlayView.clean();
        croppingPolygonOverlayView.setVisibility(INVISIBLE);
   }


    public void release(){
        if(null != cameraView)
        cameraView.release();
    }


    /** @hide */
    public void setFlashMode(String mode){
        if(null != cameraView)
        cameraView.setFlashMode(mode);
    }

    /** @hide */
    public void takePicture(){
        if(null != cameraView)
        cameraView.takePicture();
    }

    /** @hide */
    public void startCameraPreview(){
        if(null != cameraView)
        cameraView.startCameraPreview();
    }

    public void setAutoCrop(boolean auto){
        if(null != cameraView)
        cameraView.setAutoCrop(auto);
    }
    public void setIsTakeBeforeFocus(boolean focus){
        if(null != cameraView)
        cameraView.setIsTakeBeforeFocus(focus);
    }

    public void stopCameraPreview(){
        if(null != cameraView)
        cameraView.stopCameraPreview();
    }

    public OnTakePhotoListener getOnTakePhotoListener() {
        return mOnTakePhotoListener;
    }

    public void setOnTakePhotoListener(OnTakePhotoListener onTakePhotoListener) {
        mOnTakePhotoListener = onTakePhotoListener;
    }

    public interface OnTakePhotoListener{
        /**
         * photos holds absolute paths of saved images; onTakeSuccess here passes a one-element
         * list.
         */
        public void onTakeSuccess(ArrayList<String> photos);
        public void onTakeFail();
    }

}
