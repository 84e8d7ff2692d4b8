/*
 * Shared base for favorites screens. onCreate starts a task that fetches the favorites list, and
 * results come back through handleTaskResult. When a result names GetFavoritesTask, fillFavorites
 * stores and sorts the nodes, builds the adapter and sets the title. Clicks on rows then open the
 * tapped node. The player callbacks and video getters are empty or return null, because these
 * screens play no video of their own.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetFavoritesListTask;
import com.calvalia.android.services.tasks.GetFavoritesTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.DeleteListener;
import com.wbcapp.android.R;

import java.util.List;

public abstract class FavoritesActivityBase extends FavoritesOrPlayListActivityBase implements AppOnClickListener
{
	/**
	 * Null until a GetFavoritesTask result has been handled, so getListData and appOnClick depend
	 * on that result first.
	 */
	protected List<Node> mListItems;
	
	@Override
	protected boolean isVideoReceived()
	{
		return false;
	}
	
	@Override
	public List<Node> getListData()
	{
		return mListItems;
	}
	
	@Override
	boolean isAudio()
	{
		return false;
	}
	
	@Override
	String getImageUrl()
	{
		return null;
	}
			
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // The fetch runs through the task manager, with this activity as the receiver of the
	    // result.
	    GetFavoritesListTask task = new GetFavoritesListTask(this);
		getTaskManager().executeTask(task, this, null);
	}
	
	@Override
	public String getVideoUrl()
	{
		return null;
	}

	@Override
	public String getVideoName()
	{
		return null;
	}

	@Override
	public Node getVideoNode()
	{
		return null;
	}	

	@Override
	public void onPlayerStopped()
	{
	}

	@Override
	public void onPlayerStarted()
	{		
	}

	@Override
	public void onPlayerPreparePlayStarted()
	{
	}

	@Override
	protected void setContentView()
	{
	    setContentView(R.layout.activity_favorites);
	}
	
	@Override
	protected void setAdapter()
	{
		DeleteListener deleteFavoriteListener = null;
		// Only subclasses that implement DeleteListener get delete callbacks from rows; otherwise
		// the adapter is given null.
		if (this instanceof DeleteListener)
		{
			deleteFavoriteListener = (DeleteListener) this;
		}
		
		// Edit mode uses the row layout with delete controls.
		mAdapter = new NodeAdapter(this, mListItems, mIsEditMode ? R.layout.edit_list_item : R.layout.list_item, deleteFavoriteListener, this);
		getListView().setAdapter(mAdapter);
	}
	
	private void fillFavorites(FavoritesList favoritesList)
	{
		mListItems = favoritesList.getList();
		// userSort may return a different list, so the result replaces mListItems before the
		// adapter is built.
		mListItems = userSort(this, mListItems);
					
		setAdapter();
			
		setFavOrPlayListTitle(favoritesList.getId());
		
		// The title is set from the list id, and the home button is enabled once the content is in
		// place.
		setHomeBtnAction(true);
	}
	
	@Override
	public void handleTaskResult(TaskResult result)
	{
		// The superclass handles the result first; this method only reacts to results it
		// recognises.
		super.handleTaskResult(result);
		
		Object resultObj = result.getResult();
		Class taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		// A result with no info leaves taskClass null, so it matches no task and is ignored here.
		if (taskResultInfo != null)
		{
			taskClass = taskResultInfo.getTaskClass();
		}

		if (GetFavoritesTask.class.equals(taskClass))
		{
			fillFavorites((FavoritesList) resultObj);			
		}
	}
	
	@Override
	protected boolean isFavorites()
	{
		return true;
	}

	@Override
	public void appOnClick(int position, View view) 
	{
		// The position is an index into mListItems, so it must be within the bound list.
		Node item = mListItems.get(position);
		openActivity(item);		
	}
	
	@Override
	public void setSelectedViewIndex(int position, View selectedView) 
	{
	}
	
	@Override
	public int getSelectedViewIndex() 
	{
		// A value of -1 means no row is ever reported as selected.
		return -1;
	}
}
