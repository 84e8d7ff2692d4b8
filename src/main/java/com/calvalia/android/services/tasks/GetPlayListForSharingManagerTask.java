/*
 * Subclass of GetPlayListTask that only passes the activity to the parent constructor and adds no
 * behaviour of its own.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.ui.activities.BaseActivity;

public final class GetPlayListForSharingManagerTask extends GetPlayListTask {

	public GetPlayListForSharingManagerTask(BaseActivity activity) {
		super(activity);
	}
}
