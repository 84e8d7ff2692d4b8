package com.calvalia.android.ui;

import java.util.Map;

/**
 * Interface for managing share item on click event
 */
public interface OnSharingOkClickListener {

    void onSharingOkClick();
    
    /**
     * Receives the items chosen in the favorites list dialog on OK.
     */
    void onFavoritesListDialogOkClick(Map<Long, Long> selectedItems);

}
