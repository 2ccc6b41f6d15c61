/*
 * Adapts an RxJava stream of BaseBean responses to two callbacks. onNext routes each response by
 * its code. onError wraps the thrown error in a new BaseBean, so server refusals and transport
 * failures both reach onFailure, which by default only logs. Subclasses must supply onSuccess and
 * may override onFailure.
 */
package com.android.autocue.net.manager;

import android.content.Context;

import com.android.autocue.net.bean.BaseBean;

import d.b.a.c.util.Logger;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Code 1 goes to onSuccess; any other code, and a transport error (the HTTP status, or -1), goes
 * to onFailure with its message.
 */
public abstract class BaseObserver<T> implements Observer<BaseBean<T>> {
    public Context context;

    public BaseObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(BaseBean<T> object);

    public void onFailure(BaseBean baseBean) {
        Logger.error("BaseObserver", "code:" + baseBean.getCode() + ",message:" + baseBean.getMessage());
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseBean<T> bean) {
        if (bean.getCode() == 1) {
            onSuccess(bean);
        } else {
            onFailure(bean);
        }
    }

    @Override
    public void onError(Throwable e) {
        BaseBean bean = new BaseBean();
        // An HttpException keeps its HTTP status: a 404 gives code 404. Any other error, such as a
        // SocketException, gives -1. The message is whatever getMessage returns, which may be
        // null.
        bean.setCode(e instanceof HttpException ? ((HttpException) e).code() : -1);
        bean.setMessage(e.getMessage());
        onFailure(bean);
    }

    @Override
    public void onComplete() {
    }
}
