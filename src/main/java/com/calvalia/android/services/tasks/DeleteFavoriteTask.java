/*
 * Removes a favorites or playlist id from a node's list of ids, saves the node, and sends the
 * analytics events for the deletion. The id to match is worked out from the list's id and the SD
 * flag, and only its first match is removed. Every thrown exception is caught and sets the error
 * flag.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.Analytics;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class DeleteFavoriteTask extends BaseTask< Void > {

    private BaseActivity                    mActivity;
    private FavoritesOrPlayListBase         mFavoritesList;
    private Node                            mNode;
    /**
     * Taken from the list in the constructor, so the list argument must not be null.
     */
    private long                            mFavoritesListId;
    private boolean                         mIsSd;
    private boolean                         mIsFavorites;

    public static final String TAG = DeleteFavoriteTask.class.getSimpleName();

    public DeleteFavoriteTask( BaseActivity activity, FavoritesOrPlayListBase list, Node node, boolean isFavorites,
                               boolean isSd ) {
        super( true );
        mFavoritesListId = list.getId();
        mNode = node;
        mActivity = activity;
        mIsFavorites = isFavorites;
        mFavoritesList = list;
        mIsSd = isSd;
    }

    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {
        TaskResult< Void > result = new TaskResult< Void >();

        try {
            ArrayList< Long > newFavoritesListIds = mNode.getFavoritesListIds();
            for ( Long id : newFavoritesListIds ) {
                // non-SD entries are stored with an offset of 10000
                if ( id == ( mIsSd ? mFavoritesListId : mFavoritesListId + Constants.DataBase.START_ID_FOR_HD ) ) {
                    // Because id is a Long, the remove(Object) overload is chosen, which removes
                    // the element equal to it rather than the one at that index.
                    newFavoritesListIds.remove( id );
                    // Leaving the loop right after the removal avoids a
                    // ConcurrentModificationException from the for-each iterator. It also means
                    // only the first match is removed.
                    break;
                }
            }
            mNode.setFavoritesListIds( newFavoritesListIds );

            // Saved before analytics runs, so an analytics failure still leaves the change stored
            // but marks the result as an error.
            DBManager.saveInnerNodeData( mActivity, mNode );

            AddToFavoritesOrPlayListTask.sendAnalitycs( mActivity, mFavoritesList, mIsFavorites );
            Analytics.trackListAction( mActivity, mNode, Constants.Urls.Analytics.Action.Delete,
                    mIsFavorites ? Constants.Urls.Analytics.Type.Favourites : Constants.Urls.Analytics.Type.Playlist );

        } catch ( Exception ex ) {
            result.setError( true );
            UiUtils.exception( TAG, ex, DeleteFavoriteTask.class.getSimpleName() );
        }

        return result;
    }
}
