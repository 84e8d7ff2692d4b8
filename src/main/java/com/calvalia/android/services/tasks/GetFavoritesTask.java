/*
 * Builds a FavoritesList in memory for one list id, filled with the nodes DBManager.getFavorites
 * returns for that id, and returns it in the task result. Any exception gives an error result with
 * no value.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

public final class GetFavoritesTask extends BaseTask<FavoritesList> {

	private long favoritesListId;
	private BaseActivity context;

	public GetFavoritesTask(BaseActivity context, long id) {
		super(true);
		this.favoritesListId = id;
		this.context = context;
	}

	@Override
	protected TaskResult<FavoritesList> doInBackground(List<NameValuePair>... params) {
		TaskResult<FavoritesList> result = new TaskResult<FavoritesList>();

		try {
			FavoritesList favoritesList = new FavoritesList();
			List<Node> list = DBManager.getFavorites(context, favoritesListId, true);
			// The id comes from the constructor argument, not from the database, so the result
			// carries it even when the node list is empty.
			favoritesList.setId(favoritesListId);
			favoritesList.setList(list);
			result.setResult(favoritesList);
		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "GetFavoritesTask", e);
		}
		return result;
	}

}
