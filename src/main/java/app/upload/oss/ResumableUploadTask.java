package app.upload.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipart upload on OSSClient, run on the caller's thread: initiate gives the upload id, resume
 * uploads the parts with progress, completes the upload and calls the callback.
 */
public class ResumableUploadTask {
    private final OSSClient client;
    private final ResumableUploadRequest request;
    private final OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> callback;

    public ResumableUploadTask(OSSClient client, ResumableUploadRequest request,
            OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    public String initiate() throws ClientException, ServiceException {
        return client.initMultipartUpload(new InitiateMultipartUploadRequest(request.getBucketName(),
                request.getObjectKey())).getUploadId();
    }

    public void resume(String uploadId) {
        try (RandomAccessFile file = new RandomAccessFile(request.getUploadFilePath(), "r")) {
            long total = file.length();
            List<PartETag> parts = new ArrayList<>();
            long uploaded = 0;
            for (int number = 1; uploaded < total || number == 1; number++) {
                byte[] content = new byte[(int) Math.min(request.getPartSize(), total - uploaded)];
                file.readFully(content);
                UploadPartRequest part = new UploadPartRequest(request.getBucketName(),
                        request.getObjectKey(), uploadId, number);
                part.setPartContent(content);
                parts.add(new PartETag(number, client.uploadPart(part).getETag()));
                uploaded += content.length;
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, uploaded, total);
                }
            }
            String eTag = client.completeMultipartUpload(new CompleteMultipartUploadRequest(
                    request.getBucketName(), request.getObjectKey(), uploadId, parts)).getETag();
            callback.onSuccess(request, new ResumableUploadResult(eTag));
        } catch (ClientException e) {
            callback.onFailure(request, e, null);
        } catch (ServiceException e) {
            callback.onFailure(request, null, e);
        } catch (IOException e) {
            callback.onFailure(request, new ClientException(e), null);
        }
    }
}
