/*
 * Loads every stored PlayList from the local database: the constructor looks up the ORMLite DAO
 * for PlayList through the application's database helper, and doInBackground passes that DAO and
 * the activity to DBManager.getPlayLists, returning the list or an error flag in a TaskResult.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public class GetPlayListTask extends BaseTask<List<PlayList>> {
	
	public static final String TAG = GetPlayListTask.class.getSimpleName();
	
	private BaseActivity mActivity;
	private Dao<PlayList, UUID> mDao;
	
	public GetPlayListTask(BaseActivity activity) {
		super(true);
		mActivity = activity;
		DatabaseHelper helper = ((App) activity.getApplication()).getsDBHelper();
		// If the DAO lookup throws, the exception is only logged and mDao stays null, so
		// doInBackground passes that null to the query.
		try {
			mDao = helper.getDao(PlayList.class);
		} catch (Exception e) {
			UiUtils.exception(TAG, e);
		}
	}

	@Override
	protected TaskResult<List<PlayList>> doInBackground(List<NameValuePair>... params) {

		TaskResult<List<PlayList>> result = new TaskResult<List<PlayList>>();
		try {
			List<PlayList> list = DBManager.getPlayLists(mActivity, mDao);
			result.setResult(list);
		} catch (Exception e) {
			result.setError(true);
			UiUtils.exception(TAG, e);
		}
		return result;
	}
}
