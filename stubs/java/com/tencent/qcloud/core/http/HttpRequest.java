/*
 * Stand-in for the Tencent COS SDK (com.tencent.qcloud.core, not served by the registries): an HTTP request. This machine reaches no server, so
 * execute() is answered by the in-process TokenEndpointStandIn.
 */
package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.common.QCloudClientException;

import java.net.URL;

public class HttpRequest<T> {
    private final URL url;
    private final String method;

    private HttpRequest(Builder<T> builder) {
        this.url = builder.url;
        this.method = builder.method;
    }

    public String execute() throws QCloudClientException {
        if (url == null) {
            throw new QCloudClientException("no url");
        }
        return TokenEndpointStandIn.serve(method, url);
    }

    public static class Builder<T> {
        private URL url;
        private String method = "GET";

        public Builder<T> url(URL url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(String method) {
            this.method = method;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<T>(this);
        }
    }
}
