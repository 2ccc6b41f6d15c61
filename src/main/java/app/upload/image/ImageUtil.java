/*
 * Compresses an image into a file. decodeScaled finds the source size, fits it inside a maximum
 * box while keeping the aspect ratio, decodes with a sample size from calculateSampleSize, draws
 * the result scaled onto a new bitmap and applies EXIF rotation. compressToFile then encodes that
 * bitmap into a file named after the source, using the lowercased format name as the extension.
 */
package app.upload.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具类
 * */

public class ImageUtil {

    /**
     * Rounds both size ratios and takes the smaller, then raises the value until the decoded pixel
     * count is at most twice the target area. Example: a 4000x3000 source with a 720x540 target
     * gives 6 from both ratios; 12,000,000 / 36 is under 777,600, so 6 is returned.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int newWidth, int newHeight) {
        final int height = options.outHeight;//图片源高
        final int width = options.outWidth;//图片源宽
        //默认图片压缩率为1，表示不压缩
        int inSampleSize = 1;

        //当图片实际的宽高大于指定宽高时，计算缩放率
        if (height > newHeight || width > newWidth) {
            //计算出实际宽高和目标宽高的比率
            int heightRatio = Math.round((float) height / (float) newHeight);
            int widthRatio = Math.round((float) width / (float) newWidth);
            //选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float maxTotalPixels = newWidth * newHeight * 2;

        // Each step divides the pixel count by the square of the sample size, so the loop ends
        // after a few increments even for very large sources.
        while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Returns a File for the computed output path; throws when the output can't be opened or the
     * image can't be decoded.
     */
    public static File compressToFile(Context context,
                                      Uri imageUri,
                                      float maxWidth, float maxHeight,
                                      Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig, int quality,
                                      String destinationDirectoryPath, String prefix, String fileName) throws IOException {
        // The extension is the format's enum name in lower case, so JPEG output ends in ".jpeg".
        String filePath = buildOutPutPath(context, destinationDirectoryPath, imageUri, compressFormat.name().toLowerCase(), prefix, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            Bitmap bitmap = decodeScaled(context, imageUri, maxWidth, maxHeight, bitmapConfig);
            if (bitmap == null) {
                throw new IOException("cannot decode " + imageUri);
            }
            bitmap.compress(compressFormat, quality, out);
        } finally {
            // Close failures are ignored, so an earlier open or decode exception is the one that
            // propagates.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return new File(filePath);
    }

    /**
     * Creates the destination directory if it is missing. A null or empty prefix becomes "", and
     * an empty file name becomes prefix plus the source's base name, so a source "IMG_1.jpg" saved
     * as JPEG becomes IMG_1.jpeg in that directory.
     */
    private static String buildOutPutPath(Context context, String destinationDirectoryPath, Uri imageUri, String format, String prefix, String filename) {
        File file = new File(destinationDirectoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        if (TextUtils.isEmpty(filename)) {
            filename = prefix + FileUtil.splitExtension(FileUtil.getFileName(context, imageUri))[0];
        }
        return file.getAbsolutePath() + File.separator + filename + "." + format;
    }

    /**
     * First reads only the image bounds, falling back to a stream, then EXIF, then a full decode.
     * It then fits the image inside the maximum size while keeping the aspect ratio. Returns null
     * when no size can be found or the target bitmap can't be made.
     */
    private static Bitmap decodeScaled(Context context, Uri uri, float maxWidth, float maxHeight, Bitmap.Config bitmapConfig) {
        // Every later decode, including the EXIF reads, uses this resolved path rather than the
        // Uri.
        final String path = FileUtil.getFilePath(context, uri);

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        //获取图片信息。如果需要手动获取更多关于图片的信息,这个字段很有用。手动获取图片信息,解码后可以通过 BitmapFactory.Options 的 outWidth, outHeight 和 outMimeType 字段取出宽、高、mime 类型，以便执行更多的操作。
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            InputStream is;
            try {
                is = new FileInputStream(path);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // These stay -1 when neither bounds decode could read the image, which triggers the EXIF
        // fallback.
        int actualHeight = options.outHeight; //获取图片高度
        int actualWidth = options.outWidth; //获取图片宽度
        //->如果还是获取不到图片的宽高，只能通过ExifInterface接口读取了
        if (actualHeight == -1 || actualWidth == -1) {
            try {
                ExifInterface exif = new ExifInterface(path);
                // A missing EXIF size tag gives 1 rather than -1, so the check below then passes
                // with a 1-pixel size.
                actualHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                actualWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //如果无法读取出图片的大小，只能BitmapFactory.decodeFile()了
        if (actualWidth <= 0 || actualHeight <= 0) {
            Bitmap decoded = BitmapFactory.decodeFile(path);
            if (decoded == null) {
                return null;
            }
            actualWidth = decoded.getWidth();
            actualHeight = decoded.getHeight();
        }

        // Example with the 720x960 box: 4000x3000 has ratio 1.33 > 0.75 and becomes 720x540,
        // 1000x2000 has 0.5 < 0.75 and becomes 480x960, and 3000x4000 matches 0.75 exactly and
        // becomes 720x960.
        float imgRatio = actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        //图片超出最大宽高时,按宽高比计算目标宽高
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / (float) actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / (float) actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        //计算采样率
        options.inSampleSize = calculateSampleSize(options, actualWidth, actualHeight);
        // The next decode now produces pixels, and afterwards options.outWidth and outHeight
        // describe the sampled bitmap instead of the source.
        options.inJustDecodeBounds = false;
        //把options.purgeable设为true，让系统在内存不足时可以回收Bitmap所占的空间，避免OOM
        options.inPurgeable = true;
        options.inInputShareable = true;
        //设置临时缓存空间,这个空间至少是16K
        options.inTempStorage = new byte[16 * 1024];
        try {
            // Out-of-memory and IO errors are caught here, so decoding does not throw out of this
            // method.
            bmp = BitmapFactory.decodeFile(path, options);
            if (bmp == null) {
                InputStream is = new FileInputStream(path);
                bmp = BitmapFactory.decodeStream(is, null, options);
                is.close();
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        if (actualHeight > 0 && actualWidth > 0) {
            //创建一个和图片高宽一致的空bitmap。然后用来再这个bitmap上面画图
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, bitmapConfig);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                return null;
            }
            // These ratios map the sampled bitmap's size onto the fitted size, so the drawing
            // below fills the target bitmap exactly.
            float ratioX = (float) actualWidth / (float) options.outWidth;
            float ratioY = (float) actualHeight / (float) options.outHeight;

            //使用Matrix是因为，Matrix可以对Bitmap进行缩放、平移、斜切、旋转等操作
            Matrix scaleMatrix = new Matrix();
            //对bitmap进行缩放
            scaleMatrix.setScale(ratioX, ratioY, 0, 0);

            //以一个空的bitmap为画布
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The filter flag smooths the image while the canvas matrix scales it.
            canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

            Matrix matrix = new Matrix();

            //通过获取图片exif属性的方向字段得到图片的旋转信息,并对应
            ExifInterface exif;
            try {
                exif = new ExifInterface(path);
                // Any other orientation keeps the image as drawn.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                //最后根据方向字段再次转换图片的方向
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return scaledBitmap;
    }
}
