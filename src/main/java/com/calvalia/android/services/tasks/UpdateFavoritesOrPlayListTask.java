/*
 * Writes a set of edited favorites lists or playlists back to the database in the background. The
 * constructor fetches only the DAO for the kind chosen by isFavorite. doInBackground then
 * create-or-updates each map value through that DAO, casting each entry to the matching kind. The
 * map keys are not used. An exception in the loop sets the error flag, and entries after the
 * failing one are not written.
 */
package com.calvalia.android.services.tasks;

import android.app.Activity;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.FavoritesList;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class UpdateFavoritesOrPlayListTask extends BaseTask<Void> {

    private Dao<FavoritesList, UUID> favoritesDao;
    private Dao<PlayList, UUID> playlistDao;
    /**
     * Values must all be FavoritesList when isFavorite is true and PlayList otherwise; otherwise
     * the cast fails and the loop stops with an error.
     */
    private Map<Long, FavoritesOrPlayListBase> editedFavoritesLists;
    private boolean isFavorite;

    public UpdateFavoritesOrPlayListTask(Activity activity, Map<Long, FavoritesOrPlayListBase> editedFavoritesLists, boolean isFavorite) {
        super(true);

        this.isFavorite = isFavorite;
        this.editedFavoritesLists = editedFavoritesLists;

        App application = (App) activity.getApplication();
        DatabaseHelper helper = application.getsDBHelper();

        // A failure to get the DAO is only logged, which leaves that DAO null when doInBackground
        // runs.
        try {

            if (isFavorite) {
                favoritesDao = helper.getDao(FavoritesList.class);
            } else {
                playlistDao = helper.getDao(PlayList.class);
            }

        } catch (Exception e) {
            Log.e("ichannelsports", "UpdateFavoritesOrPlayListTask", e);
        }
    }

    @Override
    protected TaskResult<Void> doInBackground(List<NameValuePair>... params) {
        TaskResult<Void> result = new TaskResult<Void>();
        try {
            // Writes are made one by one, so entries saved before a failing one stay saved;
            // nothing here rolls them back.
            for (FavoritesOrPlayListBase favoritesList : editedFavoritesLists.values()) {
                if (isFavorite) {
                	
                	DBManager.createOrUpdate(favoritesDao,(FavoritesList) favoritesList);
                } else {
                	DBManager.createOrUpdate(playlistDao,(PlayList) favoritesList);
                }
            }
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", "UpdateFavoritesOrPlayListTask", e);
        }

        return result;
    }
}
