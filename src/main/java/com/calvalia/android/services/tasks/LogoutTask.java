/*
 * Logs out by letting DBManager prepare the local data and then clearing the saved token and user.
 * The static getDataByLogin is the login counterpart, which LoginTask calls after it saves the
 * user.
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

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * This class is used for logout from the application:
 * it prepares the local data for logout and clears the saved API token and user info
 * */
public final class LogoutTask extends BaseTask<Void> {
	
	private BaseActivity activity;
	
	public LogoutTask(BaseActivity activity) {
		super(true);
		this.activity = activity;
	}
	
	@Override
	protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {

		TaskResult<Void> result = new TaskResult<Void>();
		 try {
			 // Local data is prepared before the token is cleared; if this step throws, the token
			 // and user stay saved and only the error flag is set.
			 DBManager.prepareInnerDataToLogout(activity);
			 ((App)activity.getApplication()).saveTokenAndUserInfo(null, null);
			
	     } catch (Exception e) {
	    	 result.setError(true);
	    	 Log.e("ichannelsports", " LogoutTask", e);
	     }
	     return result;
	}
	/**
	 * This method setup all data, for the favorites list and playlist (get the favorite lists from data base,
	 * if there is no favorite list, add the favorite list and playlist with number 1)
	 * @param activity - the application Activity
	 * 
	 * @throws JSONException 
	 * @throws SQLException 
	 * */
	public static void getDataByLogin(BaseActivity activity) throws SQLException, JSONException{
		DBManager.prepareInnerDataToLogin(activity);
		DatabaseHelper helper = App.getApp(activity).getsDBHelper();
		Dao<FavoritesList, UUID> favDAO = helper.getDao(FavoritesList.class);
		List<FavoritesList> favlists = DBManager.getFavoritesLists(activity, favDAO);
		// Only an empty favorites list triggers the defaults, so a later login with existing lists
		// adds nothing; both new lists are created through the same helper.
		if(favlists.size()==0){
			AddFavoritesListTask.addFavorite(helper, "Favorites 1", activity);
			AddPlayListTask.addPlayList(helper, "Playlists 1", activity);
		}
		
	}
}
