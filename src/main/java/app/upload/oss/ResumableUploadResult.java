package app.upload.oss;

import com.alibaba.sdk.android.oss.model.OSSResult;

public class ResumableUploadResult extends OSSResult {
    private final String eTag;

    public ResumableUploadResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
