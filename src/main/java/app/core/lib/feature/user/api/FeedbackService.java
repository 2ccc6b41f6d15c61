package app.core.lib.feature.user.api;

import com.android.autocue.net.bean.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackService {

    @FormUrlEncoded
    @POST("user/feedback")
    Observable<BaseBean<Object>> submit(@Field("type") String typeId, @Field("type_name") String type,
            @Field("content") String content, @Field("image") String image, @Field("phone") String phone);
}
