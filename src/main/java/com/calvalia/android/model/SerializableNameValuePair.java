/*
 * An immutable name and value pair, usable wherever the HTTP library expects a NameValuePair.
 */
package com.calvalia.android.model;

import java.io.Serializable;

import org.apache.http.NameValuePair;

/**
 * Request parameter that can be Java-serialized, so queued analytics events survive in the prefs.
 */
public class SerializableNameValuePair implements NameValuePair, Serializable {

    /**
     * Queued events are stored in serialized form, so this value must stay fixed for them to load
     * again.
     */
    private static final long serialVersionUID = -3670878123160608354L;

    private final String name;
    private final String value;

    public SerializableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
