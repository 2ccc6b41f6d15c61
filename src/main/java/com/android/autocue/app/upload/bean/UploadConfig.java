/*
 * Mutable upload settings whose strings default to empty rather than null, with the callback
 * content type preset to application/json. The no-argument constructor keeps those defaults and
 * the six-argument one replaces five of them.
 */
package com.android.autocue.app.upload.bean;

/**
 * 上传配置
 */
public class UploadConfig {
    private String callbackAddress = "";
    private String bucket = "";
    private String endpoint = "";
    private String callBackHost = "";
    /**
     * Stays at this value unless the full constructor or setCallBackType replaces it.
     */
    private String callBackType = "application/json";

    public UploadConfig() {
    }


    public String getCallbackAddress() {
        return callbackAddress;
    }

    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getCallBackHost() {
        return callBackHost;
    }

    public void setCallBackHost(String callBackHost) {
        this.callBackHost = callBackHost;
    }

    public String getCallBackType() {

        return callBackType;
    }

    public void setCallBackType(String callBackType) {
        this.callBackType = callBackType;
    }

    /**
     * Copies each argument as given, so passing null here undoes the empty-string defaults and the
     * getters may then return null.
     */
    public UploadConfig(String callbackAddress, String bucket, String endpoint, String callBackHost, String callbackType, boolean isPrivate) {
        this.callbackAddress = callbackAddress;
        this.bucket = bucket;
        this.endpoint = endpoint;
        this.callBackHost = callBackHost;
        this.callBackType = callbackType;
    }
}
