/*
 * Posts a new comment for a node to the server and, when the server reports success, fetches that
 * node's comment list again so the task's result is the updated list. The request parameters are
 * built once in the constructor, and the auth token is added when the task runs. Any exception, a
 * false status, a failed fetch or a null list all leave the result empty, and the task then marks
 * it as an error.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Comment;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.TaskResultInfoParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;
import com.calvalia.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class AddCommentTask extends BaseTask<List<Comment>> {

	public static final String TAG = AddCommentTask.class.getSimpleName();

	private List<NameValuePair> data;

	private long id = 0;

	private Activity context;
    
    private String comment;

	public AddCommentTask(Activity context, long id, String comment) {

		super(true);
		this.context = context;
		this.id = id;
		this.comment = comment;

		data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("node_id", id + ""));
		// Concatenating with "" means a null comment is sent as the text "null".
		data.add(new BasicNameValuePair("text", comment + ""));
	}

	@Override
	protected TaskResult<List<Comment>> doInBackground(
			List<NameValuePair>... params) {

		TaskResult<List<Comment>> result = new TaskResult<List<Comment>>();

		try {
			App app = (App) context.getApplication();
			// Adds the token to the same list that is then encoded, so it travels in the query
			// string next to node_id and text.
			app.addToken(data);

			String paramString = URLEncodedUtils.format(data, "utf-8");
			String rssJson = HttpUtil.post(Constants.Urls.ADD_COMMENTS_URL + "?"
					+ paramString, null);
			TaskResultInfoParser parser = new TaskResultInfoParser(rssJson);
			TaskResultInfo info = parser.getTaskResultInfo(data);
			result.setInfo(info);
			if (info.getStatus()) {
				GetCommentsTask getCommentsTask = new GetCommentsTask(context,
						id);
				// getComments runs on this background thread, not as a separate task, so the
				// refreshed list is ready before the task returns.
				TaskResult<List<Comment>> resultTemp = getCommentsTask
						.getComments();
				if (!resultTemp.isError()) {
					List<Comment> commentsList = resultTemp.getResult();
					if (commentsList != null) {
						result.setResult(commentsList);
					}
				}
			}

		} catch (Exception e) {
			UiUtils.exception(TAG, e);
		}

		// A null result is the single signal for failure here, and it covers both caught
		// exceptions and an unsuccessful status.
		if (result.getResult() == null) {

			result.setError(true);
		}

		return result;
	}
}
