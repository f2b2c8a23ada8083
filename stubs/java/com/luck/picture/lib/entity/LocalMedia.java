// Stand-in for the PictureSelector library's LocalMedia (com.luck.picture.lib, not served by Maven
// Central): one picked picture, its path, its real file path and its file name.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private String realPath;
    private String fileName;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The path to open the picture with: the picked path (a content:// URI or a file path). */
    public String getAvailablePath() {
        return path;
    }
}
