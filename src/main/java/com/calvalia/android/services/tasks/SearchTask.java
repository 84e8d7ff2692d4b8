/*
 * Searches the local database in the background for nodes matching a string within a menu level
 * and an optional parent, and returns the list in a TaskResult. The whole job is one
 * DBManager.search call; if it throws, the error flag is set and no result is stored.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

public final class SearchTask extends BaseTask<List<Node>> {
    
	private String searchStr;
    private BaseActivity activity;
    private int levelType;
    private long parentId;
    

    public SearchTask(BaseActivity activity, String searchStr, int levelType , long parentId) {
        super(true);

        this.searchStr = searchStr;
        this.activity = activity;
        this.levelType = levelType;
        this.parentId = parentId;

    }
    

	@SuppressWarnings({"unchecked"})
    @Override
    protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {

        TaskResult<List<Node>> result = new TaskResult<List<Node>>();
        try {
        	
            // The same call SearchFromServerTask uses for favorites and playlists, applied here to
            // every level type.
            List<Node> searchResult = DBManager.search(activity,searchStr,levelType,parentId);
            result.setResult(searchResult);
        } catch (final Exception e) {
            result.setError(true);
            Log.e("ichannelsports", "SearchTask", e);
        }

        return result;
    }

   
}
