/*
 * Singleton front end for Glide. The public load variants fill in a null context from the
 * ImageView and default the placeholder and error resources to 0. All of them end in loadInternal,
 * which uses the disk cache for every variant, skips the memory cache, disables animation, and
 * prints and swallows any failure.
 */
package d.b.a.c.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    public static volatile ImageLoader instance;

    public static ImageLoader getInstance(){
        if(instance == null){
            synchronized (ImageLoader.class){
                if (instance == null){
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void load(Context context, ImageView imageView, Object obj) {
        this.loadWithPlaceholder(context, imageView, obj, 0);
    }

    public void loadImage(ImageView imageView, Object obj){
        load(null, imageView, obj);
    }

    public void loadWithPlaceholder(Context context, ImageView imageView, Object obj, int placeId) {
        this.loadInternal(context, imageView, obj, placeId, 0);
    }

    public void loadInternal(Context context, ImageView imageView, Object obj, int placeId, int errorId) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().skipMemoryCache(true).placeholder(placeId).error(errorId);

        try {
            // loadImage passes a null context, so the view's own context is used.
            if (context == null) {
                context = imageView.getContext();
            }

            // The options already set DiskCacheStrategy.ALL, so repeating it on the request
            // builder leaves the strategy unchanged.
            Glide.with(context).load(obj).apply(options).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }


}
