/*
 * Retries a request with growing delays while it fails with a socket error or returns a non-2xx
 * status. intercept makes the first try through newAttempt, then loops on the Attempt's
 * shouldRetry, sleeping and calling executeAttempt again. The Attempt carries the request, the
 * latest response and the retry count across tries.
 */
package app.net;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    public int maxRetries = 3;
    public long initialDelayMs = 500;
    public long backoffStepMs = 3000;

    /**
     * maxRetries counts retries after the first try, so 3 allows up to four tries inside the loop.
     */
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public final Attempt newAttempt(Chain chain) throws IOException {
        Request request = chain.request();
        Attempt attempt = new Attempt(request, maxRetries);
        executeAttempt(chain, request, attempt);
        return attempt;
    }

    public final void executeAttempt(Chain chain, Request request, Attempt attempt) throws IOException {
        // A failed answer is closed before the next try, which the chain needs to proceed again.
        if (attempt.response != null) {
            attempt.response.close();
            attempt.setResponse(null);
        }
        // Only socket errors are swallowed; any other IOException leaves intercept at once.
        try {
            attempt.setResponse(chain.proceed(request));
        } catch (SocketException | SocketTimeoutException e) {
            // 套接字异常时不设置响应，交由重试处理
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Attempt attempt = newAttempt(chain);
        while (attempt.shouldRetry()) {
            attempt.retryCount++;
            //延迟重试
            try {
                // The delay grows linearly: with the defaults, retries 1, 2 and 3 wait 500, 3500
                // and 6500 ms.
                Thread.sleep(initialDelayMs + (attempt.retryCount - 1) * backoffStepMs);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag and leaving the loop stops any further waits.
                Thread.currentThread().interrupt();
                break;
            }
            executeAttempt(chain, attempt.request, attempt);
        }
        if (attempt.response == null) {
            // If every try ended in a socket error, one more call is made outside any catch, so
            // its exception reaches the caller; a last non-2xx response is returned as it is.
            return chain.proceed(chain.request());
        }
        return attempt.response;
    }

    public static class Attempt {

        public int maxAttempts;
        public Request request;
        public Response response;
        public volatile int retryCount = 0;

        public Attempt(Request request, int maxAttempts) {
            this.request = request;
            this.maxAttempts = maxAttempts;
        }

        public boolean shouldRetry() {
            return !isSuccessful() && retryCount < maxAttempts;
        }

        public boolean isSuccessful() {
            return response != null && response.isSuccessful();
        }

        public void setResponse(Response response) {
            this.response = response;
        }

    }

}
