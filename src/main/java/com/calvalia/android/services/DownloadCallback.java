/*
 * Keeps a queue of assets being downloaded and turns DownloadTask progress, success and failure
 * callbacks into app-wide broadcasts keyed by asset id and an SD flag. addAsset appends to the
 * end, and the callbacks always work on index 0, so the oldest queued asset is treated as the one
 * running now. Progress is written into that asset, and success or failure removes it.
 * isDownloadNow and getDownloadProgress let callers ask about an id and quality while it is still
 * queued. Every method except onNiceProgress holds this object's monitor while touching the list.
 */
package com.calvalia.android.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalia.android.model.Asset;
import com.calvalia.android.services.tasks.DownloadTask;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.util.ArrayList;

public class DownloadCallback {
    private Context context;
    private ArrayList<Asset> assets = new ArrayList<Asset>();
    
    public DownloadCallback(Context context) {
        this.context = context;
    }
    
    public void addAsset(Asset asset) {
        synchronized (this) {
            assets.add(asset);            
        }    
    }
    
    
    /**
     * A match needs the same id and an isHD() value opposite to isSd: with isSd true only a non-HD
     * asset matches, and with isSd false only an HD one.
     */
    public boolean isDownloadNow(long id, boolean isSd) {
        synchronized (this) {
            for (Asset asset : assets) {
                if (asset.getId() == id && asset.isHD() != isSd) {
                    return true;
                }
            }    
        }
        
        return false;
    }    
    
    /**
     * Returns 0 both for an asset that is not queued and for a queued one with no progress yet, so
     * use isDownloadNow to tell these apart.
     */
    public int getDownloadProgress(long id, boolean isSd) {

		synchronized (this) {
			for (Asset asset : assets) {
				if (asset.getId() == id && asset.isHD() != isSd) {
					return asset.getDownloadProgress();
				}
			}
		}
		return 0;
	}  

    /**
     * Holds the last broadcast progress value, and -1 lets the first value through; a repeat is
     * dropped, so 40, 40, 41 sends two broadcasts.
     */
    private int prevProgress = -1;
	@OnProgress(DownloadTask.class)
    public void onNiceProgress(@Param("com.telly.groundy.key.PROGRESS") int progress) {
	    if (prevProgress != progress) {
	        this.prevProgress = progress;
	        
	        final Asset asset  = assets.get(0);
	        asset.setDownloadProgress(progress);
	        
            Intent intent = new Intent();
            intent.setAction("com.calvalia.android.intent.action.ASSET_DOWNLOAD_PROGRESS");
            intent.putExtra("com.calvalia.android.intent.action.ID", asset.getId());
            // IS_SD is the inverse of isHD(), the same convention the query methods use.
            intent.putExtra("com.calvalia.android.intent.action.IS_SD", !asset.isHD());
            intent.putExtra("com.calvalia.android.intent.action.ASSET_DOWNLOAD_PROGRESS_VALUE", progress);
            
            context.sendBroadcast(intent);
	    }
	}

    @OnSuccess(DownloadTask.class)
    public void onBeautifulSuccess() {
        synchronized (this) {
            // Removing index 0 assumes the finished download is the oldest queued asset; on an
            // empty list remove(0) throws IndexOutOfBoundsException.
            Asset asset = assets.remove(0);

            Intent intent = new Intent();
            intent.setAction("com.calvalia.android.intent.action.ASSET_DOWNLOADED");
            intent.putExtra("com.calvalia.android.intent.action.ID", asset.getId());
            intent.putExtra("com.calvalia.android.intent.action.IS_SD", !asset.isHD());

            context.sendBroadcast(intent);
            
            // A second broadcast with no extras tells listeners that the set of downloaded assets
            // changed; it is sent only on success.
            Intent intent2 = new Intent();
            intent2.setAction("com.calvalia.android.intent.action.ASSETS_DOWNLOADED_CHANGED");
            context.sendBroadcast(intent2);
        }
    }
	
    @OnFailure(DownloadTask.class)
    public void onTragedy(@Param("com.telly.groundy.key.ERROR") String errorMessage) {
        synchronized (this) {
            Asset asset = assets.remove(0);
            
            Log.e("ichannelsports", "onTragedy" + errorMessage);
            
            Intent intent = new Intent();
            intent.setAction("com.calvalia.android.intent.action.ASSET_IS_NOT_DOWNLOADED");
            intent.putExtra("com.calvalia.android.intent.action.IS_SD", !asset.isHD());            
            intent.putExtra("com.calvalia.android.intent.action.ID", asset.getId());
            
            context.sendBroadcast(intent);
        }
    }
}
