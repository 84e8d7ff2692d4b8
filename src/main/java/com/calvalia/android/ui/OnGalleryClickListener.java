package com.calvalia.android.ui;

import com.calvalia.android.model.Node;

/**
 * Interface for managing galleries onClick events.
 */
public interface OnGalleryClickListener {
	
	
	/**
	 * Receives the clicked node and its index among the gallery nodes.
	 */
	void onGalleryClick(Node node, int nodeIndex);

}
