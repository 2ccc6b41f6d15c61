package app.media.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** 通知媒体库扫描新文件 */
public class MediaScanner {
    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void scanFiles(String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }
}
