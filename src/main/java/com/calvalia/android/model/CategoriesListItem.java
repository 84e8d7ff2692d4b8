/*
 * Filled through setters only; a new instance has every field null until a caller sets it.
 */
package com.calvalia.android.model;

/**
 * Entry of a category list (built by GetCategoriesTask): name, list and background images and one
 * section of items.
 */
public class CategoriesListItem {

    private String name;
    private String imageUrl;
    private String backgroundImageUrl;
    /**
     * Holds one section, not a list, and setting it again replaces the previous section.
     */
    private CategoriesOrNetworkListItemSection categoriesListItemSection;

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public void setCategoriesListItemSection(CategoriesOrNetworkListItemSection categoriesListItemSection) {
        this.categoriesListItemSection = categoriesListItemSection;
    }
}
