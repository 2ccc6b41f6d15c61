/*
 * Holds image compression settings and passes them to ImageUtil.compressToFile. The defaults are a
 * 720x960 bound, JPEG, ARGB_8888 and quality 80, written to a "FileUtil" folder in the app cache
 * directory. Builder creates one compressor and each setter changes it in place, so getCompressor
 * returns that same configured instance.
 */
package app.upload.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 图片压缩器
 * */

public class ImageCompressor {
    /**
     * No setter exists for fileName or filePrefix, so both stay null and ImageUtil names the
     * output after the source file.
     */
    private String fileName;
    private String filePrefix;
    private float maxWidth = 720;
    private float maxHeight = 960;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String destinationDir;
    private Context context;

    private ImageCompressor(Context context) {
        this.context = context;
        destinationDir = context.getCacheDir().getPath() + File.separator + "FileUtil";
    }

    public static class Builder {
        ImageCompressor compressor;

        public Builder(Context context) {
            compressor = new ImageCompressor(context);
        }

        public ImageCompressor getCompressor()
        {
            return compressor;
        }

        public Builder  setFormat(Bitmap.CompressFormat val)
        {
            compressor.format = val;
            return this;
        }

        public Builder setDestinationDir(String val)
        {
            compressor.destinationDir = val;
            return this;
        }

        public Builder setQuality(int val)
        {
            compressor.quality = val;
            return this;
        }
    }


    /**
     * Wraps the file as a file Uri, which FileUtil resolves without a content query.
     */
    public File compress(File image) throws IOException {
        return ImageUtil.compressToFile(context, Uri.fromFile(image), maxWidth, maxHeight, format, config, quality, destinationDir, filePrefix, fileName);
    }

}
