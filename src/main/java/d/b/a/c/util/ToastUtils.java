/*
 * Shows messages as toasts over the application context. showToast inflates a custom layout whose
 * icon depends on type (1 success, 2 error, anything else none), renders the text as HTML, and
 * shows it for the long duration at the given gravity, offset by 204 dp. showShortToast uses the
 * plain system toast. Empty text shows nothing on either path.
 */
package d.b.a.c.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autocue.App;
import com.perishable.acrophobia.memory.R;

/**
 * 吐司显示工具类
 */
public class ToastUtils {

    public static void showToast(String text, int gravity, int type) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = new Toast(App.getInstance().getContext());
        View contentView = View.inflate(App.getInstance().getContext(), R.layout.view_toast, null);
        TextView message = contentView.findViewById(R.id.toast_text);
        ImageView imageView = contentView.findViewById(R.id.toast_icon);
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_LONG);
        // The vertical offset is converted from dp, so the toast sits at the same place across
        // screen densities.
        toast.setGravity(gravity, 0, DimenUtils.dp2px(204.0f));
        View view = toast.getView();
        if (view != null) {
            if (1 == type) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.ic_toast_success);
            } else if (2 == type) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.ic_toast_error);
            } else {
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
            }
        }
        // The text goes through CommonUtils.fromHtml, so markup such as <b> is styled and a parse
        // failure falls back to the raw text.
        message.setText(CommonUtils.fromHtml(text));
        toast.show();
    }

    public static void showErrorToast(String message) {
        showToast(message, Gravity.BOTTOM, 2);
    }

    public static void showSuccessToast(String message) {
        showToast(message, Gravity.BOTTOM, 1);
    }

    public static void showShortToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(App.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
