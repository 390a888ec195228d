/*
 * Receives the outcome of PhotoProcessTask: a result on success, otherwise a failure call.
 */
package com.norletia.camera.listener;

import com.norletia.camera.photoprocess.ProcessResult;

public interface PhotoProcessTaskCallBack {

    void onProcessSuccess(ProcessResult result);

    void onProcessFail();

}
