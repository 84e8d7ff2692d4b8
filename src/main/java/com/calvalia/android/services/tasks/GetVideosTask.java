/*
 * Fetches video nodes from the server through a GetNodeListTask set up for VIDEO nodes under
 * PACKAGE parents, ordered by favourite count descending, then marks each as a single video and,
 * unless isNoSaveToDB is set, stores them with DBManager.saveInnerNodeData. Callers must set date
 * and isNoSaveToDB before the task runs, because both are copied into the inner task at the start
 * of doInBackground.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class is getting the Node list for Node "type":"10" from the server,
 * marks the nodes as single videos and saves them to the local data base
 * */
public final class GetVideosTask extends BaseTask<List<Node>> {
	
	private BaseActivity context;

	private String date;
	
	private boolean isNoSaveToDB;
	
	public GetVideosTask(BaseActivity context, boolean isShowLoadingDialog){
		super(isShowLoadingDialog);
		this.context = context;
	}
	
	@Override
	protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {

		TaskResult<List<Node>> result = new TaskResult<List<Node>>();
		 
		 TaskResult<List<Node>> resultTemp = null;
		 
		 try {
			 GetNodeListTask task = new GetNodeListTask(context, Constants.Types.VIDEO, -1, false, -1L, Constants.Types.PACKAGE, false, true);
			 task.setDate(date);
			 task.setFavouriteCntDESC(true);
			 task.setNoSaveToDB(isNoSaveToDB);
			 // getList returns its TaskResult directly, so the request finishes on this thread
			 // before the nodes are processed.
			 resultTemp = task.getList();
		    	
			 if (resultTemp.isError() == false) {
			   	 List<Node> list = resultTemp.getResult();
			   	 if (list != null) {
			   		 for (Node node : list) {
	    				 node.setSingleVideo(true);
	    			 }
			   		 // The same flag was given to the inner task, so when it is set the nodes are
			   		 // returned without any local write.
			   		 if (!isNoSaveToDB) {
			   			 DBManager.saveInnerNodeData(context, list);
			   		 }
			   		 result.setResult(list);
			   	 }
		   	 }
	     } catch (Exception e) {
	    	 result.setError(true);
	    	 Log.e("ichannelsports", "GetVideoPackagesTask", e);
	     }
		 
		 // A null result covers every failure: an error from the inner task, a null list or an
		 // exception. The inner task's info is copied so the caller can see why it failed.
		 if (result.getResult() == null) {
			 if (resultTemp != null) {
				 result.setInfo(resultTemp.getInfo());
			 }
			 result.setError(true);
		 }
	     return result;
	}

	public boolean isNoSaveToDB() {
		return isNoSaveToDB;
	}
	
	public void setNoSaveToDB(boolean isNoSaveToDB) {
		this.isNoSaveToDB = isNoSaveToDB;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
