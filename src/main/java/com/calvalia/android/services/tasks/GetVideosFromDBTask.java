/*
 * Reads from the local database the video nodes (Constants.Types.VIDEO) whose parents are
 * categories or channels and returns them in a TaskResult.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class is getting the Node list for Node "type":"10"(so you have the asset's ID for downloading) from local data base 
 * */
public final class GetVideosFromDBTask extends BaseTask<List<Node>> {
	public static final String TAG = GetVideosFromDBTask.class.getSimpleName();
	
	
	private BaseActivity mContext;
	
	public GetVideosFromDBTask(BaseActivity context) {
		super(true);
		mContext = context;
	}

	@Override
	protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {

		TaskResult<List<Node>> result = new TaskResult<List<Node>>();
		 try {
			 // Only nodes under these two parent types are selected; the list is one of the query
			 // options given to DBManager.getNodeList.
			 ArrayList<Integer> parentTypes = new ArrayList<Integer>();
			 parentTypes.add(Constants.Types.CATEGORY);
			 parentTypes.add(Constants.Types.CHANNEL);
			 //this is for getting single video nodes of type 10
			 List<Node> list = DBManager.getNodeList(mContext, Constants.Types.VIDEO, -1, false, -1, -1L, parentTypes, false, false);
			 result.setResult(list);

	     } catch (Exception e) {
	    	 UiUtils.exception(TAG, e);
	     }
		 // An exception leaves the result unset, so this check turns both a thrown error and a
		 // null list into an error result; an empty list still counts as success.
		 if (result.getResult() == null) {
			 result.setError(true);
		 }
	     return result;
	}

}
