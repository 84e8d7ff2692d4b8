/*
 * Behaves exactly like GetFavoritesListTask, forwarding the activity and overriding nothing.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.ui.activities.BaseActivity;

public final class GetFavoritesListForSharingManagerTask extends GetFavoritesListTask {

	public GetFavoritesListForSharingManagerTask(BaseActivity context) {
		super(context);
	}
}
