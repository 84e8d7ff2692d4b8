/*
 * Holds a section name and the item list exactly as passed in; both are null until set.
 */
package com.calvalia.android.model;

import java.util.List;

/**
 * Named group of items inside a category or network list entry.
 */
public class CategoriesOrNetworkListItemSection {

    private String name;
    private List<CategoriesOrNetworkListItemSectionItem> categoriesOrNetworkListItemSectionItems;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's list instance, so later changes to that list show up here.
     */
    public void setCategoriesOrNetworkListItemSectionItems(List<CategoriesOrNetworkListItemSectionItem> items) {
        this.categoriesOrNetworkListItemSectionItems = items;
    }
}
