package app.config.api;

import app.config.AppConfig;
import app.net.BaseBeanInterceptor;
import app.net.RetryInterceptor;
import app.net.SignInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * Retrofit on AppConfig.apiUrl, read when the client is first built.
 */
public class ApiClient {
    private static volatile ApiClient instance;
    private final Retrofit retrofit;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new BaseBeanInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.apiUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
