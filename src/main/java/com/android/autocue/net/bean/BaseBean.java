/*
 * A generic response envelope with a numeric code, a message and a typed payload. BaseObserver
 * treats code 1 as success. The payload has a getter but no setter.
 */
package com.android.autocue.net.bean;

/**
 * 接口返回：code 为 1 表示成功
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}
