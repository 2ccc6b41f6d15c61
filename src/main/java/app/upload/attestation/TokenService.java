package app.upload.attestation;

import com.android.autocue.app.upload.bean.UploadAttestation;
import com.android.autocue.net.bean.BaseBean;

import e.a.h_2;

import j.r.o;

public interface TokenService {

    /**
     * Requests the upload attestation from user/getOssToken.
     */
    @o("user/getOssToken")
    h_2<BaseBean<UploadAttestation>> requestAttestation();
}
