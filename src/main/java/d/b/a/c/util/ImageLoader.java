package d.b.a.c.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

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

    /**
     * Both wrappers pass 0 for the placeholder and error ids.
     */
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
        d.c.a.n.a options = d.c.a.n.f_2.i0();
        ((d.c.a.n.f_2) ((d.c.a.n.f_2) options.g(d.c.a.j.j.h_2.a)).h().c0(true).T(placeId)).j(errorId);

        try {
            // A null context, as from loadImage, falls back to the view's own context.
            if (context == null) {
                context = imageView.getContext();
            }

            ((d.c.a.e_2) Glide.with(context).p(obj).b(options).g(d.c.a.j.j.h_2.a)).t0(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }


}
