package com.calvalia.android.ui;

import java.util.HashMap;

/**
 * Interface for managing network section onClick events.
 */
public interface OnNetworkSectionClickListener {

    /**
     * On dialog OK click.
     * 
     * @param itemId
     *            Selected item id.
     * @param selectedItems
     *            The selected items.
     */
    void onNetworkDialogOkClick(long itemId, HashMap<Long, Long> selectedItems, boolean isOff);

}
