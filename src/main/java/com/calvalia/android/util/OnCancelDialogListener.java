/*
 * Callback taking a dialog type; AppDialogManager implements it to forget that dialog.
 */
package com.calvalia.android.util;

public interface OnCancelDialogListener {

	void onCancelDialog(int dialogType);
}
