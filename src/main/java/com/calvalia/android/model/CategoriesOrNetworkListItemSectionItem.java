/*
 * An immutable pair set once by the constructor, with no getters or setters.
 */
package com.calvalia.android.model;

/**
 * One item (id and name) of a CategoriesOrNetworkListItemSection.
 */
public class CategoriesOrNetworkListItemSectionItem {

    private long id;
    private String name;

    public CategoriesOrNetworkListItemSectionItem(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
