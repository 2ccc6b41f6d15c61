package app.core.lib.feature.user.api;

import com.android.autocue.App;
import com.android.autocue.net.bean.BaseBean;
import com.android.autocue.net.manager.BaseObserver;

import app.config.api.ApiClient;
import app.config.callback.ResultCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class FeedbackApi {

    public static void submit(String typeId, String type, String content, String imageUrl, String phone,
            final ResultCallback callback) {
        ApiClient.getInstance().create(FeedbackService.class).submit(typeId, type, content, imageUrl, phone)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(App.getInstance().getContext()) {
                    @Override
                    public void onSuccess(BaseBean<Object> object) {
                        callback.onSuccess(object.getData());
                    }

                    @Override
                    public void onFailure(BaseBean baseBean) {
                        super.onFailure(baseBean);
                        callback.onFailure(baseBean.getCode(), baseBean.getMessage());
                    }
                });
    }
}
