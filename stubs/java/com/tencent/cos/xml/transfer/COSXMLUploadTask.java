/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): one upload: fetches temporary credentials through the
 * service's provider, refuses missing or expired ones, copies the file into the bucket's
 * folder with progress, and tells the listeners.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSXMLUploadTask implements Runnable {
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final String srcPath;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void run() {
        setState(TransferState.IN_PROGRESS);
        try {
            SessionQCloudCredentials credentials = service.getCredentialProvider().getCredentials();
            if (credentials == null || !credentials.isValid()) {
                throw new IOException("no valid temporary credentials");
            }
            // Copies the source into a local file that the service supplies, reporting progress
            // per 64 KB read. The COS SDK instead sends the file to the bucket over the network.
            copy(new File(srcPath), service.getObjectFile(request.bucket, request.cosPath));
            CosXmlResult result = new CosXmlResult();
            result.accessUrl = service.getAccessUrl(request.bucket, request.cosPath);
            setState(TransferState.COMPLETED);
            if (resultListener != null) {
                resultListener.onSuccess(request, result);
            }
        } catch (Exception e) {
            setState(TransferState.FAILED);
            if (resultListener != null) {
                resultListener.onFail(request, new CosXmlClientException(e.getMessage(), e), null);
            }
        }
    }

    private void copy(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        long total = source.length();
        long complete = 0;
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                complete += read;
                if (progressListener != null) {
                    progressListener.onProgress(complete, total);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void setState(TransferState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
