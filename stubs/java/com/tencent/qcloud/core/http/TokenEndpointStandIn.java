/*
 * Stand-in for the app's COS token endpoint (GET .../webapi/file/getCOSToken, a server that
 * can't be had here), run in-process. It issues fresh temporary credentials:
 * {"code":0,"data":{"credentials":{...},"startTime":..,"expiredTime":..,"path":..}}.
 * Settings (system properties): cos.standin.path, the extra path it hands out (default "pt");
 * cos.standin.ttl, seconds the credentials live (default 1800, negative: already expired);
 * cos.standin.error, an error code to answer instead of credentials.
 */
package com.tencent.qcloud.core.http;

import com.tencent.qcloud.core.common.QCloudClientException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.UUID;

public class TokenEndpointStandIn {

    public static String serve(String method, URL url) throws QCloudClientException {
        if (!"GET".equals(method) || !url.getPath().endsWith("/getCOSToken")) {
            throw new QCloudClientException("404 " + method + " " + url);
        }
        try {
            JSONObject data = new JSONObject();
            String error = System.getProperty("cos.standin.error");
            if (error != null) {
                data.put("code", Integer.parseInt(error));
                data.put("msg", "token refused");
                return data.toString();
            }
            long now = System.currentTimeMillis() / 1000;
            JSONObject credentials = new JSONObject();
            credentials.put("tmpSecretId", "standin-" + UUID.randomUUID());
            credentials.put("tmpSecretKey", UUID.randomUUID().toString());
            credentials.put("sessionToken", UUID.randomUUID().toString());
            data.put("credentials", credentials);
            data.put("startTime", now);
            data.put("expiredTime", now + Long.parseLong(System.getProperty("cos.standin.ttl", "1800")));
            data.put("path", System.getProperty("cos.standin.path", "pt"));
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (JSONException e) {
            throw new QCloudClientException("cannot answer", e);
        }
    }
}
