/*
 * Removes one playlist id from a node's list of ids, choosing the stored form of the id from the
 * node's own HD flag. It then saves the node and records a delete action in analytics. Any thrown
 * exception sets the result's error flag.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.Analytics;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Removes a node from a playlist (an HD entry is kept under the list id + 10000), then saves the
 * node and tracks the deletion.
 */
public class DeleteNodeFromPlayList extends BaseTask< Void > {

    private BaseActivity                    mActivity;
    private long                            mPlayListId;
    private Node                            mNode;

    /**
     * No argument is passed to super, so BaseTask's no-argument constructor is used.
     */
    public DeleteNodeFromPlayList( BaseActivity activity, long playListId, Node node ) {
        mNode = node;
        mActivity = activity;
        mPlayListId = playListId;
    }

    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {
        TaskResult< Void > result = new TaskResult< Void >();

        try {
            ArrayList< Long > newFavoritesListIds = mNode.getFavoritesListIds();
            for ( Long id : newFavoritesListIds ) {
                // Example: for playlist 7, an HD node matches 7 + START_ID_FOR_HD and a non-HD
                // node matches 7.
                if ( id == ( mNode.isHD() ? mPlayListId + Constants.DataBase.START_ID_FOR_HD : mPlayListId ) ) {
                    // The Long argument picks remove(Object). The break that follows keeps the
                    // for-each iterator from throwing ConcurrentModificationException, so only the
                    // first match is removed.
                    newFavoritesListIds.remove( id );
                    break;
                }
            }

            mNode.setFavoritesListIds( newFavoritesListIds );

            // Persists the shortened list; without this call the change would exist only in the
            // Node object.
            DBManager.saveInnerNodeData( mActivity, mNode );


            // Always tracked as a Playlist action, unlike DeleteFavoriteTask, which picks the type
            // from a flag.
            Analytics.trackListAction( mActivity, mNode, Constants.Urls.Analytics.Action.Delete,
                    Constants.Urls.Analytics.Type.Playlist );


        } catch ( Exception ex ) {
            result.setError( true );
            UiUtils.exception( TAG, ex, DeleteFavoriteTask.class.getSimpleName() );
        }

        return result;
    }
}
