/*
 * Fetches the menu, a list of item groups, from the server in the background, and caches it in
 * shared preferences so it survives restarts. doInBackground sends the token, if there is one, as
 * query parameters. MenuParser then reads the status and the menu, and any failure is reported
 * through the result's error flag. The static saveMenu and getMenu share the preference file name
 * and the "MENU" key, so a menu written by one can be read back by the other, and their encoding
 * must stay in step.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.MenuParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class GetMenuTask extends BaseTask<List<List<MenuItem>>> {

	@Override
	protected TaskResult<List<List<MenuItem>>> doInBackground(
			final List<NameValuePair>... params) {
		TaskResult<List<List<MenuItem>>> result = new TaskResult<List<List<MenuItem>>>();
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// The token is added only when the device has a non-empty token; without it the query
			// string is empty and the URL ends in a bare "?".
			if (!TextUtils.isEmpty(App.getInstance().getDevice().getMd5Token())) { 
				App.getInstance().addToken(data);
			}

			String paramString = URLEncodedUtils.format(
					data, "utf-8");
			// The parameters travel in the query string, and the POST body is null.
			String rssJson = HttpUtil.post(Constants.Urls.MENU_URL + "?" + paramString,
					null);
			MenuParser menuParser = new MenuParser(rssJson);
			TaskResultInfo taskResultInfo = menuParser.getTaskResultInfo(null);
			result.setInfo(taskResultInfo);

			// A false status still leaves the parsed info on the result, so callers can read it
			// alongside the error flag.
			if (taskResultInfo.getStatus()) {
				result.setResult(menuParser.getMenu());
			} else {
				result.setError(true);
			}
		} catch (Exception e) {
			// An exception from the request or the parser can occur before setInfo, which leaves
			// info unset and the error flag on.
			result.setError(true);
		}
		return result;
	}

	// The menu is stored as a Base64-encoded serialized object
	public static void saveMenu(List<List<MenuItem>> menuTaskResult,
			Context context) {

		SharedPreferences mPrefs = context.getSharedPreferences(
				"ichannelsportsSharedPreferences", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// The whole nested list is serialized, so every MenuItem it holds must be
			// Serializable; otherwise writeObject throws, the exception is printed and nothing is
			// committed.
			oos.writeObject(menuTaskResult);
			byte[] arr = baos.toByteArray();

			oos.close();
			baos.close();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Base64OutputStream b64os = new Base64OutputStream(bos, Base64.DEFAULT);

			// The serialized bytes are Base64-encoded so they can be kept as a preference string.
			b64os.write(arr);
			b64os.close();
			bos.close();

			prefsEditor.putString("MENU", new String(bos.toByteArray()));
			prefsEditor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static List<List<MenuItem>> getMenu(Context context) {

		List<List<MenuItem>> list = null;

		SharedPreferences mPrefs = context.getSharedPreferences(
				"ichannelsportsSharedPreferences", android.content.Context.MODE_PRIVATE);

		try {
			// Any failure while decoding or deserializing the stored string is swallowed, and null
			// is returned.
			String str = mPrefs.getString("MENU", "{}");
			byte[] arr = str.getBytes();
			if (arr.length == 0) {
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(arr);
			Base64InputStream base64InputStream = new Base64InputStream(bais, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(base64InputStream);
			list = (List<List<MenuItem>>) ois.readObject();
		} catch (Exception e) {

		}
		return list;
	}
}
