/*
 * Uploads files to OSS one at a time. upload() queues a file and replaces the listener.
 * checkAuthAndUpload then either reuses the current client, while its attestation is under ten
 * minutes old, or fetches a new attestation. uploadPending drains the queue on a fresh thread and
 * hands each file to an UploadTask, which may compress an image first, then runs a resumable
 * upload and reports progress, success or a numbered error. config, ossClient, lastAuthTime and
 * listener are shared across all of these steps, and every listener call is posted to one Handler.
 */
package app.upload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.android.autocue.App;
import com.android.autocue.app.upload.bean.FileObject;
import com.android.autocue.app.upload.bean.UploadAttestation;
import com.android.autocue.app.upload.bean.UploadConfig;

import app.common.FileUtils;
import app.config.callback.ResultCallback;
import app.upload.attestation.AttestationRequester;
import app.upload.attestation.UploadListener;
import app.upload.image.ImageCompressor;
import app.upload.oss.ResumableUploadRequest;
import app.upload.oss.ResumableUploadResult;
import app.upload.oss.ResumableUploadTask;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import d.b.a.c.util.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 上传管理端
 */

public final class UploadManager {

    private static UploadManager instance;
    /**
     * Null until the first attestation succeeds; each later successful fetch builds a new client
     * that replaces this one.
     */
    private OSSClient ossClient;
    private UploadConfig config;
    /**
     * Epoch milliseconds of the last successful attestation; it starts at 0 and is only written in
     * fetchAttestation's success path.
     */
    private long lastAuthTime;
    private Handler handler;
    private ClientConfiguration clientConfig;
    /**
     * One listener shared by every queued and running upload; each upload() call replaces it, so
     * files already in flight report to the newest listener.
     */
    private UploadListener listener;
    /**
     * 600,000 ms; checkAuthAndUpload compares it with the time since lastAuthTime, not with the
     * token's own expiration.
     */
    private int authValidityMillis = 10 * 60 * 1000;//鉴权的有效期
    /**
     * Files handed to upload() on the caller's thread; each uploadPending pass takes every entry off
     * this queue on its own thread and starts its upload.
     */
    private ConcurrentLinkedQueue<FileObject> pendingFiles = new ConcurrentLinkedQueue<>();//待上传的队列
    /**
     * Lazy creation under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static UploadManager getInstance() {
        synchronized (UploadManager.class) {
            if (instance == null) {
                instance = new UploadManager();
            }
            return instance;
        }
    }

    private UploadManager() {
        initDefaults();
    }

    /**
     * Built on the current thread's looper at first use. Since the constructor calls initDefaults,
     * this is the looper of the thread that first calls getInstance, and every listener callback
     * runs there.
     */
    private Handler getHandler(){
        if (handler == null){
            handler = new Handler(Looper.myLooper());
        }
        return handler;
    }

    /**
     * Each step runs only when its field is null, so repeat calls from checkAuthAndUpload keep the
     * bucket and endpoint that an attestation has already written into config.
     */
    private void initDefaults(){
        if (config == null){
            config = new UploadConfig();
        }

        if (clientConfig == null){
            clientConfig = new ClientConfiguration();
            // Every client built later uses these limits: 20-second connect and socket timeouts,
            // at most 3 concurrent requests and up to 5 retries.
            clientConfig.setConnectionTimeout(20 * 1000);
            clientConfig.setSocketTimeout(20 * 1000);
            clientConfig.setMaxConcurrentRequest(3);
            clientConfig.setMaxErrorRetry(5);
        }

        /**
         * 初始化一次
         * */
        getHandler();
    }

    /**
     * Posts onError through the handler; with no listener the error is dropped. A null obj marks
     * an error that is not tied to one file, such as an attestation failure.
     */
    private void notifyError(final FileObject obj,final int code,final String msg){
        if (listener != null){
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(obj,code,msg);
                }
            });
        }
    }

    /**
     * 获取鉴权
     * */
    private void fetchAttestation(){
        // On failure the queued files stay in pendingFiles, and only a later upload() call that
        // gets past the check starts them.
        AttestationRequester.request(new ResultCallback() {
            @Override
            public void onFailure(int code, String msg) {
                notifyError(null,code,msg);
            }

            @Override
            public void onSuccess(Object obj) {
                // Runs on the main thread because AttestationRequester observes there; the time is
                // taken on receipt, so the ten-minute window starts now.
                lastAuthTime = System.currentTimeMillis();
                UploadAttestation attestation = (UploadAttestation) obj;
                config.setBucket(attestation.getBucket());
                config.setEndpoint(attestation.getEndpoint());
                config.setCallbackAddress(attestation.getCallback());
                config.setCallBackHost(attestation.getCallbackHost());
                AttestationCredentialProvider provider = new AttestationCredentialProvider(attestation);
                // A new client for each attestation, using the endpoint just stored and a provider
                // that serves this attestation's credentials.
                ossClient = new OSSClient(App.getInstance().getContext(), config.getEndpoint(), provider, clientConfig);
                uploadPending();
            }
        });
    }

    /**
     * 上传文件列表
     * */
    private void uploadPending(){
        // Each call starts its own thread. Because ConcurrentLinkedQueue.poll hands an element to
        // only one caller, overlapping passes never start the same file twice.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FileObject obj;
                while ((obj = pendingFiles.poll()) != null){
                    new UploadTask().upload(obj);
                }
            }
        }.start();
    }

    /**
     * 检查鉴权的有效性
     * */
    private void checkAuthAndUpload(){
        // onStart is posted before the credential check, so it fires even when fetching the
        // attestation later fails.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.onStart();
                }
            }
        });
        initDefaults();
        /**
         * 1.检查有没有阿里云鉴权
         * 2.如果有,检查鉴权时效
         * 3.鉴权无效的情况,重新获取鉴权
         * */

        long currentTime = System.currentTimeMillis();

        // Example: a client built 9 minutes ago gives 540,000 < 600,000 and is reused; at 10
        // minutes or more, or with no client yet, a new attestation is fetched.
        if (ossClient == null || (currentTime - lastAuthTime) >= authValidityMillis){
            Logger.debug("UploadInstances","uploadFile-->鉴权");
            fetchAttestation();
        }else {
            Logger.debug("UploadInstances","uploadFile-->无需鉴权");
            uploadPending();
        }
    }

    /**
     * 开始上传
     * */
    public void upload(FileObject obj,UploadListener listener){
        // Set before the null check, so the error below also reaches this listener.
        this.listener = listener;
        if (obj != null){
            pendingFiles.add(obj);
            checkAuthAndUpload();
        }else {
            // A null file reports code 0 and starts neither a credential check nor a queue pass.
            notifyError(null,0,"非法上传");
        }
    }

    /**
     * 上传任务
     * */
    public class UploadTask{
        /**
         * Set only when the real upload begins, after any compression; the progress, failure and
         * success callbacks all read it.
         */
        private FileObject fileObject;
        /**
         * Keeps the endpoint text after its last slash as the host, so an endpoint ending in
         * "/oss-host" yields "oss-host". The URL path is the same directory-plus-name string used
         * as the object key, so the directory must carry its own trailing slash.
         */
        private String buildUrl(){
            String host = config.getEndpoint();
            int index = host.lastIndexOf("/") + 1;
            host = host.substring(index,host.length());
            return "http://" + config.getBucket() + "."
                    + host + "/"
                    + fileObject.getUploadDirectory()
                    + fileObject.getFileName();
        }

        public void upload(FileObject obj){
            doUpload(obj,true);
        }

        /**
         * With compress true, the file is compressed first and the method calls itself with
         * false, so compression runs at most once. If compression throws, the finally block still
         * uploads the original file.
         */
        public void doUpload(FileObject obj,boolean compress) {
            Logger.debug("UploadInstances","UploadTask-->needsCompress：" + obj.needsCompress() + ",fileSize:" + obj.getFileSize());
            // A null or missing file ends here with error 1001, and nothing is uploaded.
            if (obj.getFile() != null && obj.getFile().exists()) {

                if (compress && obj.needsCompress()){
                    try {
                        String compressPath = FileUtils.getImageCompressCachePath(App.getInstance().getContext());
                        ImageCompressor.Builder builder = new ImageCompressor.Builder(App.getInstance().getApplicationContext());
                        // Output is JPEG at quality 99, written to the compressed image cache
                        // directory and bounded by ImageCompressor's 720x960 default.
                        builder.setQuality(99);
                        builder.setFormat(Bitmap.CompressFormat.JPEG);
                        builder.setDestinationDir(compressPath);
                        // The compressed copy replaces the object's file, so the upload, and the
                        // object later handed to onSuccess, refer to it.
                        File compressed = builder.getCompressor().compress(obj.getFile());
                        obj.setFile(compressed);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }finally {
                        doUpload(obj,false);
                    }
                    // The recursive call in finally has already uploaded the file, so returning
                    // here keeps it from being sent twice.
                    return;
                }
                fileObject = obj;
                try {
                    // 创建断点上传请求
                    ResumableUploadRequest request = new ResumableUploadRequest(config.getBucket(), fileObject.getUploadDirectory() + fileObject.getFileName(),fileObject.getFile().getAbsolutePath(), 128 * 1024);
                    // 设置上传进度
                    request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                        @Override
                        public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                            // Example: 65,536 of 131,072 bytes gives 50.
                            final int progress = calcPercent(currentSize,totalSize);
                            Logger.debug("UploadInstances","UploadTask-->progress：" + progress);
                            // Progress is stored on the object on the upload callback's thread;
                            // only the listener call moves to the handler.
                            fileObject.setProgress(progress);
                            if (listener != null){
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(fileObject,progress);
                                    }
                                });
                            }
                        }
                    });
                    // Failure codes are 1006 for a client-side exception, and 1007 for a service
                    // exception or when neither exception is given.
                    ResumableUploadTask task = new ResumableUploadTask(ossClient, request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                        @Override
                        public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                            if (listener != null){
                                if (clientException != null){
                                    Logger.debug("UploadInstances","UploadTask-->onFailure-->clientException:" + clientException.getMessage());
                                    notifyError(fileObject,1006,clientException.getMessage());
                                }else if (serviceException != null){
                                    Logger.debug("UploadInstances","UploadTask-->onFailure-->serviceException:" + serviceException.getMessage());
                                    notifyError(fileObject,1007,serviceException.getMessage());
                                }else {
                                    notifyError(fileObject,1007,"上传失败");
                                }
                            }
                        }

                        @Override
                        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult resumableUploadResult) {
                            Logger.debug("UploadInstances","UploadTask-->onSuccess："+ request.getObjectKey() + ",file:" + resumableUploadResult.getETag());
                            // The net path and a progress of 100 are set before onSuccess is
                            // posted, so the listener sees both.
                            fileObject.setNetPath(buildUrl());
                            fileObject.setProgress(100);
                            if (listener != null){
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(fileObject);
                                    }
                                });
                            }
                        }
                    });
                    // 初始化uploadid
                    String uploadId = task.initiate();
                    // The id returned by initiate is stored on the file object and then passed to
                    // resume, so initiate must run first.
                    fileObject.setUploadId(uploadId);
                    Logger.debug("UploadInstances","UploadTask-->uploadId-->" + uploadId);
                    task.resume(uploadId);
                } catch (Throwable e) {
                    // Any throwable from building the request, initiate or resume is reported as
                    // 1001 with its message.
                    e.printStackTrace();
                    notifyError(fileObject,1001,e.getMessage());
                }
            }else {
                notifyError(obj,1001,"文件不存在");
            }
        }

        /**
         * Truncates toward zero, so 999 of 1000 bytes gives 99. A zero total makes the quotient
         * NaN or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
         */
        private int calcPercent(long currentSize, long totalSize) {
            float percent = (float)currentSize / (float)totalSize;
            return (int) (percent * 100);
        }
    }

    /**
     * 创建鉴权提供者
     * */
    public class AttestationCredentialProvider extends OSSFederationCredentialProvider{
        /**
         * Each successful fetch wraps the attestation it received in a new provider, so
         * credentials change only when a new client is built.
         */
        private UploadAttestation attestation;

        public AttestationCredentialProvider(UploadAttestation obj){
            this.attestation = obj;
        }
        /**
         * Builds a new OSSFederationToken from the key id, secret, security token and expiration on every call;
         * returns null when no attestation was given.
         */
        @Override
        public OSSFederationToken getFederationToken() {
            if (attestation != null) {
                return new OSSFederationToken(attestation.getAccessKeyId(), attestation.getAccessKeySecret(),attestation.getSecurityToken(),attestation.getExpiration());
            } else {
                return null;
            }
        }
    }

}
