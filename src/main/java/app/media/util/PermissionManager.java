package app.media.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.autocue.media.record.widget.PermissionCameraActivity;
import com.android.autocue.media.record.widget.PermissionStorageActivity;

import d.b.a.c.util.AppUtils;

/**
 * Opens a permission screen and keeps the caller's callback until that screen ends; the screen's
 * clearCallback then tells the callback of a grant.
 */
public class PermissionManager {
    private static final String[] MEDIA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static volatile PermissionManager instance;

    private Context context;
    private String[] permissions;
    private PermissionCallback callback;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /** 相机、录音、存储权限 */
    public void requestPermissions(Context context, PermissionCallback callback) {
        request(context, MEDIA, PermissionCameraActivity.class, callback);
    }

    /** 存储权限 */
    public void requestPermission(Context context, PermissionCallback callback) {
        request(context, STORAGE, PermissionStorageActivity.class, callback);
    }

    private void request(Context context, String[] permissions, Class<?> screen, PermissionCallback callback) {
        this.context = context.getApplicationContext();
        this.permissions = permissions;
        this.callback = callback;
        context.startActivity(new Intent(context, screen));
    }

    /**
     * Called when a permission screen ends: a grant reaches the callback, which is then dropped.
     */
    public void clearCallback() {
        PermissionCallback granted = callback;
        callback = null;
        if (granted != null && AppUtils.hasPermissions(context, permissions)) {
            granted.onPermissionGranted();
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted();
    }
}
