/*
 * Requests storage read and write access without an explanatory dialog and closes itself once
 * there is nothing to wait for. It finishes at once below API 23 or when both permissions are
 * already held. Otherwise it finishes when the system returns a result, granted or not. The shared
 * PermissionManager callback is cleared on destroy.
 */
package com.android.autocue.media.record.widget;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.autocue.com.base.BaseActivity;

import d.b.a.c.util.AppUtils;
import app.media.util.PermissionManager;

public class PermissionStorageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AppUtils.hasPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The request code is not checked later; any result closes the screen.
                ActivityCompat.requestPermissions(this, permissions, 100);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PermissionManager.getInstance().clearCallback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not examined here; every answer, granted or refused, ends the
        // activity.
        finish();
    }

    @Override
    public void initView() {
    }
}
