/*
 * Describes one file to upload together with its upload state. Callers set the id, progress,
 * upload id and resulting network path as plain fields. Name, size and compression need are worked
 * out from the wrapped File on each call. getFileName hashes the file's contents, getFileSize
 * reads its length, and needsCompress combines that size with the compress flag and threshold, so
 * these results change if the file on disk changes.
 */
package com.android.autocue.app.upload.bean;

import app.core.lib.feature.upload.helper.FileNameHelper;
import app.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileObject {
    /**
     * 文件对象的标识
     */
    private int id;
    /**
     * 上传的文件对象
     */
    private File file;
    /**
     * 上传成功后的网络路径
     */
    private String netPath;
    /**
     * 上传进度
     */
    private int progress;

    /**
     * 上传id
     */
    private String uploadId;
    /**
     * 是否压缩图片，默认为false
     */
    private boolean compress = false;
    /**
     * 准备压缩的文件大小，单位为K,默认大尺寸为500k
     */
    private int compressSize = 500;

    public FileObject() {
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }
    public void setCompressSize(int size){
        this.compressSize = size;
    }
    public int getCompressSize(){
        return this.compressSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public void setFile(File file) {
        this.file = file;
    }

    public int getFileType() {
        // A null file is reported as type 0.
        if (file == null) {
            return 0;
        }
        String path = file.getAbsolutePath();
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith("")) {
            return 0;
        }
        return 1;
    }

    public File getFile() {
        return file;
    }

    /**
     * Prefers the MD5 of the contents plus the path's extension, so two files with equal bytes get
     * the same name; an existing photo.jpg, for example, becomes its hash followed by .jpg. If the
     * file does not exist, or hashing throws FileNotFoundException, it falls back to the safe form
     * of the original name plus the extension. A null file yields an empty string.
     */
    public String getFileName() {
        String name = "";
        if (file != null) {
            if (file.exists()) {
                try {
                    name = FileUtils.computeMd5(file) + "." + FileUtils.getFileExtension(file.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    name = FileNameHelper.toSafeName(file.getName()) + "." + FileUtils.getFileExtension(file.getAbsolutePath());
                }
            } else {
                name = FileNameHelper.toSafeName(file.getName()) + "." + FileUtils.getFileExtension(file.getAbsolutePath());
            }

        }
        return name;
    }

    public int getFileSize() {
        if (file != null && file.exists()) {
            // Counts whole kilobytes, truncated: a 1,500-byte file gives 1 and anything under
            // 1,024 bytes gives 0, which matches the K unit of compressSize.
            return (int) (file.length() / 1024);
        }
        return 0;
    }

    public String getUploadDirectory(){
        if (file != null) {
            String path = file.getAbsolutePath();
            if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith("")) {
                return "image/";
            }
        }
        return "file/";
    }

    public String getNetPath() {
        return netPath;
    }

    public void setNetPath(String fullPath){
        this.netPath = fullPath;
    }


    /**
     * 是否需要进行压缩图片
     */
    public boolean needsCompress() {
        // Both conditions must hold: with compress set and the default 500, an 800 K file needs
        // compression while a 300 K file does not, and a missing file reads as 0 K so it never
        // qualifies while the threshold is positive.
        return compress && getFileSize() >= compressSize;
    }
}
