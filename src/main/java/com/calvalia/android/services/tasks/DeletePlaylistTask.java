/*
 * Deletes one favorites or playlist item from the local database and returns whether that worked,
 * both as the result value and as the error flag.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.NameValuePair;

public class DeletePlaylistTask extends BaseTask< Boolean > {
    private final FavoritesOrPlayListBase mItem;
    private final BaseActivity            mContext;

    public DeletePlaylistTask(final BaseActivity context, final FavoritesOrPlayListBase item) {
        super( true );
        mItem = item;
        mContext = context;
    }

    @Override
    protected TaskResult< Boolean > doInBackground( List< NameValuePair >... params ) {
        final TaskResult< Boolean > result = new TaskResult< Boolean >();
        // Starts as false, so a failed delete returns false.
        result.setResult( false );
        try {
            // The result is set to true only after this call returns.
            DBManager.deleteFavoriteOrPlaylist( mContext, mItem );
            result.setResult( true );
            result.setError( false );
        } catch ( SQLException e ) {
            result.setError( true );
            e.printStackTrace();
        }
        return result;
    }
}
