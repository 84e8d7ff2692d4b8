/*
 * Deletes one asset's downloaded video file of the chosen quality, plus its audio file. Its
 * database record is removed only once no video file of it is left on disk. Each video file is
 * probed with exists, and its flag stays true while the file is on disk, whether it was kept by
 * choice or its delete failed. A broadcast carrying the asset id and the quality flag follows on
 * every path that does not throw.
 */
package com.calvalia.android.services.tasks;

import android.content.Intent;
import android.util.Log;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public final class DeleteDownloadedVideoTask extends BaseTask< Void > {
    private Asset asset;
    private BaseActivity activity;
    /**
     * When true, the file from getVideoAssetFile(asset, true) is deleted; when false, the one from
     * getVideoAssetFile(asset, false).
     */
    private boolean isSd;

    public DeleteDownloadedVideoTask( BaseActivity activity, Asset asset, boolean isSd ) {
        super( true );
        this.asset = asset;
        this.activity = activity;
        this.isSd = isSd;
    }

    @Override
    protected TaskResult< Void > doInBackground( List< NameValuePair >... params ) {
        TaskResult< Void > result = new TaskResult< Void >();

        AssetFile fileHighQ = null;
        AssetFile fileLowQ = null;
        File file = null;
        boolean isSdFileExist = false;
        boolean isHdFileExist = false;

        try {
            
            // The low-quality file sets isHdFileExist and the high-quality file sets
            // isSdFileExist; the flag names are used as they stand.
            fileLowQ = VideoPlayerNowPlayingActivity.getVideoAssetFile( asset, false );
            if ( fileLowQ != null ) {
                file = VideoPlayerNowPlayingActivity.getFileOnSdcard( activity, fileLowQ.getUrl() );
                // Both files are probed for existence whichever one is being deleted; the flags
                // (the file is still on disk) feed the check below.
                if ( file.exists() ) {
                    isHdFileExist = true;
                    if ( !isSd ) {
                        // Set from the return value of delete, so a failed delete keeps the flag
                        // true and with it the database record.
                        isHdFileExist = !file.delete();
                    }
                }
            }

            fileHighQ = VideoPlayerNowPlayingActivity.getVideoAssetFile( asset, true );
            if ( fileHighQ != null ) {
                file = VideoPlayerNowPlayingActivity.getFileOnSdcard( activity, fileHighQ.getUrl() );
                if ( file.exists() ) {
                    isSdFileExist = true;
                    if ( isSd ) {
                        // Example: isSd is true and both files exist. The low-quality probe leaves
                        // isHdFileExist true, this delete clears isSdFileExist, and the record
                        // below is kept.
                        isSdFileExist = !file.delete();
                    }
                }
            }

            // An audio asset has its one file, deleted whichever quality is asked for.
            AssetFile audioFile = VideoPlayerNowPlayingActivity.getAudioAssetFile( asset );
            if ( audioFile != null ) {
                // The result of this delete is not tracked by either flag, so it never affects
                // whether the record is removed.
                VideoPlayerNowPlayingActivity.getFileOnSdcard( activity, audioFile.getUrl() ).delete();
            }

            // The database record is removed only when neither file is left on disk after the
            // steps above, so it is kept whenever the other quality is still there.
            if ( !isSdFileExist && !isHdFileExist ) {
                DBManager.deleteDownloadedVideo( activity, asset.getId(), asset.getPackage_id() );
            }
            
            Intent intent = new Intent();
            intent.setAction( "com.calvalia.android.intent.action.ASSET_DOWNLOADED_REMOVED" );
            intent.putExtra( "com.calvalia.android.intent.action.ID", asset.getId() );
            intent.putExtra( "com.calvalia.android.intent.action.IS_SD", isSd );
            // Sent even when the record was kept, so receivers learn that the file was removed in
            // either case.
            activity.sendBroadcast( intent );
        } catch ( Exception ex ) {
            // Any failure, including one from the database delete, skips the broadcast.
            result.setError( true );
            Log.e( "ichannelsports", "DeleteDownloadedVideoTask", ex );
        }

        return result;
    }
}
