package app.core.lib.feature.upload.helper;

import app.upload.image.FileUtil;

public class FileNameHelper {

    /** The name without its extension, with anything but letters, digits, '-' and '_' as '_'. */
    public static String toSafeName(String fileName) {
        return FileUtil.splitExtension(fileName)[0].replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
