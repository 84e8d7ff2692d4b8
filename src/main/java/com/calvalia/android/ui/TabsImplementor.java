package com.calvalia.android.ui;

import java.util.List;

/**
 * Interface for fill content in child classes and handle tab clicks.
 */
public interface TabsImplementor {

    /**
     * Layout id of the page, or -1 for none.
     */
    int getPageLayoutId();
    
    /**
     * The tab name to select at start.
     * 
     * @return The tab name to select at start.
     */
    String getStartCurrentTabName();

    /**
     * On tab click.
     * 
     * @param tab
     *            Tab name which been clicked.
     */
    void onTabChanged(String tab);

    /**
     * Returns the tab names.
     */
    List<String> getTabsNames();

}
