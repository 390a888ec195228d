/*
 * Session credentials that also carry the path prefix from the token reply; the two constructors
 * match replies with and without a start time, and getExtraPath returns the prefix.
 */
package com.norletia.cossdk;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

class CustomSessionQCloudCredentials extends SessionQCloudCredentials {

    private String extraPath;

    public CustomSessionQCloudCredentials(String tmpSecretId, String tmpSecretKey, String sessionToken, long expiredTimeSeconds, String extraPath) {
        super(tmpSecretId, tmpSecretKey, sessionToken, expiredTimeSeconds);
        this.extraPath = extraPath;
    }

    public CustomSessionQCloudCredentials(String tmpSecretId, String tmpSecretKey, String sessionToken,
                                          long startTimeSeconds,
                                          long expiredTimeSeconds, String extraPath) {
        super(tmpSecretId, tmpSecretKey, sessionToken, startTimeSeconds, expiredTimeSeconds);
        this.extraPath = extraPath;
    }

    public String getExtraPath() {
        return extraPath;
    }
}
