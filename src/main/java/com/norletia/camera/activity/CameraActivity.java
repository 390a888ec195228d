/*
 * Runs a capture, crop and upload flow: the user either takes a photo through the CameraLayout or
 * picks a JPEG from the gallery. Either source goes to a UCrop screen locked to 32:9 that writes
 * to the shared ucrop.jpg file. When the crop returns, that file is compressed and uploaded under
 * the static uid from setUid. The upload outcome (status plus URL) goes back to the caller through
 * setResult, and the activity finishes. Preview starts 100 ms after onResume and stops in onPause,
 * and onDestroy nulls the Handler so that upload callbacks arriving later are dropped.
 */
package com.norletia.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.norletia.camera.FileSystemUtil;
import com.norletia.camera.ImageCropUtil;
import com.norletia.camera.R;
import com.norletia.camera.view.CameraLayout;
import com.norletia.cossdk.COSSDK;
import com.norletia.cossdk.PackageUtil;
import com.norletia.cossdk.UploadStatus;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.norletia.common.util.util.AToastUtils;
import org.norletia.common.util.util.ConvertUtils;

public class CameraActivity extends BaseActivity implements CameraLayout.OnTakePhotoListener {

    public static final float RESULT_SIZE = ConvertUtils.dp2px(44);

    private static final String TAG = "CameraFragment";

    private boolean isTaking = false;
    private CameraLayout cameraView;
    private AVLoadingIndicatorView loadingView;

    private ImageButton back, btnTake, btnFlash, album;
    private UCrop uCrop;
    private boolean flashStatus = false;
    private String mType = "camera";
    /**
     * Carries upload callbacks back onto the thread that built the activity; onDestroy sets it to
     * null, and that null is how those callbacks know the screen is gone.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so it is shared by every instance and outlives a recreated screen; while it is null
     * a finished crop only shows the "uid null" toast and nothing is uploaded.
     */
    private static String mUid = null;

    public static final int GALLERY_REQUEST_CODE_PIGAI = 999;
    public static final int GALLERY_REQUEST_CODE_SOUTI = 998;
 


    public CameraActivity() {

    }

    public static void setUid(String mUid) {
        CameraActivity.mUid = mUid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_camera);
        initView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraView != null) {
            cameraView.release();
        }

        // Clearing queued messages and nulling the field makes upload callbacks that arrive after
        // this point return early instead of touching a finished activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void initView(Bundle savedInstanceState) {
        findView();
        initCameraView();
    }

    public void initCameraView() {
        cameraView = (CameraLayout) findViewById(R.id.abc_camera_layout);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        // Routes the layout's capture result to onTakeSuccess or onTakeFail, which are the only
        // places that hide the spinner shown by the take button.
        cameraView.setOnTakePhotoListener(this);
    }

    private void findView() {
        back = (ImageButton) findViewById(R.id.close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnTake = (ImageButton) findViewById(R.id.btn_take);
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressBar();
                cameraView.takePicture();
            }
        });

        btnFlash = (ImageButton) findViewById(R.id.btn_flash);
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFlash();
            }
        });

        album = (ImageButton) findViewById(R.id.btn_album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum("souti");
            }
        });

    }

    /**
     * Toggles between torch, which is continuous light, and off, keeping flashStatus and the
     * button icon in step with the mode sent to the camera.
     */
    private void changeFlash() {
        if (flashStatus) {
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashStatus = false;
            btnFlash.setImageResource(R.drawable.flash_off);
        } else {
            cameraView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            flashStatus = true;
            btnFlash.setImageResource(R.drawable.flash_on);
        }
    }

    private void showProgressBar() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            // The start is deferred by 100 ms; the same runnable object is removed in onPause, so
            // a pause that comes within that delay never starts a preview after it was stopped.
            cameraView.postDelayed(resumeRunnable, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.removeCallbacks(resumeRunnable);
            cameraView.stopCameraPreview();
        }
    }

    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            cameraView.startCameraPreview();
        }
    };


    /**
     * Decodes with inSampleSize 4, which divides each side by 4, so a 4000x3000 file comes back as
     * roughly 1000x750.
     */
    private Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }

    private void hideProgressBar() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

 
    public void openAlbum(String type) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");

        // Every pick uses GALLERY_REQUEST_CODE_SOUTI, so onActivityResult sends each chosen image
        // straight into cropping.
        startActivityForResult(intent, GALLERY_REQUEST_CODE_SOUTI, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored and the
        // camera screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE_SOUTI && data != null) {
                beginCropImage(data.getData(), "photo");
            } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
                // uCrop is gone when the system recreated this screen while the crop screen was open
                String cropPath = uCrop != null ? uCrop.getPath() : FileUtils.initSaveFile(this, "ucrop.jpg").getAbsolutePath();
                // Compression runs before upload. Only a non-null compressed path together with a
                // set uid reaches uploadFile, and the two toasts tell a missing uid apart from a
                // failed compression.
                FileSystemUtil.compressJPG(this, new File(cropPath), new FileSystemUtil.OnCompressFileListener() {
                    @Override
                    public void onCompressSucc(String path) {
                        if (path != null && mUid != null) {
                            uploadFile(CameraActivity.this, path, mUid);
                        } else {
                            if (mUid == null) {
                                AToastUtils.showShort("uid null");
                            } else {
                                AToastUtils.showShort(R.string.compress_fail);
                            }
                        }

                    }

                    @Override
                    public void onCompressFail() {
                        AToastUtils.showShort(R.string.compress_fail);
                    }
                });
            }
        }
    }

    private void uploadFile(Context context, String cropImage, String uid) {

        // The spinner is hidden on success just before finishing.
        showProgressBar();

        String versionName = PackageUtil.getAppVersionName(context);
        COSSDK cossdk = new COSSDK(context, versionName);
        cossdk.upload(cropImage, uid, new UploadStatus() {
            @Override
            public void uploadSucc(final String url) {
                // The field is read once into a local so that the null check and the post use the
                // same reference even if onDestroy clears the field in between.
                Handler handler = CameraActivity.this.mHandler;
                if (handler == null) {
                    // the screen was closed while uploading
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();

                        Intent intent = new Intent();
                        intent.putExtra("upload", "success");
                        intent.putExtra("url", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            }

            @Override
            public void uploadFail(String e) {
                Handler handler = CameraActivity.this.mHandler;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure also returns RESULT_OK; the caller tells the cases apart by the
                        // "upload" extra, and "url" is empty here.
                        Intent intent = new Intent();
                        intent.putExtra("upload", "fail");
                        intent.putExtra("url", "");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

    }


    /**
     * Deletes any earlier ucrop.jpg so UCrop writes a fresh crop there, then opens the crop
     * screen, whose result comes back to onActivityResult under UCrop.REQUEST_CROP. The uCrop
     * field is kept so that callback can read the output path.
     */
    private void beginCropImage(Uri sourceUri, String type) {
        mType = type;

        File f = FileUtils.initSaveFile(this, "ucrop.jpg");
        if (f.exists()) {
            f.delete();
        }

        File ucrop = FileUtils.initSaveFile(this, "ucrop.jpg");
        Uri fileUri = Uri.fromFile(ucrop);
        uCrop = UCrop.of(sourceUri, fileUri, ucrop.getAbsolutePath());
        uCrop = ImageCropUtil.advancedConfig(uCrop);
        // 32:9 makes the crop box about 3.56 times as wide as it is tall.
        uCrop.withAspectRatio(32, 9).start(this);
    }

    @Override
    public void onTakeSuccess(ArrayList<String> paths) {
        hideProgressBar();

        // A null or empty list leaves nothing to crop; the spinner has already been hidden above.
        if (paths == null || paths.size() == 0) return;

        String path = paths.get(0);
        if (path != null) {
            String file = path.replace("file://", "");
            Uri uri = Uri.fromFile(new File(file));
            beginCropImage(uri, "camera");
        } else {
            AToastUtils.showShort(R.string.take_fail);
        }
    }

    @Override
    public void onTakeFail() {
        hideProgressBar();
    }

}
