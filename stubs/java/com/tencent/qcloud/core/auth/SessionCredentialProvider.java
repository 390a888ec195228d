/*
 * Stand-in for the Tencent COS SDK (com.tencent.qcloud.core, not served by the registries): fetches temporary credentials through its request and
 * hands the answer to parseServerResponse.
 */
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;

public abstract class SessionCredentialProvider {
    private final HttpRequest<String> request;

    public SessionCredentialProvider(HttpRequest<String> request) {
        this.request = request;
    }

    protected abstract SessionQCloudCredentials parseServerResponse(String response) throws QCloudClientException;

    /**
     * Refetches on every call, unlike the SDK, which caches credentials until expiry.
     */
    public SessionQCloudCredentials getCredentials() throws QCloudClientException {
        return parseServerResponse(request.execute());
    }
}
