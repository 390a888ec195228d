/*
 * Uploads a local image file to a COS bucket through a TransferManager that signs requests with
 * temporary credentials fetched from a token endpoint, whose query carries the app version. The
 * service config is static and built by the first instance, then shared by all. upload checks the
 * file, builds the object key from a stored path prefix, a category and the current time, and
 * reports through UploadStatus; on success the prefix from the latest credential response is saved
 * for the next upload.
 */
package com.norletia.cossdk;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.common.Region;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.http.HttpRequest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class COSSDK {
    /**
     * Used both as the target bucket and to build the host prefix that onSuccess rewrites in the
     * access URL.
     */
    private static String BUCKET_NAME = "YOUR_BUCKET_NAME";
    private static final String COS_REGION = "ap-shanghai";
    private static final String TAG = "COSSDK";

    /**
     * The single %s receives the appVersion passed to the constructor.
     */
    private static final String api = "https://api.example/webapi/file/getCOSToken?applicationType=2&deviceType=1&appVersion=%s&version=v2.0";
    private static final String prefix = "https://api.example";
    private static final boolean isTest = false;
    /**
     * Shared by every instance; the constructor creates it only while it is still null.
     */
    private static CosXmlServiceConfig config;

    private static void configInit() {
        config = init();
    }

    private static CosXmlServiceConfig init() {
        String region = Region.AP_Shanghai.getRegion();

        return new CosXmlServiceConfig.Builder()
                .setAppidAndRegion("YOUR_APP_ID", region)
                .setDebuggable(isTest)
                .builder();
    }
    private CustomSessionCredentialProvider provider ;
    private final Context context;

    private static String defaultPath;

    private TransferManager transferManager;
    public COSSDK(Context context, String appVersion) {
        if (config == null) {
            configInit();
        }
        this.context = context;

        // The local api shadows the constant of the same name, which serves as the format pattern.
        String api = String.format(COSSDK.api, appVersion);

        Log.e(TAG, api);

        URL stsServer = null;
        try {
            stsServer = new URL(api);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpRequest<String> request = new HttpRequest.Builder<String>()
                .url(stsServer)
                .method("GET")
                .build();
        // The provider uses this GET request to obtain session credentials, and its static
        // extraPath is read again after a successful upload.
        provider = new CustomSessionCredentialProvider(request);
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(context, config, provider);
        // Uploads above 2 MB (2,097,152 bytes) are split into 1 MB parts, so a 5 MB file at the
        // size limit goes up as 5 parts; copies split at 5 MB into 5 MB parts.
        TransferConfig transferConfig =
                new TransferConfig.Builder()
                        .setDividsionForCopy(5 * 1024 * 1024)
                        .setSliceSizeForCopy(5 * 1024 * 1024)
                        .setDivisionForUpload(2 * 1024 * 1024)
                        .setSliceSizeForUpload(1 * 1024 * 1024)
                        .build();
         transferManager = new TransferManager(cosXmlService, transferConfig);
    }

    public void upload(String sourceFilePath, String category, final UploadStatus uploadStatus) {
        // Early failures call uploadStatus directly, whereas the asynchronous listeners below
        // check it for null first.
        File uploadFile = sourceFilePath == null ? null : new File(sourceFilePath);
        if (uploadFile == null || !uploadFile.exists()) {
            uploadStatus.uploadFail("");
            return;
        }
        Log.e("fileLength", "fl : " + uploadFile.length());
        // Sizes from 5,120 to 5,242,880 bytes pass, both ends included; a 4,000 byte file fails
        // with reason "size".
        if (uploadFile.length() < 5 * 1024 || uploadFile.length() > 5 * 1024 * 1024) {
            uploadStatus.uploadFail("size");
            return;
        }

        // The prefix saved after the previous successful upload is reused; before any has been
        // saved, "pt" is used.
        defaultPath = PaitiPrefAppStore.getExtraPath(context);
        if (defaultPath == null) {
            defaultPath = "pt";
        }
        // Example key: "pt/homework/android_<current millis>.jpg", with the timestamp making keys
        // unique per millisecond.
        String cosPath = String.format("%s/%s/android_%d.jpg", defaultPath, category, System.currentTimeMillis());
        //上传文件
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(BUCKET_NAME, cosPath, sourceFilePath, null);
        //设置进度监听
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Percent done, truncated: 512,000 of 2,048,000 bytes gives 25.
                int progress = (int) (complete * 1.0f / target * 100.0f);
                Log.d(TAG, String.format("progress = %d%%", progress));
            }
        });
        //设置成功失败监听
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // Saves the prefix parsed from the most recent credential response, so the next
                // upload's key starts with it.
                PaitiPrefAppStore.setExtraPath(context, provider.extraPath);
                String accessUrl = result.accessUrl;
                if (accessUrl != null) {
                    // Swaps the default bucket host prefix for a fixed host; any other part of the
                    // URL is kept.
                    accessUrl = accessUrl.replace("http://" + BUCKET_NAME + ".cos." + COS_REGION + ".myqcloud.com", "http://cos.example");
                }
                if (uploadStatus != null) {
                    uploadStatus.uploadSucc(accessUrl);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // Logs the client exception when there is one, otherwise the service error
                // message.
                if (exception != null) {
                    Log.d(TAG, exception.toString());
                } else {
                    Log.d(TAG, serviceException.getMessage());
                }
                if (uploadStatus != null) {
                    uploadStatus.uploadFail("");
                }
            }
        });
        //设置任务状态监听
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                Log.d(TAG, state.name());
            }
        });
    }

}
