/*
 * A plain Serializable holder; getPreviewImageUrl in Asset matches on format and returns url, and
 * width, height and fileType have setters only.
 */
package com.calvalia.android.model;

import java.io.Serializable;

/**
 * One rendition of an asset (JSON "files" entry). Kept inside Asset's serialized files column.
 */
public class AssetFile implements Serializable {

    /**
     * Stored asset rows contain serialized AssetFile objects, so this value must stay the same for
     * those rows to load.
     */
    private static final long serialVersionUID = -3670878123160608351L;

    private String url;
    private String format;
    // seconds
    private double playTime;
    private int width;
    private int height;
    private String fileType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public double getPlayTime() {
        return playTime;
    }

    public void setPlayTime(double playTime) {
        this.playTime = playTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
