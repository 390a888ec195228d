/*
 * Callback for an upload's outcome: uploadSucc receives the rewritten access URL, and uploadFail
 * receives a short reason, such as "size" for a file outside the allowed range.
 */
package com.norletia.cossdk;

public interface UploadStatus {
    void uploadSucc(String url);

    void uploadFail(String msg);
}
