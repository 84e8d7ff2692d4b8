/*
 * Deletes the downloaded high-quality, low-quality and audio files of a list of assets, drops
 * their ids from the stored AssetsData record, and then sends a broadcast. The task only wraps the
 * static deleteAllVideo, which takes any Context and can also be called on its own. When the task
 * runs, a failure from deleteAllVideo is caught, logged, and reported only through the result's
 * error flag.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.AssetsData;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class DeleteAllVideoTask extends BaseTask< Void > {

    /**
     * Assets whose files are removed; for each one, three kinds of file are looked up:
     * high-quality video, low-quality video and audio.
     */
    private List< Asset >                               listItems;
    private BaseActivity                                activity;

    public DeleteAllVideoTask( BaseActivity activity, List< Asset > listItems ) {
	super( true );
	this.activity = activity;
	this.listItems = listItems;
    }

    /**
     * The params are never read. The broadcast is sent only when deleteAllVideo returns without
     * throwing, so receivers are not notified after a failed deletion.
     */
    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {
	TaskResult< Void > result = new TaskResult< Void >();

	try {
	    deleteAllVideo( activity, listItems );

	    Intent intent = new Intent();
	    intent.setAction( "com.calvalia.android.intent.action.ALL_ASSETS_DOWNLOADED_REMOVED" );
	    activity.sendBroadcast( intent );
	} catch ( Exception ex ) {
	    result.setError( true );
	    Log.e( "ichannelsports", "DeleteAllVideoTask", ex );
        }

        return result;
    }

    /**
     * Throws SQLException from the DAO lookup or the save, so callers outside the task must handle
     * it themselves.
     */
    public static void deleteAllVideo( Context context, List< Asset > listItems ) throws SQLException {
        AssetFile fileHighQ = null;
        AssetFile fileLowQ = null;
        File file = null;

        DatabaseHelper helper = App.getDBHelper( context );
        // Holds the DBManager class lock for the whole read, change and write of AssetsData.
        // Another block synchronized on the same class therefore cannot save the record between
        // this read and this write.
        synchronized ( DBManager.class ){
            Dao< AssetsData, UUID > assetsDataDao = helper.getDao( AssetsData.class );

            AssetsData currentAssetsData = DBManager.getAssetsData( context );

            // When no AssetsData is stored, no file is deleted and nothing is saved.
            if ( currentAssetsData != null ) {
                HashMap< Long, Long > listIds = currentAssetsData.getIds();
                for ( Asset asset : listItems ) {

                    fileHighQ = VideoPlayerNowPlayingActivity.getVideoAssetFile( asset, true );
                    if ( fileHighQ != null ) {
                        file = VideoPlayerNowPlayingActivity.getFileOnSdcard( context, fileHighQ.getUrl() );
                        file.delete();
                        // Removing a key the map no longer holds does nothing, so the second and
                        // third removals for the same asset are harmless.
                        listIds.remove( asset.getId() );
                    }

                    fileLowQ = VideoPlayerNowPlayingActivity.getVideoAssetFile( asset, false );
                    if ( fileLowQ != null ) {
                        file = VideoPlayerNowPlayingActivity.getFileOnSdcard( context, fileLowQ.getUrl() );
                        file.delete();
                        listIds.remove( asset.getId() );
                    }

                    AssetFile audioFile = VideoPlayerNowPlayingActivity.getAudioAssetFile( asset );
                    if ( audioFile != null ) {
                        VideoPlayerNowPlayingActivity.getFileOnSdcard( context, audioFile.getUrl() ).delete();
                        listIds.remove( asset.getId() );
                    }

                }

                // Written once after the loop, so the ids of every listed asset are saved
                // together. An exception inside the loop skips this save, even though files
                // deleted before it are already gone.
                DBManager.createOrUpdate( assetsDataDao, currentAssetsData );
            }
        }
    }

}
