/*
 * Playlist screen that adds re-applying the user's sort order and removing single entries to the
 * shared playlist behaviour.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;

import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.DeleteNodeFromPlayList;
import com.calvalia.android.ui.DeleteListener;

public class PlayListActivity extends PlayListActivityBase implements DeleteListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void userSort() {
		if (mPlayList != null) {
			mVideoFilesManager.setData(mPlayList.getList());
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void delete(long id, boolean isSd) {
		if (mPlayList != null) {
			Node node = null;
			for (Node nodeTemp : mPlayList.getList()) {
				// An entry matches on its id when its HD flag differs from isSd, so isSd true
				// picks the non-HD entry with that id.
				if (nodeTemp.getId() == id && nodeTemp.isHD() != isSd) {
					node = nodeTemp;
					break;
				}
			}
			if (node != null) {
				// -1 when the shown playlist is not in the menu; the delete needs only its id.
				FavoritesOrPlayListBase base = mFilledFavoritesListIndex != -1 ? mMenuListItems.get(mFilledFavoritesListIndex) : null;
				DeleteNodeFromPlayList task = new DeleteNodeFromPlayList(this, mPlayList.getId(), node);
				getTaskManager().executeTask(task, this, null);
			}
		}

	}

}
