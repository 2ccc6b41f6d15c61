/*
 * Static helpers for app identity and runtime permissions, reading the application context from
 * App and persisting values through Preferences. Identity values (app name, device id, OAID,
 * channel id) are cached in static fields after their first lookup. getDeviceId chooses among
 * OAID, telephony id and Android ID by API level. getChannelId prefers the channel JSON packed
 * inside the installed APK over the CHANNEL manifest meta-data. The permission helpers check
 * grants, ask whether a rationale is due, and open a settings screen where the user can grant
 * permissions by hand.
 */
package d.b.a.c.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.autocue.App;
import com.android.autocue.com.bean.Channel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipFile;

public class AppUtils {

    /**
     * Parsed channel config cached by getChannel; null means it is not loaded yet or the last load
     * failed, so the next call reads the APK again.
     */
    public static Channel channel;
    /**
     * Caches filled lazily by their getters; deviceId never holds the Android ID, so that fallback
     * is looked up again on every call.
     */
    public static String appName,channelId,deviceId,oaid;

    public static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

/*
*getPackageName
*获取包名
*/
    public static  String getPackageName() {
        return App.getInstance().getContext().getPackageName();
    }

/*
*getVersionCode
*获取版本号
*/
    public static int getVersionCode() {
        int version;
        Context context = App.getInstance().getContext();
        // Any failure, including a missing package entry, makes the version code 0.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (Throwable e) {
            version = 0;
            e.printStackTrace();
        }
        return version;
   }

    /*
*getVersionName
*获取版本名称
*/
    public static String getVersionName() {
        String version;
        Context context = App.getInstance().getContext();
        // On any failure the version name is reported as "0".
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Throwable e) {
            version = "0";
            e.printStackTrace();
        }
        return version;
    }

    public static String getAppName() {
        // Falls back to the stored "app_name" entry only while the in-memory value is empty;
        // Preferences gives "" for a missing key.
        if (TextUtils.isEmpty(appName)) {
            appName = Preferences.getInstance().getString("app_name");
        }
        return appName;
    }

    /***
     * 保存应用名
     */
    public static void setAppName(String value) {
        appName = value;
        // An empty value clears the memory copy but leaves the stored name, so the next getAppName
        // reloads the old stored value.
        if (!TextUtils.isEmpty(value)) {
            Preferences.getInstance().putString("app_name", value);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array gives true.
        for (String permission : permissions){
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean hasMediaPermissions(Context context){
        // Camera, microphone and both storage permissions must all be granted.
        return hasPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    

    public static Channel parseChannel(String json){
        // Null or empty input, and JSON that Gson rejects, both give null rather than an
        // exception.
        if (TextUtils.isEmpty(json))
            return null;
        Channel channel = null;
        try {
            channel = new Gson().fromJson(json, Channel.class);
        } catch (Exception e) {
        }
        return channel;
    }


    /**
     * Reads the whole stream with the platform default charset and ends every line, the last one
     * included, with "\n"; neither the stream nor the reader is closed here.
     */
    public static String readStream(InputStream is) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sBuffer = new StringBuffer();
        String line = "";
        while((line = br.readLine()) != null) {
            sBuffer.append(line + "\n");
        }
        return sBuffer.toString();
    }


    /**
     * Order: the cached value first. On Q and later only the OAID is considered. Below Q the
     * telephony id wins unless it is empty or "0", and then the OAID is used. If neither gave a
     * value, the Android ID is returned uncached. Example: on API 28 with an empty telephony id
     * and OAID "abc", deviceId becomes "abc".
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String oaid = getOaid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(oaid)) {
                deviceId = oaid;
            }
        } else {
            String imei = getImei(App.getInstance().getContext());
            if ((TextUtils.isEmpty(imei) || "0".equals(imei))) {
                if (!TextUtils.isEmpty(oaid)) {
                    deviceId = oaid;
                }
            } else {
                deviceId = imei;
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            return getAndroidId(App.getInstance().getContext());
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getImei(Context mContext) {
        String imeiCode = null;

        try {
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the lookup is skipped and null is returned, which
            // getDeviceId treats as having no id.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            imeiCode = tm.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imeiCode;
    }

    public static void openPermissionSettings(Activity activity, int requestCode) {
        try {
            // Tries the launch intents of two vendor security apps first; the first one found is
            // opened and the standard screen is skipped.
            Intent iqooIntent = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if (iqooIntent != null) {
                activity.startActivityForResult(iqooIntent, requestCode);
                return;
            }
            Intent oppoIntent = activity.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (oppoIntent != null) {
                activity.startActivityForResult(oppoIntent, requestCode);
                return;
            }
            Intent intent = new Intent();
            String pkgKey = "com.android.settings.ApplicationPkgName";
            // From Gingerbread on, the app details screen is addressed by a package: URI; older
            // releases start the settings InstalledAppDetails class directly, with a different
            // extra key on Froyo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                    pkgKey = "pkg";
                }

                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(pkgKey, getPackageName());
            }

            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showShortToast("打开权限设置界面错误！请到应用管理界面手动开启权限！");
        }
    }

    /**
     * Reads META-INF/channelconfig.json out of the installed APK, opened as a zip, and caches the
     * result in channel.
     */
    public static Channel getChannel(Context context){
        if (channel == null){
            // An empty Channel is assigned first and later replaced by the parse result, which may
            // be null.
            channel = new Channel();
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = null;
            String json;
            try {
                zipFile = new ZipFile(sourceDir);
                json = readStream(zipFile.getInputStream(zipFile.getEntry("META-INF/channelconfig.json")));
            } catch (Exception e) {
                // On an Exception the zip is closed and channel is reset to null, so a later call
                // retries; other Throwables get the same cleanup and are rethrown.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                channel = parseChannel(null);
                return channel;
            } catch (Throwable e) {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                channel = parseChannel(null);
                throw e;
            }
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            channel = parseChannel(json);
        }
        return channel;
    }


    /**
     * A non-empty site_id from the APK channel takes precedence. Otherwise the CHANNEL meta-data
     * is read and cached; an empty result is looked up again on the next call.
     */
    public static String getChannelId() {
        Channel channel = getChannel(App.getInstance().getContext());
        if (channel != null && !TextUtils.isEmpty(channel.getSite_id())) {
            return channel.getSite_id();
        }
        if(TextUtils.isEmpty(channelId)){
            channelId = CommonUtils.getMetaData(App.getInstance().getContext(), "CHANNEL");
        }
        return channelId;
    }


    /**
     * 是否有任一权限需要向用户说明申请理由
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean result = false;
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                //shouldShowRequestPermissionRationale方法在API23及以后的版本才有，进行下版本兼容
                result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (result) {
                    return true;
                }
            }
        }
        return result;
    }

    public static String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = Preferences.getInstance().getString("oaid");
        }
        // Stored OAIDs that are empty, equal to "0", or contain "0000" are reported as null, but
        // the raw value stays cached in the field.
        if (TextUtils.isEmpty(oaid) || oaid.contains("0000") || "0".equals(oaid)) {
            return null;
        }
        return oaid;
    }

}
