/*
 * Loads the locally stored messages on the background thread and wraps them in a task result,
 * flagging an error when nothing could be read.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Message;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetMessageListFromDBTask extends BaseTask<List<Message>> {

	private BaseActivity context;

	public GetMessageListFromDBTask(BaseActivity context) {
		this.context = context;
	}

	@Override
	protected TaskResult<List<Message>> doInBackground(
			final List<NameValuePair>... params) {
		return getList();
	}

	public TaskResult<List<Message>> getList() {
		TaskResult<List<Message>> result = new TaskResult<List<Message>>();

		try {

			List<Message> messages = DBManager.getMessages(context);
			result.setResult(messages);
		} catch (Exception e) {
			Log.e("ichannelsports", " GetMessageListFromDBTask", e);
		}

		// A null list, whether from an exception or from the database, marks an error; an empty
		// list does not.
		if (result.getResult() == null) {
			result.setError(true);
		}
		return result;
	}
}
