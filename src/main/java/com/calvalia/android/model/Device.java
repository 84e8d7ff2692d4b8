/*
 * A plain holder with setters; the raw token has no getter, so callers read only the device id and
 * the md5 form.
 */
package com.calvalia.android.model;

/**
 * This device as App sees it: ANDROID_ID, the raw server token and md5(token + deviceId), which is
 * sent as the "token" parameter. A null md5Token means the user must log in.
 */
public class Device {

    private String deviceId;
    private String token;
    /**
     * Null until set, which by the class rule means the user must log in.
     */
    private String md5Token;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMd5Token() {
        return md5Token;
    }

    public void setMd5Token(String md5Token) {
        this.md5Token = md5Token;
    }
}
