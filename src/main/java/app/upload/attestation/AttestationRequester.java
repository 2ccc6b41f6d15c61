/*
 * Fetches an upload attestation through TokenService's POST call. The request is subscribed on the
 * IO scheduler and its results are observed on the Android main thread, then passed to a
 * ResultCallback: the attestation on success, and the code and message on failure.
 */
package app.upload.attestation;

import com.android.autocue.App;
import com.android.autocue.app.upload.bean.UploadAttestation;
import com.android.autocue.net.bean.BaseBean;
import com.android.autocue.net.manager.BaseObserver;

import app.config.callback.ResultCallback;
import app.config.api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AttestationRequester {

    /**
     * A null callback is allowed; results are then dropped after BaseObserver's own handling.
     */
    public static void request(final ResultCallback callback){
        ApiClient.getInstance().create(TokenService.class).requestAttestation()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UploadAttestation>(App.getInstance().getApplicationContext()){
                    @Override
                    public void onFailure(BaseBean baseBean) {
                        // The base observer's handling runs first, then the response's code and
                        // message go to the callback.
                        super.onFailure(baseBean);
                        if (callback != null){
                            callback.onFailure(baseBean.getCode(),baseBean.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean<UploadAttestation> object) {
                        // A null response calls neither callback method, so the caller hears
                        // nothing.
                        if (object != null){
                            if (callback != null){
                                callback.onSuccess(object.getData());
                            }
                        }
                    }
                });
    }

}
