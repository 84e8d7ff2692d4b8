package com.calvalia.android.ui;

import com.calvalia.android.model.Node;

/**
 * Interface for managing photos onClick events.
 */
public interface OnPhotoClickListener {
	
	
	/**
	 * Called with the node of the clicked photo.
	 */
	void onPhotoClick(Node node);

}
