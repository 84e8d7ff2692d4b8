/*
 * Edit-mode screen for downloaded videos. delete looks up the listed asset by id and definition,
 * then hands it to a delete task run by the task manager.
 */
package com.calvalia.android.ui.activities;

import com.calvalia.android.model.Asset;
import com.calvalia.android.services.tasks.DeleteDownloadedVideoTask;
import com.calvalia.android.ui.DeleteListener;

public class EditVideoManagerActivity extends VideoManagerActivityBase implements DeleteListener
{
	@Override
	protected boolean isEditMode()
	{
		return true;
	}
	
	@Override
	protected void userSort()
	{
		// The base sort runs first, so the adapter is told about the new order.
		super.userSort();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void delete(long id, boolean isSd)
	{
		Asset asset = null;
		
		for (Asset assetTemp : currentListItems)
		{
			// Matches when the HD flag is the opposite of isSd: isSd true picks the non-HD copy,
			// false picks the HD copy.
			if (assetTemp.getId() == id && assetTemp.isHD() != isSd)
			{
				asset = assetTemp;
				break;
			}
		}
		
		// If no listed asset matches, nothing is deleted.
		if (asset != null)
		{
			DeleteDownloadedVideoTask task = new DeleteDownloadedVideoTask(this, asset, isSd);
			getTaskManager().executeTask(task, this, null);
		}
	}
}
