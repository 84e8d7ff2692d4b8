/*
 * Reads galleries from the local database only. An id of -1 loads the whole gallery list, and any
 * other id loads that single node and wraps it in a one-element list. Both branches call other
 * tasks' getters directly, on the current thread, instead of executing those tasks.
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

public final class GetGalleriesFromDBTask extends BaseTask<List<Node>> {

	private long id;
	private BaseActivity context;

	public GetGalleriesFromDBTask(BaseActivity context, long id) {
		super(true);
		this.context = context;
		this.id = id;
	}

	@Override
	protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {
		TaskResult<List<Node>> result = new TaskResult<List<Node>>();
		try {
			if (id == -1) {
				GetNodeListFromDataBaseTask getNodeListTask = new GetNodeListFromDataBaseTask(context, Constants.Types.GALLERIES, -1, true);
				TaskResult<List<Node>> resultTemp = getNodeListTask.getList();
				if (!resultTemp.isError()) {
					List<Node> list = resultTemp.getResult();
					if (list != null)
						result.setResult(list);
				}
			} else {
				GetNodeFromDBTask getNodeTask = new GetNodeFromDBTask(context, id, false, false, true);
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
		// The error flag depends only on the final value: an exception, an inner error or a null
		// list all leave the result unset and so flagged.
		if (result.getResult() == null)
			result.setError(true);
		return result;
	}

}
