package com.calvalia.android.ui;

/**
 * Interface for managing network or category onClick events.
 */
public interface OnNetworkOrCategoryClickListener {

    /**
     * On item click.
     * 
     * @param position
     *            Selected position.
     */
    void onNetworkOrCategoryClick(int position);
    
    /**
     * On item right button click.
     * 
     * @param position
     *            Selected position.
     */
    void onNetworkOrCategoryRightButtonClick(int position);

}
