/*
 * Callback to delete one item by id, or all items.
 */
package com.calvalia.android.ui;

public interface DeleteListener {
	public void delete(long deleteId, boolean isDeleteAll);
}
