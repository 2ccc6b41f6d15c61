/*
 * Retrofit service whose one POST call to user/getOssToken returns a BaseBean-wrapped attestation
 * as an RxJava Observable.
 */
package app.upload.attestation;

import com.android.autocue.app.upload.bean.UploadAttestation;
import com.android.autocue.net.bean.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface TokenService {

    @POST("user/getOssToken")
    Observable<BaseBean<UploadAttestation>> requestAttestation();
}
