/*
 * Crops and cleans up a captured photo, either on an AsyncTask worker or synchronously through
 * photoProcessImageSync. Encoded bytes are decoded, rotated and saved as a cache JPEG whose path
 * goes into the result; a ready Bitmap is only rotated. Unless the caller supplies corners,
 * detection proposes quads and the one nearest baseQuad is chosen, then the image is cropped and,
 * for filtering modes, cleaned up. A null result means decoding or rotation failed and reaches the
 * callback as onProcessFail.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norletia.camera.listener.PhotoProcessTaskCallBack;
import com.norletia.camera.DataFileUtil;
import com.microsoft.ai.LensProcessor;
import com.microsoft.ai.ProductivityFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.norletia.common.util.util.Utils;

public class PhotoProcessTask extends AsyncTask<ProcessParam, Integer, ProcessResult>{

    private PhotoProcessTaskCallBack callback;

    public PhotoProcessTask(PhotoProcessTaskCallBack callBack){
        this.callback = callBack;
    }
    /**
     * @descption 同步照片处理
     */
    public static ProcessResult photoProcessImageSync(ProcessParam param){

        ProcessResult result = new ProcessResult();
        LensProcessor processor = ProductivityFactory.getInstance();
        Bitmap processedBmp = param.bitmap;
        // Encoded bytes take priority; param.bitmap is used only when data is null.
        if(param.data != null) {
            //解析Bitmap
            processedBmp = BitmapFactory.decodeByteArray(param.data, 0, param.data.length);
            try {
                //先矫正方向 返回一个方向后的Bitmap
                if (processedBmp != null && param.rotation != 0) {
                    processedBmp = PhotoProcessUtils.rotateBitmap(processedBmp, param.rotation);
                }
            }catch(OutOfMemoryError err){
                // Running out of memory while rotating yields a null result, which the async path
                // reports as onProcessFail.
                return null;
            }

            if(processedBmp == null)return null;

            File file = DataFileUtil.getCacheImageFile(Utils.getApp(), "org_"+System.nanoTime());

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                //写文件
                processedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (FileNotFoundException e) {
                // 原图写入失败时仍继续处理
            } finally {
                try {
                    if(fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Without auto-crop the saved original and baseQuad are returned uncropped, leaving
            // width, height and cropBitmap at 0 and null.
            if(!param.isAutoCrop) {
                result.orgPath = file.getPath();
                result.croppingQuad = param.baseQuad;
                return result;
            }else{
                //直接保存原图
                result.orgPath = file.getPath();
            }
        }else{

            if(processedBmp != null && param.rotation != 0) {
                processedBmp = PhotoProcessUtils.rotateBitmap(processedBmp, param.rotation);
            }
        }

        PhotoProcessMode curMode = param.photoProcessMode;
        CroppingQuad inputRect = param.croppingQuad;
        float[] cropCurve = param.croppingCurve;
        CroppingQuad baseQuad = param.baseQuad;
        if (processor != null) {
            // Detection runs only when no quad was supplied and the mode is not PHOTO.
            if (inputRect == null && curMode != PhotoProcessMode.PHOTO) {
                if(baseQuad == null){
                    processor.reset();
                }
                CroppingQuad[] rectsArray = processor.getCroppingQuads(processedBmp, 20, baseQuad, 10.0);
                if (rectsArray != null && rectsArray.length > 0) {
                    if(baseQuad == null) {
                        inputRect = rectsArray[0];
                    }else{
                        // Tolerance is 5% of the longer side per corner, e.g. 200 pixels for a
                        // 4000×3000 image; with no match the first detected quad is used.
                        int outQuadResultIndex = baseQuad.findSimilarQuadIndex(rectsArray,Math.max(processedBmp.getHeight(),processedBmp.getWidth())*5.0f/100);
                        if (outQuadResultIndex == -1) {
                            inputRect = rectsArray[0];
                        } else {
                            inputRect = rectsArray[outQuadResultIndex];
                        }

                    }
                }
            }
            if(inputRect != null){
                //inputRect指定了 则会使用指定的坐标返回处理后的图片
                if(cropCurve != null && cropCurve.length != 0){
                    processedBmp = processor.cropCurvedImage(processedBmp,inputRect,cropCurve);
                }else{
                    processedBmp = processor.cropImage(processedBmp, inputRect);
                }

                if(curMode != PhotoProcessMode.PHOTO && curMode != PhotoProcessMode.NOFILTER) {
                    processor.cleanupImage(processedBmp, processor.modeToType(curMode));
                }
            }
        }

        // With no quad found or supplied, or a null processor, the rotated image comes back
        // uncropped with a null croppingQuad.
        result.croppingQuad = inputRect;
        result.croppingCurve = cropCurve;
        result.width =  processedBmp.getWidth();
        result.height = processedBmp.getHeight();
        result.cropBitmap = processedBmp;

        return result;
    }

    @Override
    protected ProcessResult doInBackground(ProcessParam... params) {
        return processInBackground(params);
    }

    @Override
    protected void onPostExecute(ProcessResult result) {
        deliverResult(result);
    }

    /**
     * Only the first param is processed, so execute needs at least one.
     */
    protected ProcessResult processInBackground(ProcessParam... params){
        return photoProcessImageSync(params[0]);
    }

    /**
     * The callback given to the constructor must be non-null.
     */
    protected void deliverResult(ProcessResult result) {
        super.onPostExecute(result);
        if(result != null){
            callback.onProcessSuccess(result);
        }else{
            callback.onProcessFail();
        }
    }

}
