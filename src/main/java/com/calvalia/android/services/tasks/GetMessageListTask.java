/*
 * Fetches the message list from the server with the app token, turns it into Message objects and
 * stores each one locally through DBManager. The response is read twice: NodeParser supplies the
 * status info, and the messages come from the "messages" array inside the "result" object.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Message;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.NodeParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageListTask extends BaseTask<List<Message>> {
	private static final String MESSAGES = "messages";
	private final BaseActivity context;

	public GetMessageListTask(BaseActivity context) {
		super(true);
		this.context = context;
	}

	@Override
	protected TaskResult<List<Message>> doInBackground(
			final List<NameValuePair>... params) {
		return getList();
	}

	public TaskResult<List<Message>> getList() {

		TaskResult<List<Message>> result = new TaskResult<List<Message>>();
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

		try {
			App app = App.getInstance();
			app.addToken(data);

			String paramString = URLEncodedUtils.format(data, "utf-8");
			String rssJson = HttpUtil.post(Constants.Urls.MESSAGE_LIST_URL + "?"
					+ paramString, null);
			NodeParser nodeListParser = new NodeParser(rssJson);
			TaskResultInfo ti = nodeListParser.getTaskResultInfo(data);
			result.setInfo(ti);

			if (ti.getStatus()) {
				List<Message> messages = new ArrayList<Message>();
				JSONObject obj = new JSONObject(rssJson);
				JSONArray messagesArray = obj.getJSONObject("result")
						.getJSONArray(MESSAGES);

				// Messages are built in array order, and a malformed entry throws, so no list is
				// set at all.
				for (int i = 0; i < messagesArray.length(); i++) {
					Message m = new Message(messagesArray.getJSONObject(i));
					messages.add(m);
				}

				result.setResult(messages);

				// Storing happens after setResult, so a database failure here is only logged, and
				// the fetched list is still returned without the error flag.
				for (Message m : messages) {
					DBManager.createOrUpdateMessage(context, m);
				}
			}
		} catch (Exception e) {
			Log.e("ichannelsports", "GetNodeListWithChildrenTask", e);
		}

		// The error flag is set only when no list was produced, which covers both a false status
		// and any failure before setResult.
		if (result.getResult() == null) {
			result.setError(true);
		}
		return result;
	}
}
