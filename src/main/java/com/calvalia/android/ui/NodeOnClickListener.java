/*
 * Callback invoked with the Node that a user clicked on.
 */
package com.calvalia.android.ui;

import com.calvalia.android.model.Node;

public interface NodeOnClickListener {
	void nodeOnClick(Node node);
}
