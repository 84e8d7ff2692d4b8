/*
 * The name is fixed at construction, and subclasses inherit getName.
 */
package com.calvalia.android.model;

/**
 * Base of the channel and category types; holds the type name.
 */
public class ChannelAndCategoryTypeBase {

    private String name;

    /**
     * The no-argument form leaves name null.
     */
    public ChannelAndCategoryTypeBase() {
    }

    public ChannelAndCategoryTypeBase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
