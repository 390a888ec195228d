/*
 * Turns the token endpoint's JSON reply into session credentials for the COS client, reading the
 * fields either under a "data" object or at the top level. Each parse also records the reply's
 * "path" in a static field that COSSDK saves after a successful upload and uses as its key prefix.
 */
package com.norletia.cossdk;

import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSessionCredentialProvider extends SessionCredentialProvider {
    /**
     * Static, so it is shared across all instances and overwritten on every parse, even when the
     * reply carries no path.
     */
    public static String extraPath;

    public CustomSessionCredentialProvider(HttpRequest<String> getTicketRequest) {
        super(getTicketRequest);
    }


    @Override
    protected CustomSessionQCloudCredentials parseServerResponse(String response) throws QCloudClientException {
        return parseStandardSTSJsonResponse(response);
    }

    /**
     * A null reply returns null. With a "credentials" object it returns credentials; without one
     * it throws when "code" is above 0 and returns null when "code" is 0, negative or missing,
     * which reads as -1. Malformed JSON is rethrown as QCloudClientException.
     */
    static CustomSessionQCloudCredentials parseStandardSTSJsonResponse(String response) throws QCloudClientException {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject == null) {
                    dataObject = jsonObject;
                }
                JSONObject credentialObject = dataObject.optJSONObject("credentials");
                int errorCode = dataObject.optInt("code", -1);
                extraPath = dataObject.optString("path");


                if (credentialObject != null) {
                    // Both times are read from the data object, not from credentials, and default
                    // to 0 when missing.
                    long expiredTime = dataObject.optLong("expiredTime");
                    long startTime = dataObject.optLong("startTime");
                    String token = credentialObject.optString("sessionToken");
                    String tmpSecretId = credentialObject.optString("tmpSecretId");
                    String tmpSecretKey = credentialObject.optString("tmpSecretKey");
                    // A positive startTime selects the constructor that takes a start time;
                    // otherwise only the expiry is passed.
                    if (startTime > 0) {
                        return new CustomSessionQCloudCredentials(tmpSecretId, tmpSecretKey, token, startTime, expiredTime, extraPath);
                    } else {
                        return new CustomSessionQCloudCredentials(tmpSecretId, tmpSecretKey, token, expiredTime, extraPath);
                    }
                } else {
                    if (errorCode > 0) {
                        throw new QCloudClientException("get credentials error : " + dataObject.toString());
                    }
                }
            } catch (JSONException e) {
                throw new QCloudClientException("parse session json fails", e);
            }
        }
        return null;
    }
}
