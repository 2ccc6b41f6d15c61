/*
 * Reads each response body that declares a content type into a string, tries to parse it as a
 * BaseBean JSON envelope, and returns a rebuilt response carrying the same text and media type;
 * intercept drives this through parseBody.
 */
package app.net;

import com.android.autocue.net.bean.BaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseBeanInterceptor implements Interceptor {

    public BaseBeanInterceptor() {
    }

    public ResponseBody parseBody(Response response, Request request) throws IOException {
        MediaType mediaType = response.body().contentType();
        // string() consumes the stream, so the text is wrapped again in a new body; malformed JSON
        // only leaves result null.
        String stringBody = response.body().string();
        BaseBean result = null;
        if (stringBody != null) {
            try {
                result = new Gson().fromJson(stringBody, BaseBean.class);
            } catch (JsonSyntaxException e){
            }
        }
        if (result != null && 1 == result.getCode()) {
            return ResponseBody.create(mediaType, stringBody);
        }
        return ResponseBody.create(mediaType, stringBody);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Response newRes = response;
        // Responses without a body or without a content type pass through unchanged.
        if (response.body() != null && response.body().contentType() != null) {
            ResponseBody responseBody = parseBody(response, request);
            newRes = response.newBuilder().body(responseBody).build();
        }
        return newRes;
    }
}
