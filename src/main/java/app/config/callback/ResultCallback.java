package app.config.callback;

public interface ResultCallback {
    void onFailure(int code, String msg);

    void onSuccess(Object obj);
}
