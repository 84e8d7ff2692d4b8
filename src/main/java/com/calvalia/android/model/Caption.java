/*
 * A plain Serializable holder kept inside an Asset's captions blob. start and stop are whole
 * seconds, so a caption with start 5 and stop 9 shows from 5 up to but not including 9.
 */
package com.calvalia.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Timed caption of a media asset: shown while start <= position (seconds) < stop. url is the JSON
 * "link"; assets are the caption's own images. Kept inside Asset's serialized captions column.
 */
public class Caption implements Serializable {

    /**
     * This value must stay fixed so that captions already serialized into asset rows still
     * deserialize.
     */
    private static final long serialVersionUID = -3670878123160608352L;

    private String text;
    private int start;
    private int stop;
    private String url;
    /**
     * Serializing a caption also serializes these Asset objects with all their fields, runtime
     * ones included.
     */
    private ArrayList<Asset> assets = new ArrayList<Asset>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<Asset> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<Asset> assets) {
        this.assets = assets;
    }
}
