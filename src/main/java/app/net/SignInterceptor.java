/*
 * Adds device, app, channel and login parameters plus a timestamp, a one-time UUID and a signature
 * to every outgoing request. intercept wraps the request in a RequestSigner, which picks a handler
 * by HTTP method; the handler fills the signer's params from buildCommonParams, calls signParams,
 * then writes the result into the form body or the URL query. sign works on the sorted,
 * URL-encoded query string of the merged parameters, so key order and encoding decide its value.
 */
package app.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.autocue.App;
import com.android.autocue.com.bean.Channel;

import d.b.a.c.util.AppUtils;
import d.b.a.c.util.Preferences;
import app.net.encrypt.SignEncoder;
import app.net.encrypt.SignHasher;
import app.user.login.manager.AppStartupManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 参数签名拦截器
 *
 */
public class SignInterceptor implements Interceptor {

    /**
     * The input is the sorted, URL-encoded query string, which also deletes empty-valued entries
     * from params itself; getBytes uses the platform default charset.
     */
    public static String sign(Map<String, String> params) {
        byte[] bytes = buildQueryString(params, true, true).getBytes();
        return SignEncoder.encode(SignHasher.hash(bytes));
    }

    /**
     * A fresh map is built on each call, so preference and login changes take effect on the next
     * request. Optional keys (the node fields, period, default_grade, login_token, userid) appear
     * only when their source has a value.
     */
    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String sysVersion;
        // Avoids repeating the brand: brand "Brand", model "Brand X1" and release "13" give "Brand
        // X1 13", and model "X1" also gives "Brand X1 13". The check is case-sensitive.
        if (model.contains(brand)) {
            sysVersion = model + " " + Build.VERSION.RELEASE;
        } else {
            sysVersion = brand + " " + model + " " + Build.VERSION.RELEASE;
        }
        params.put("device_id", AppUtils.getDeviceId());
        params.put("package_name", AppUtils.getPackageName());
        params.put("sys_version", sysVersion);
        params.put("app_version", "" + AppUtils.getVersionCode());
        Channel channel = AppUtils.getChannel(App.getInstance().getContext());
        // A channel with a site id supplies all four channel fields; otherwise site_id comes from
        // AppUtils.getChannelId and soft_id is fixed to "0".
        if (channel != null && !TextUtils.isEmpty(channel.getSite_id())) {
            params.put("site_id", channel.getSite_id());
            params.put("soft_id", channel.getSoft_id());
            params.put("node_id", channel.getNode_id());
            params.put("node_url", channel.getNode_url());
        } else {
            params.put("site_id", AppUtils.getChannelId());
            params.put("soft_id", "0");
        }
        params.put("app_name", AppUtils.getAppName());
        if (!Preferences.getInstance().getStringOrDefault("period", "").isEmpty()) {
            params.put("period", Preferences.getInstance().getStringOrDefault("period", ""));
        }
        if (Preferences.getInstance().getInt("grade", 0) != 0) {
            params.put("default_grade", "" + Preferences.getInstance().getInt("grade", 0));
        }
        params.put("equipment", AppUtils.getDeviceId());
        params.put("androidosv", "" + Build.VERSION.SDK_INT);
        params.put("msaoaid", AppUtils.getOaid());
        if (!TextUtils.isEmpty(AppStartupManager.getInstance().getLoginToken())) {
            params.put("login_token", AppStartupManager.getInstance().getLoginToken());
        }
        if (!TextUtils.isEmpty(AppStartupManager.getInstance().getUserId())) {
            params.put("userid", AppStartupManager.getInstance().getUserId());
        }
        params.put("app_id", "1001");
        return params;
    }

    /**
     * Entries whose value is null or empty are removed from the caller's map before joining. With
     * inOrder the keys are sorted in natural String order; with urlEncode, keys and values go
     * through URLEncoder in UTF-8, which turns a space into "+". Example: {b=2, a=1, c=""} gives
     * "a=1&b=2".
     */
    public static String buildQueryString(Map<String, String> params, boolean inOrder, boolean urlEncode) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            if (entry != null && TextUtils.isEmpty(entry.getValue())) {
                iterator.remove();
            }
        }

        try {
            ArrayList<String> keys = new ArrayList<>(params.keySet());
            if (inOrder) {
                Collections.sort(keys);
            }
            StringBuilder sb = new StringBuilder();
            String key;
            if (urlEncode) {
                for (int i = 0, l = keys.size(); i < l; i++) {
                    key = keys.get(i);
                    sb.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(nullToEmpty(params.get(key)), "UTF-8"));
                }
            } else {
                for (int i = 0, l = keys.size(); i < l; i++) {
                    key = keys.get(i);
                    sb.append("&").append(key).append("=").append(nullToEmpty(params.get(key)));
                }
            }
            // Drops the leading "&". If every value was empty, the builder is empty, substring(1)
            // throws, and the catch below returns "".
            return sb.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestSigner signer = new RequestSigner(request);
        Request wrappedReq = signer.buildRequest();
        return chain.proceed(wrappedReq);
    }

    /**
     * Holds one request and, once a handler has run, the common parameters in params; the handlers
     * are inner classes so that they can set params and call signParams.
     */
    public static class RequestSigner {

        public Request request;
        public RequestHandler handler;
        /**
         * 动态参数
         */
        public Map<String, String> params = new HashMap<>();

        public RequestSigner(Request request) {
            this.request = request;
        }

        /**
         * POST goes to FormRequestHandler; GET and every other method, such as PUT or DELETE, get
         * their parameters added to the URL query.
         */
        public Request buildRequest() {
            String method = request.method();
            switch (method) {
                case "POST":
                    handler = new FormRequestHandler();
                    break;
                case "GET":
                default:
                    handler = new QueryRequestHandler();
                    break;
            }
            return handler.rewrite(request);
        }

        /**
         * Splits a raw encoded query into a map. Example: "a=1&b=&=x&c=1=2&d" gives {a=1, b=""},
         * because an empty key is skipped and both a pair with two "=" and a part without "=" are
         * dropped. Values are decoded with Uri.decode but keys are not, and a later duplicate key
         * wins. An empty or null query returns null, which signParams treats as having no form
         * map.
         */
        public final Map<String, String> parseQuery(String querys) {
            if (TextUtils.isEmpty(querys)) {
                return null;
            }
            Map<String, String> requestParams = new HashMap<>();
            String[] params = querys.split("&");
            if (params == null || params.length == 0) {
                return requestParams;
            }
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null || !params[i].trim().contains("=")) {
                    continue;
                }
                String[] param = params[i].split("=");
                if (param.length == 1) {
                    requestParams.put(param[0], "");
                } else if (param.length == 2) {
                    if (!"".equals(param[0].trim())) { // 去掉空串
                        requestParams.put(param[0], Uri.decode(param[1]));
                    }
                }
            }
            return requestParams;
        }

        /**
         * params must already be set by a handler. The common params, timestamp and once_code go
         * into queryParams; when formParams is given it receives them too and is the map that gets
         * signed, otherwise queryParams is signed. sign deletes empty values only from the map it
         * is given, so queryParams keeps its empty entries when formParams is used.
         */
        public final void signParams(Map<String, String> queryParams, Map<String, String> formParams) {
            if (params != null) {
                queryParams.putAll(params);
            }
            // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
            queryParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // 一次性验证码
            queryParams.put("once_code", String.valueOf(UUID.randomUUID()));
            String tempSign;
            if (formParams != null) {
                formParams.putAll(queryParams);
                tempSign = SignInterceptor.sign(formParams);
            } else {
                tempSign = SignInterceptor.sign(queryParams);
            }
            // Keeps characters 5 through 20 of the encoded digest, 16 in all, so the encoded form
            // must be at least 21 characters long. The signature is added after signing, so it
            // never covers itself.
            queryParams.put("signature", tempSign.substring(5, 21));
        }

        public interface RequestHandler {
            Request rewrite(Request request);
        }

        /**
         * The original query parameters are signed together with the new ones, but only the new
         * ones are appended, because newBuilder already keeps the original query.
         */
        public class QueryRequestHandler implements RequestHandler {

            @Override
            public Request rewrite(Request request) {
                String queryStr = request.url().encodedQuery();
                HttpUrl.Builder newBuilder = request.url().newBuilder();
                // This must run before signParams, which merges this field.
                params = buildCommonParams();
                Map<String, String> queryParams = new HashMap<>();
                signParams(queryParams, parseQuery(queryStr));
                if (queryParams.size() > 0) {
                    Set<Entry<String, String>> entrySet = queryParams.entrySet();
                    for (Entry<String, String> entry : entrySet) {
                        newBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                return request.newBuilder().url(newBuilder.build()).build();
            }
        }

        /**
         * Three cases: a FormBody is rebuilt with its fields plus the signed parameters; any other
         * body with a content type keeps its bytes and is signed through the query; a missing
         * body, or one without a content type, is replaced by a form that holds only the signed
         * parameters and is sent as POST.
         */
        public class FormRequestHandler implements RequestHandler {

            @Override
            public Request rewrite(Request request) {
                FormBody.Builder newBuilder;
                Request newRequest;
                if (request.body() instanceof FormBody) {
                    // 重新构建一个params对象
                    newBuilder = new FormBody.Builder();
                    FormBody formBody = (FormBody) request.body();
                    params = buildCommonParams();
                    // 原Form 中所有参数
                    Map<String, String> formParams = new HashMap<>();
                    for (int i = 0, l = formBody.size(); i < l; i++) {
                        // Repeated field names collapse to their last value, because the fields go
                        // into a HashMap.
                        formParams.put(formBody.name(i), formBody.value(i));
                    }
                    // formParams is the target map here, so the common parameters and the
                    // signature end up in the body, not in the URL.
                    signParams(formParams, null);
                    if (formParams.size() > 0) {
                        Set<Entry<String, String>> entrySet = formParams.entrySet();
                        for (Entry<String, String> entry : entrySet) {
                            try {
                                // FormBody.value returns decoded text, so each value is
                                // URL-encoded again for addEncoded; keys are added as they stand.
                                newBuilder.addEncoded(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    formBody = newBuilder.build();
                    newRequest = request.newBuilder().post(formBody).build();

                } else if (request.body() != null && request.body().contentType() != null) {
                    // A JSON or multipart body stays as it is; the signed parameters go in the query.
                    newRequest = new QueryRequestHandler().rewrite(request);
                } else {
                    newBuilder = new FormBody.Builder();
                    params = buildCommonParams();
                    Map<String, String> formParams = new HashMap<>();
                    // This body holds only the common parameters, timestamp, once_code and
                    // signature.
                    signParams(formParams, null);
                    if (formParams.size() > 0) {
                        Set<Entry<String, String>> entrySet = formParams.entrySet();
                        for (Entry<String, String> entry : entrySet) {
                            try {
                                newBuilder.addEncoded(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    newRequest = request.newBuilder().post(newBuilder.build()).build();
                }
                return newRequest;
            }
        }
    }
}
