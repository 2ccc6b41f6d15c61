/*
 * Resolves a display name and a filesystem path for a Uri, querying the content resolver and
 * falling back to the Uri's own path, and splits a file name into base and extension. ImageUtil
 * uses these to open the source image and to name the compressed output.
 */
package app.upload.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * 文件辅助类
 * */

public class FileUtil {

    /**
     * 获取文件名称
     * */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried; other schemes, such as the file Uris ImageCompressor
        // builds, go straight to the path fallback.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null,
                    null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor
                            .getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Fallback keeps the text after the last separator: a path "/a/b/photo.png" gives
        // "photo.png".
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * 获取文件路径
     * */
    public static String getFilePath(Context context,Uri uri){
        // A null cursor, no row or no DATA column returns the URI path. Otherwise the DATA column
        // of the first row is returned.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return uri.getPath();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : uri.getPath(); // 图片在的路径
        cursor.close();
        return path;
    }

    /**
     * 拆分文件后缀名和文件名
     * */
    public static String[] splitExtension(String filename) {
        String name;
        String extension;
        // Splits at the last dot, and the extension keeps the dot: "a.b.jpg" gives "a.b" and
        // ".jpg"; a name with no dot gives an empty extension.
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            name = filename.substring(0, index);
            extension = filename.substring(index);
        } else {
            name = filename;
            extension = "";
        }
        return new String[]{name, extension};
    }
}
