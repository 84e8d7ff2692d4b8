package com.calvalia.android.util;

import android.app.Dialog;
import android.content.DialogInterface;

import com.calvalia.android.ui.activities.BaseActivity;

import java.util.HashMap;

/**
 * Tracks the dialogs an activity shows, keyed by dialog type, so they can be cancelled by type or
 * all dismissed when the activity is destroyed.
 */
public class AppDialogManager implements OnCancelDialogListener {

	// BaseActivity context.
	private BaseActivity activity;

	private HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	public AppDialogManager(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Null dialogs are ignored. A second dialog under the same type replaces the first in the map.
	 * Cancelling a dialog removes its entry, if no newer dialog has taken its place.
	 */
	public void addDialog(final int dialogType, Dialog dialog) {
		if (dialog != null) {
			dialogs.put(dialogType, dialog);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					if (dialogs.get(dialogType) == cancelledDialog)
						dialogs.remove(dialogType);
				}
			});
		}
	}

	/**
	 * Uses dismiss, not cancel, so the cancel listeners never run here and the map is not changed
	 * while it is being iterated.
	 */
	public void onDestroy() {
		for (Dialog dialog : dialogs.values()) {
			dialog.dismiss();
		}
	}

	public void cancelDialog(int dialogType) {
		Dialog dialog = dialogs.get(dialogType);
		if (dialog != null) {
			dialog.cancel();
		}
	}

	@Override
	public void onCancelDialog(int dialogType) {
		dialogs.remove(dialogType);
	}
}
