/*
 * Drives the add-to-favorites or add-to-playlist flow for one activity. showShareDialog records
 * the item, its list type and its SD flag, then either shows the share dialog or, for items that
 * disallow sharing, goes straight to onSharingOkClick. That starts a task that fetches the user's
 * lists. handleTaskResult then shows the list picker with the item's current lists preselected,
 * and onFavoritesListDialogOkClick runs the task that saves the choice. All later steps rely on
 * the state set in showShareDialog, so it must be called first.
 */
package com.calvalia.android.bl;

import android.app.Dialog;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.tasks.AddToFavoritesOrPlayListTask;
import com.calvalia.android.services.tasks.GetFavoritesListForSharingManagerTask;
import com.calvalia.android.services.tasks.GetPlayListForSharingManagerTask;
import com.calvalia.android.ui.OnSharingOkClickListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.DialogCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharingManager implements OnSharingOkClickListener {
	/**
	 * Set of list ids, each mapped to itself, that already contain the node. It is rebuilt on each
	 * showShareDialog call and given to the picker as its starting selection.
	 */
	private Map<Long, Long> favoritesList = new HashMap<Long, Long>();
	private BaseActivity activity;
	private boolean isFavorites;
	private boolean isSd;
	private Node node;

	public SharingManager(BaseActivity activity) {
		this.activity = activity;
	}

	public void handleTaskResult(BaseActivity activity, TaskResult taskResult,
			Class taskClass) {
		// Acts only on results of the two list-fetch tasks, only for this manager's own activity,
		// and only when a node is set, so a share started with a null item stops here.
		if ((this.activity == activity)
				&& (node != null)
				&& (GetFavoritesListForSharingManagerTask.class.equals(taskClass) || GetPlayListForSharingManagerTask.class.equals(taskClass))) {
			Dialog dialog = DialogCreator.showFavoritesListDialog(activity, this,
					(List) taskResult.getResult(), favoritesList,
					isFavorites, isSd);
			activity.getAppDialogManager().addDialog(Constants.DialogTypes.SHARING_DIALOG, dialog);
		}
	}

	@Override
	public void onSharingOkClick() {
		if (isFavorites) {
			GetFavoritesListForSharingManagerTask task = new GetFavoritesListForSharingManagerTask(activity);
			activity.getTaskManager().executeTask(task, activity, null);
		} else {
			GetPlayListForSharingManagerTask task = new GetPlayListForSharingManagerTask(activity);
			activity.getTaskManager().executeTask(task, activity, null);
		}
	}

	@Override
	public void onFavoritesListDialogOkClick(Map<Long, Long> favoritesList) {
		// Uses the flags captured by the last showShareDialog call, together with the map the
		// picker returned.
		AddToFavoritesOrPlayListTask task = new AddToFavoritesOrPlayListTask(activity, favoritesList, node, isFavorites, isSd);
		activity.getTaskManager().executeTask(task, activity, null);
	}

	public void showShareDialog(Node item) {
		if (activity.isShowSharingDialog(item)) {
			// && binds tighter than ||, so this is true for a null item or for any item that is
			// neither VIDEO nor AUDIO.
			isFavorites = item == null || item.getType() != Constants.Types.VIDEO && item.getType() != Constants.Types.AUDIO;
			isSd = true;
			if (item != null) {
				isSd = !item.isHD();
			}
			node = item;
			favoritesList.clear();
			if (item != null) {
				ArrayList<Long> ids = item.getFavoritesListIds();
				if (ids != null) {
					for (Long id : ids) {
						favoritesList.put(id, id);
					}
				}
			}

			if (item != null && !item.isSharingAllowed()) {
				onSharingOkClick();
			} else{
				Dialog dialog = DialogCreator.showShareDialog(activity, this, isFavorites, item);
				activity.getAppDialogManager().addDialog(Constants.DialogTypes.SHARING_DIALOG, dialog);
			}
		}
	}
}
