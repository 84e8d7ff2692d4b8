/*
 * Creates a new playlist in the local database for the given name and signed-in user, then reports
 * the change to analytics. doInBackground only fetches the database helper and wraps the static
 * addPlayList, which any caller can use directly. Any exception marks the result as an error; a
 * successful result carries no value.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class AddPlayListTask extends BaseTask<Void> {

	private String name;
	private BaseActivity activity;

	public AddPlayListTask(BaseActivity activity, String name) {

		super(true);
		this.name = name;
		this.activity = activity;
	}

	@Override
	protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {

		TaskResult<Void> result = new TaskResult<Void>();

		try {

			DatabaseHelper mDBHelper = ((App) activity.getApplication())
					.getsDBHelper();

			addPlayList(mDBHelper, name, activity);

		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "AddPlayListTask", e);
		}

		return result;
	}


	/**
	 * Sets name and tempName to the same value, saves through createOrUpdate and reports with
	 * empty content and the favorites flag false; SQLException goes to the caller.
	 */
	public static void addPlayList(DatabaseHelper mDBHelper, String name,
			BaseActivity activity) throws SQLException {
		Dao<PlayList, UUID> customQueriedDAO = mDBHelper
				.getDao(PlayList.class);
		PlayList playList = new PlayList();
		playList.setName(name);
		playList.setTempName(name);
		SharedPreferences sharedPrefs = activity.getSharedPreferences(
				"ichannelsportsSharedPreferences", Activity.MODE_PRIVATE);
		// If no email is stored, the playlist is saved with a null user.
		String email = sharedPrefs.getString("EMAIL", null);
		playList.setUser(email);

		DBManager.createOrUpdate(customQueriedDAO, playList);

		// The false flag is the only thing telling analytics this is a playlist rather than a
		// favorites list.
		AnalitycsBl.playlistOrFavoritesIsChanged(activity, name, "", false);
	}
}
