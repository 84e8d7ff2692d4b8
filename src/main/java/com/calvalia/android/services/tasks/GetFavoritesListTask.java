/*
 * Loads all stored favorites lists through DBManager on the background thread. The DAO is obtained
 * once in the constructor, and the class is left non-final so a subclass can reuse it unchanged.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public class GetFavoritesListTask extends BaseTask<List<FavoritesList>> {

	private BaseActivity activity;
	private Dao<FavoritesList, UUID> dao;

	@SuppressWarnings("unchecked")
	public GetFavoritesListTask(BaseActivity context) {
		super(true);
		this.activity = context;
		DatabaseHelper dbHelper = ((App) context.getApplication()).getsDBHelper();
		// If getting the DAO fails, the error is only logged, dao stays null, and that null is
		// still passed to DBManager.getFavoritesLists later.
		try {
			dao = dbHelper.getDao(FavoritesList.class);
		} catch (Exception e) {
			Log.e("ichannelsports", "GetFavoritesListTask", e);
		}
	}

	@Override
	protected TaskResult<List<FavoritesList>> doInBackground(List<NameValuePair>... params) {
		TaskResult<List<FavoritesList>> result = new TaskResult<List<FavoritesList>>();

		try {
			List<FavoritesList> list = DBManager.getFavoritesLists(activity, dao);
			result.setResult(list);
		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "GetFavoritesListTask", e);
		}
		return result;
	}

}
