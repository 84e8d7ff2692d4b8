/*
 * Favorites screen that deletes one node from the favorites list currently shown, using a
 * background task.
 */
package com.calvalia.android.ui.activities;

import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.DeleteFavoriteTask;
import com.calvalia.android.ui.DeleteListener;

public class FavoritesActivity extends FavoritesActivityBase implements DeleteListener
{
	@Override
	protected void userSort()
	{
		// The adapter is only created once the favorites have been filled, so it may still be null
		// here.
		if(mAdapter != null) 
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void delete(long id, boolean isSd)
	{
		Node node = null;
		for (Node nodeTemp : mListItems)
		{
			// Only the id is compared here; isSd is passed on to the task unchanged.
			if (nodeTemp.getId() == id)
			{
				node = nodeTemp;
				break;
			}
		}
		
		if (node != null)
		{
			// mFilledFavoritesListIndex chooses which of the menu lists the node is removed from.
			FavoritesOrPlayListBase favoritesList = mMenuListItems.get(mFilledFavoritesListIndex);
			DeleteFavoriteTask task = new DeleteFavoriteTask(this, favoritesList, node, true, isSd);
			
			getTaskManager().executeTask(task, this, null);
		}
	}
}
