/*
 * Extracts the session token and the user profile from the "result" object of a parsed JSON
 * response. getToken returns null when either key is absent. getUser always returns a User, which
 * keeps its default fields when no "user" object exists.
 */
package com.calvalia.android.parsers;

import com.calvalia.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser extends TaskResultInfoParser {

	public static final String TOKEN = "token";
	public static final String USER = "user";

	public TokenParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	public String getToken() throws JSONException {
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(TokenParser.TOKEN)) {
				return result.getString(TokenParser.TOKEN);
			}
		}

		return null;
	}

	public User getUser() throws JSONException {
		User user = new User();
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(USER)) {
				JSONObject userObj = result.getJSONObject(USER);
				if (userObj.has("birth_year")) {
					// An unparseable birth_year or sex value is dropped silently, leaving that
					// field unset while the rest of the profile is still read.
					try {
						user.setBirthYear(userObj.getInt("birth_year"));
					} catch (Exception e) {

					}
				}
				if (userObj.has("sex")) {
					try {
						user.setSex(userObj.getInt("sex"));
					} catch (Exception e) {

					}
				}
				// String fields that hold JSON null or the text "null" are skipped by
				// isJSONObjectHasString.
				if (isJSONObjectHasString(userObj, "username")) {
					user.setUsername(userObj.getString("username"));
				}
				if (isJSONObjectHasString(userObj, "email")) {
					user.setEmail(userObj.getString("email"));
				}
				if (isJSONObjectHasString(userObj, "firstname")) {
					user.setFirstname(userObj.getString("firstname"));
				}
				if (isJSONObjectHasString(userObj, "lastname")) {
					user.setLastname(userObj.getString("lastname"));
				}
				if (isJSONObjectHasString(userObj, "zip")) {
					user.setZip(userObj.getString("zip"));
				}
				if (isJSONObjectHasString(userObj, "password")) {
					user.setPassword(userObj.getString("password"));
				}

			}
		}
		return user;
	}
}
