/*
 * Counterpart of GetGalleriesFromDBTask built on GetNodeListTask and GetNodeTask. An id of -1
 * fetches the whole gallery list, and other ids fetch one node and wrap it in a one-element list.
 * The constructor flag goes straight to BaseTask, and the result is flagged as an error whenever
 * no list was set.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class GetGalleriesTask extends BaseTask<List<Node>> {

	/**
	 * date and isNoSaveToDB are used only in the -1 branch, where they are copied into
	 * GetNodeListTask, so they must be set before the task runs. Their defaults are null and
	 * false.
	 */
	private String date;
	private boolean isNoSaveToDB;
	private long id;
	private BaseActivity context;

	public GetGalleriesTask(BaseActivity context, long id, boolean isShowLoadingDialog) {
		super(isShowLoadingDialog);
		this.context = context;
		this.id = id;
	}

	@Override
	protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {
		TaskResult<List<Node>> result = new TaskResult<List<Node>>();
		try {
			if (id == -1) {
				GetNodeListTask getNodeListTask = new GetNodeListTask(context, Constants.Types.GALLERIES, -1, true, -1L, false);
				getNodeListTask.setNoSaveToDB(isNoSaveToDB);
				getNodeListTask.setDate(date);
				TaskResult<List<Node>> resultTemp = getNodeListTask.getList();
				if (!resultTemp.isError()) {
					List<Node> list = resultTemp.getResult();
					if (list != null)
						result.setResult(list);
				}
				// Runs after getList whether or not it reported an error, but is skipped if
				// anything before it throws.
				context.getApp().handleTypeListIsReceived(Constants.Types.GALLERIES_WITH_CHILDREN);
			} else {
				GetNodeTask getNodeTask = new GetNodeTask(context, id, -1, false, false, true, false);
				TaskResult<Node> resultTemp = getNodeTask.getNode();
				if (!resultTemp.isError()) {
					List<Node> list = new ArrayList<Node>();
					list.add(resultTemp.getResult());
					result.setResult(list);
				}
			}
		} catch (Exception e) {
			Log.e("ichannelsports", "GetGalleriesTask", e);
		}
		if (result.getResult() == null)
			result.setError(true);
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
