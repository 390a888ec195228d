/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): starts uploads. An upload starts from the main thread's
 * queue, after the caller has set its listeners, and runs on a worker thread.
 */
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlSimpleService;

public class TransferManager {
    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    /**
     * uploadId is ignored here; the SDK resumes that multipart upload.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        final COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(task, "cos-upload").start();
            }
        });
        return task;
    }
}
