/*
 * Callbacks UploadManager posts through its Handler: start, integer percent progress, success and
 * coded errors.
 */
package app.upload.attestation;

import com.android.autocue.app.upload.bean.FileObject;

public interface UploadListener {
    void onStart();
    void onProgress(FileObject obj,int progress);
    void onSuccess(FileObject obj);
    void onError(FileObject obj,int code,String error);
}
