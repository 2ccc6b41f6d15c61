/*
 * Drives picking one image from the gallery for a host Activity. The caller attaches the activity
 * and a callback to the singleton, calls selectPhoto, and forwards its onRequestPermissionsResult
 * and onActivityResult here. Request code 100 is the storage permission request, 101 the gallery
 * pick and 102 the return from the settings screen. After a denial, a dialog offers either to ask
 * again or to open settings. The outcome reaches the callback as a File, or as onFailure with code
 * 0 and a message.
 */
package d.b.a.c.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.autocue.App;
import com.android.autocue.com.base.BaseDialog;
import com.android.autocue.media.record.widget.RecordTipsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.FileUtils;

/*
*根据存储权限从相册中选择照片
*这里拉起应用权限设置界面，由客户自己找到存储权限授权界面，手动授予权限
* */
public class PhotoSelector{

    public static volatile PhotoSelector instance;

    /**
     * Image cache folder, resolved when the singleton is built; it is created if missing before
     * the gallery opens.
     */
    public String directory = FileUtils.getImageCachePath(App.getInstance().getContext());
    /**
     * Host used for startActivityForResult, permission requests and dialogs; it stays held until
     * another attachActivity replaces it.
     */
    public Activity activity;
    public PhotoSelectCallback callback;

    public static PhotoSelector getInstance() {
        if (instance == null) {
            synchronized (PhotoSelector.class) {
                if (instance == null) {
                    instance = new PhotoSelector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared instance for chaining; it is the same object as this when obtained
     * through getInstance.
     */
    public PhotoSelector attachActivity(Activity activity) {
        this.activity = activity;
        return instance;
    }

    /**
     * Returns true when both storage permissions are already held, or below M where runtime grants
     * don't apply. Otherwise it requests the missing ones with code 100 and returns false; the
     * answer arrives in onRequestPermissionsResult.
     */
    public final boolean requestStoragePermissions() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                hasPermission = false;
            }

            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                hasPermission = false;
            }

            if (list.size() > 0) {
                String[] permissions = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    permissions[i] = list.get(i);
                }
                ActivityCompat.requestPermissions(this.activity, permissions, 100);
            }
        }
        return hasPermission;
    }

    /**
     * 是否已授予指定权限
     */
    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开相册选择图片
     */
    public final void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");// 开启Pictures画面
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.activity.startActivityForResult(intent, 101);
    }

    /**
     * A failed mkdirs is not checked, and the gallery opens anyway.
     */
    public final void prepareAndOpenGallery() {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        openGallery();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("PhotoSelector", "onActivityResult-->requestCode:" + requestCode + ",resultCode:" + resultCode);
        // The return from settings is handled before the callback check, and reopens the gallery
        // only if write access is now granted; otherwise a callback gets the failure.
        if (102 == requestCode){
            if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                this.prepareAndOpenGallery();
            else if (null != callback)
                callback.onFailure(0, "检测到未授予存储权限，无法上传图片");
            return;
        }
        // Without a callback there is nowhere to report to, so all other results are dropped.
        if (null == callback) return;
        // A cancel on any request code is reported with a null message.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onFailure(0, null);
            return;
        }
        if (requestCode == 101) {
            if (intent == null || intent.getData() == null) {
                callback.onFailure(0, "未选择图片");
                return;
            }
            Uri selectedImage = intent.getData();
            // The content URI must resolve to a file path; an empty path is reported as a failure.
            String filePath = FileUtils.getFilePathFromUri(selectedImage);
            if (!TextUtils.isEmpty(filePath)) {
                callback.onSuccess(new File(filePath));
            } else {
                callback.onFailure(0, "文件路径不正确");
            }
        }else if (102 == requestCode) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openGallery();
            } else {
                if (null != callback)
                    callback.onFailure(0, "检测到未授予存储权限，无法上传图片");
            }
        } else {
            Logger.debug("onActivityResult", "未知操作！");
        }
    }



    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("PhotoSelector","permissionsResult-->requestCode:" + requestCode + ",grantResults:" + grantResults.toString() + ",permissions:" + permissions.length);
        // An interrupted request delivers empty arrays and counts as cancelled.
        if (100 == requestCode && grantResults.length > 0) {
            // Only the result of the first requested permission decides which branch runs.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //权限请求被拒绝
                boolean rationale = AppUtils.shouldShowRationale(this.activity, permissions);
                if (rationale) {
                    //提示弹框
                    RecordTipsDialog dialog = new RecordTipsDialog(activity);
                    dialog.setMessage("读取相册需要存储权限，请同意存储权限获取");
                    dialog.setButtonTexts("取消", "同意");
                    dialog.setListener(new BaseDialog.DismissListener() {
                        @Override
                        public void onDismiss(int which) {
                            // Only a dismissal with which == 2 acts; any other dismissal ends the
                            // flow without calling the callback.
                            if (which == 2){
                                requestStoragePermissions();
                            }
                        }
                    });
                    dialog.show();

                } else {
                    //权限弹框不再继续显示
                    RecordTipsDialog dialog = new RecordTipsDialog(activity);
                    dialog.setMessage("权限申请失败，请前往应用中心手动授权");
                    dialog.setButtonTexts("取消", "去设置");
                    dialog.setListener(new BaseDialog.DismissListener() {
                        @Override
                        public void onDismiss(int which) {
                            if (which == 2){
                                AppUtils.openPermissionSettings(activity, 102);
                            }
                        }
                    });
                    dialog.show();
                }
            } else {
                // Even after a grant, write access is checked again before the gallery opens.
                if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    this.prepareAndOpenGallery();
                }else {
                    if (null != callback)
                        callback.onFailure(0,"获取存取权限失败！请手动授权");
                }

            }
        }
    }

    /**
     * Replaces any earlier callback and returns the shared instance for chaining.
     */
    public PhotoSelector setCallback(PhotoSelectCallback callback) {
        this.callback = callback;
        return instance;
    }

    /**
     * attachActivity must come first; without an activity, the callback, if set, gets the failure
     * and nothing else happens.
     */
    public void selectPhoto() {
        if (null == activity) {
            if (null != callback){
                callback.onFailure(0, "读取相册前必须先调用attachActivity方法");
            }
            return;
        }
        // Write access alone decides; read access is requested only together with it when missing.
        if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.prepareAndOpenGallery();
        }else {
            this.requestStoragePermissions();
        }
    }

    /**
     * This class always passes retCode 0 to onFailure; retMsg is null only on a cancelled result.
     */
    public interface PhotoSelectCallback {
        void onSuccess(File file);

        void onFailure(int retCode, String retMsg);
    }

}
