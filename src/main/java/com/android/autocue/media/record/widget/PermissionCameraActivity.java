/*
 * Asks for camera, audio and storage access behind an explanatory RecordTipsDialog, then closes
 * itself once the outcome is settled. onCreate shows the dialog, and confirming (action 2) calls
 * requestRequiredPermissions. That either finishes at once when everything is already held, or
 * starts the system request with code 100. onRequestPermissionsResult then finishes on success,
 * shows the prompt again when the system may still ask, and otherwise offers the app's settings
 * screen. Returning from that screen also finishes the activity. The shared PermissionManager
 * callback is cleared whenever the activity is destroyed.
 */
package com.android.autocue.media.record.widget;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.base.BaseDialog;

import d.b.a.c.util.AppUtils;
import d.b.a.c.util.Logger;
import app.media.util.PermissionManager;

public class PermissionCameraActivity extends BaseActivity {

    @Override
    public void initView() {
    }

    /**
     * Returns true only when no request was started: below API 23, or when all four permissions
     * are already held. A false result means the answer arrives later in
     * onRequestPermissionsResult, under request code 100.
     */
    public final boolean requestRequiredPermissions() {
        boolean isGranted = true;
        //摄像头、录音、存取
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.hasPermissions(getContext(), permissions)) {
                // Code 100 is the only code onRequestPermissionsResult acts on; any other code
                // just finishes.
                ActivityCompat.requestPermissions(this, permissions, 100);
                isGranted = false;
            }
        }
        return isGranted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result ends the activity without rechecking the permissions, including a return from
        // the settings screen opened with code 100.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If building or showing the dialog throws, the activity finishes instead of staying open
        // with nothing shown.
        try {
            RecordTipsDialog dialog = new RecordTipsDialog(this);
            dialog.setMessage("录制视频需要您授予相机、录音、存储权限，请允许以上三个权限获取");
            dialog.setButtonTexts("取消", "同意");
            dialog.setListener(new BaseDialog.DismissListener() {
                @Override
                public void onDismiss(int action) {
                    // 2: 确认
                    if (action == 2) {
                        // When a system request was started, the activity stays open so it can
                        // receive the result.
                        if (requestRequiredPermissions()) {
                            //授权通过
                            finish();
                        }
                    } else {
                        //授权失败
                        finish();
                    }
                }
            });
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the screen was closed, whether by grant, refusal, cancel, settings return
        // or exception.
        PermissionManager.getInstance().clearCallback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("BaseActivity",
                "permissionsResult-->" + "requestCode:" + requestCode + ",grantResults:"
                        + grantResults.toString() + ",permissions:" + permissions.length);
        // Only the request started by requestRequiredPermissions is handled here. Its permissions
        // array is checked again, so grantResults is not relied on.
        if (100 == requestCode) {
            try {
                // Every requested permission must be held. If the system says the request may be
                // shown again, the same prompt is offered again. Otherwise only the settings
                // screen can grant access.
                if (!AppUtils.hasPermissions(this, permissions)) {
                    //授权失败
                    if (AppUtils.shouldShowRationale(this, permissions)) {
                        //申请失败，仍可再次申请
                        RecordTipsDialog dialog = new RecordTipsDialog(this);
                        dialog.setMessage("录制视频需要您授予相机、录音、存储权限，请允许以上三个权限获取");
                        dialog.setButtonTexts("取消", "同意");
                        dialog.setListener(new BaseDialog.DismissListener() {
                            @Override
                            public void onDismiss(int action) {
                                if (action == 2) {
                                    if (requestRequiredPermissions()) {
                                        //授权通过
                                        finish();
                                    }
                                } else {
                                    //授权失败
                                    finish();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        RecordTipsDialog dialog = new RecordTipsDialog(this);
                        dialog.setMessage("录制视频需要您授予相机、录音、存储权限，请前往应用中心手动授权");
                        dialog.setButtonTexts("取消", "去设置");
                        dialog.setListener(new BaseDialog.DismissListener() {
                            @Override
                            public void onDismiss(int action) {
                                if (action == 2) {
                                    // Opens the settings screen with request code 100. The result
                                    // comes back through onActivityResult, which finishes the
                                    // activity.
                                    AppUtils.openPermissionSettings(PermissionCameraActivity.this,
                                            100);
                                } else {
                                    finish();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    //授权通过
                    finish();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // Any failure while checking or showing a dialog also ends the activity.
                finish();
            }
        } else {
            // Results for any other request code close the screen without a prompt.
            finish();
        }
    }
}
