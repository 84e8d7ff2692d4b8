package com.calvalia.android.ui;

import android.view.View;

/**
 * Interface for managing list view items onClick events.
 */
public interface AppOnClickListener {

    /**
     * Index of the item currently marked as selected.
     */
    int getSelectedViewIndex();

    /**
     * Stores the selected index together with the view that shows it.
     */
    void setSelectedViewIndex(int selectedViewIndex, View view);

    void appOnClick(int position, View view);

}
