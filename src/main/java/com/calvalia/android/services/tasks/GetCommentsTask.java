/*
 * Fetches the comments of one node from the server, parses them, and gives each comment a display
 * line built from the poster's names, a localized string and the date. The constructor stores the
 * activity and a node_id parameter. getComments adds the token, posts, and returns a TaskResult
 * that carries the parsed status info and, on success, the list.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.Comment;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.CommentsParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class GetCommentsTask extends BaseTask<List<Comment>> {

	private Activity context;
	private List<NameValuePair> data;

	public GetCommentsTask(Activity context, long id) {
		super(true);
		this.context = context;
		data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("node_id", id + ""));
	}

	public TaskResult<List<Comment>> getComments() {
		TaskResult<List<Comment>> result = new TaskResult<List<Comment>>();

		try {
			App app = (App) context.getApplication();
			// The token goes into the same data list that is URL-encoded into the query string and
			// later handed to the parser.
			app.addToken(data);
			String paramString = URLEncodedUtils.format(data, "utf-8");
			String rssJson = HttpUtil.post(Constants.Urls.GET_COMMENTS_URL + "?" + paramString, null);
			CommentsParser commentsParser = new CommentsParser(rssJson);
			TaskResultInfo taskResultInfo = commentsParser.getTaskResultInfo(data);
			result.setInfo(taskResultInfo);
			// A false status sets the error flag but keeps the info, so callers can still read why
			// the request failed.
			if (taskResultInfo.getStatus()) {
				List<Comment> comments = commentsParser.getComments();
				for (Comment comment : comments) {
					StringBuilder sb = new StringBuilder();
					// Null names become empty strings, so a missing first name gives a line that
					// starts with a space, not the text null.
					sb.append(((comment.getFirstname() == null) ? "" : comment.getFirstname()) + " " + (comment.getLastname() == null ? "" : comment.getLastname()));
					sb.append(" ");
					sb.append(context.getString(R.string.added_comment));
					sb.append(" ");
					sb.append(comment.getDate());
					comment.setUserFormatted(sb.toString());
				}
				result.setResult(comments);
			} else {
				result.setError(true);
			}
		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "GetCommentsTask", e);
		}
		return result;
	}

	@Override
	protected TaskResult<List<Comment>> doInBackground(List<NameValuePair>... params) {
		return getComments();
	}

}
