/*
 * Turns a JSON response string into a list of Comment objects. It reads the "comments" array under
 * "result" and copies text, date, id and the nested author's names onto each comment. The JSON is
 * parsed once in the superclass constructor, and each call to getComments builds a fresh list.
 */
package com.calvalia.android.parsers;

import com.calvalia.android.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsParser extends TaskResultInfoParser {

	public static final String COMMENTS = "comments";
	public static final String USER = "user";

	public CommentsParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	public List<Comment> getComments() throws JSONException {
		List<Comment> comments = new ArrayList<Comment>();
		// A missing "result" or "comments" key yields an empty list, not null.
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(COMMENTS)) {
				JSONArray commentsArray = result.getJSONArray(COMMENTS);
				for (int j = 0; j < commentsArray.length(); j++) {
					JSONObject commentObj = commentsArray.getJSONObject(j);

					Comment comment = new Comment();
					if (isJSONObjectHasString(commentObj, "text")) {
						comment.setText(commentObj.getString("text"));
					}
					if (isJSONObjectHasString(commentObj, "created")) {
						comment.setDate(commentObj.getString("created"));
					}
					if (commentObj.has("id")) {
						comment.setId(commentObj.getLong("id"));
					}

					// Author name fields come from the nested "user" object; a comment without one
					// keeps its name fields unset but is still added.
					if (commentObj.has(USER)) {
						JSONObject user = commentObj.getJSONObject(USER);
						if (isJSONObjectHasString(user, "firstname")) {
							comment.setFirstname(user
									.getString("firstname"));
						}
						if (isJSONObjectHasString(user, "username")) {
							comment.setUsername(user.getString("username"));
						}
						if (isJSONObjectHasString(user, "lastname")) {
							comment.setLastname(user.getString("lastname"));
						}
					}

					comments.add(comment);
				}
			}
		}
		return comments;
	}
}
