/*
 * Base class for the response parsers. The constructor parses the JSON string into jsonObj, which
 * the subclasses then read. It also builds a TaskResultInfo from "message", "status" and, on
 * failure, per-parameter error text, and it supplies the null-aware key check the subclasses use.
 */
package com.calvalia.android.parsers;

import android.text.TextUtils;

import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.util.UiUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskResultInfoParser {

	public static final String TAG = TaskResultInfoParser.class.getSimpleName();

	protected JSONObject jsonObj;

	public TaskResultInfoParser(String jsonString) throws JSONException {
		// TextUtils.isEmpty covers both null and empty input, so null never reaches the JSONObject
		// constructor.
		jsonObj = new JSONObject(
				TextUtils.isEmpty(jsonString) ? "" : jsonString);
	}

	public TaskResultInfo getTaskResultInfo(List data)
			throws JSONException {
		TaskResultInfo taskResultInfo = new TaskResultInfo();
		if (jsonObj.has("message")) {
			taskResultInfo.setMainMessage(jsonObj
					.getString("message"));
		}
		if (jsonObj.has("status")) {
			boolean status = jsonObj.getInt("status") == 1 ? true
					: false;
			taskResultInfo.setStatus(status);
			// On failure, collect the error messages reported for each submitted parameter
			if (!status && jsonObj.has("result")
					&& data != null) {
				try {
					JSONObject messagesObj = jsonObj
							.getJSONObject("result");
					Map<String, String> messages = taskResultInfo
							.getMessages();
					for (int i = 0; i < data.size(); i++) {
						// Each element of data is cast to NameValuePair, and its name selects an
						// error array; for example, ["too short","required"] becomes "too
						// short\nrequired\n". A failure is logged, and any messages already stored
						// are kept.
						final String key = ((NameValuePair) data.get(i)).getName();
						if (messagesObj.has(key)) {
							JSONArray keyMessages = messagesObj.getJSONArray(key);
							StringBuilder message = new StringBuilder();
							for (int j = 0; j < keyMessages.length(); j++) {
								message.append(keyMessages.getString(j))
										.append("\n");
							}
							messages.put(key, message.toString());
						}
					}
				} catch (Exception e) {
					UiUtils.exception(TAG, e);
				}
			}
		}
		return taskResultInfo;
	}

	public static boolean isJSONObjectHasString(JSONObject jsonObj,
			String name) throws JSONException {
		// A key counts only when it is present and its string form is not "null" in any letter
		// case, which filters out JSON null values.
		return (jsonObj != null && jsonObj.has(name) && !jsonObj.getString(name)
				.equalsIgnoreCase("null"));
	}

}
