/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): the service. Objects are stored in a local folder per
 * bucket under the setting cos.standin.dir (default: the temp folder) and answered as
 * http://BUCKET.cos.REGION.myqcloud.com/PATH.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.SessionCredentialProvider;

import java.io.File;

public class CosXmlSimpleService {
    private final CosXmlServiceConfig config;
    private final SessionCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, SessionCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public SessionCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public File getObjectFile(String bucket, String cosPath) {
        return new File(new File(System.getProperty("cos.standin.dir", System.getProperty("java.io.tmpdir")), bucket), cosPath);
    }

    public String getAccessUrl(String bucket, String cosPath) {
        return "http://" + bucket + ".cos." + config.getRegion() + ".myqcloud.com/" + cosPath;
    }
}
