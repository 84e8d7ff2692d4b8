/*
 * Lists assets whose media file is present on local storage, joining stored Asset rows with the
 * asset-to-parent-node id map and the stored parent nodes. For each asset it picks an HD or SD
 * file, checks for that file on the sdcard, and returns a filled, newly built Asset for each file
 * found. The static methods work without running the task, and doInBackground only wraps
 * getDownloadedVideos and turns any exception into an error result.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.AssetsData;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.DownloadCallback;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class GetDownloadedVideosTask extends BaseTask<List<Asset>> {

	private BaseActivity context;

	public GetDownloadedVideosTask(BaseActivity context) {
		super(true);
		this.context = context;
	}

	/**
	 * Returns the map read from the database, or the map of a new AssetsData when nothing is
	 * stored. Any exception is logged and gives an empty map instead of a failure.
	 */
	public static HashMap<Long, Long> getAssetsData(Context context) {
		HashMap<Long, Long> ids;
		try {
			AssetsData collection = DBManager.getAssetsData(context);
			if (collection == null)
				collection = new AssetsData();

			ids = collection.getIds();
		} catch (Exception e) {
			Log.e("ichannelsports", "getAssetsData", e);
			ids = new HashMap<Long, Long>();
		}
		return ids;
	}

	public static List<Asset> getDownloadedVideos(Context context) throws SQLException {

		List<Asset> downloadedVideos = new ArrayList<Asset>();

		DatabaseHelper dbHelper = App.getDBHelper(context);
		Dao<Asset, UUID> dao = dbHelper.getDao(Asset.class);
		List<Asset> assets = DBManager.getList(dao);

		HashMap<Long, Long> ids = getAssetsData(context);

		List<Long> nodesIds = new ArrayList<Long>();

		// Only the map's values, the parent node ids, are needed to load nodes, and duplicates
		// stay in the list when several assets share a parent.
		for (long nodeId : ids.values()) {
			nodesIds.add(nodeId);
		}

		List<Node> nodes = DBManager.getNodes(context, nodesIds, dbHelper);
		HashMap<Long, Node> nodesHM = new HashMap<Long, Node>();

		for (Node node : nodes) {
			nodesHM.put(node.getId(), node);
		}

		DownloadCallback downloadCallback = App.getApp(context).getDownloadCallback();

		for (Asset asset : assets) {

			Long parentId = ids.get(asset.getId());

			if (parentId == null)
				continue;

			Node node = nodesHM.get(parentId);

			// Assets whose parent node is no longer stored are skipped too.
			if (node == null)
				continue;

			// Assets that the download callback reports as in progress for the true flag are
			// dropped before any file is checked.
			if (downloadCallback.isDownloadNow(asset.getId(), true))
				continue;

			// asset type 3 is audio
			boolean isAudio = asset.getType() == Constants.AssetTypes.AUDIO;

			AssetFile assetFileSD = null;
			AssetFile assetFileHD = null;

			if (isAudio)
				assetFileSD = VideoPlayerNowPlayingActivity.getAudioAssetFile(asset);
			else {
				assetFileSD = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, true);

				// HD is used when the node's HD is purchased, its HD price is empty, or the price
				// parses to zero or less, and isDownloadNow is false for the false flag. A price
				// of "0" qualifies, while an unpurchased "2.50" leaves SD only. A non-numeric
				// price throws NumberFormatException out of this method.
				if ((node.isHDpurchased() || TextUtils.isEmpty(node.getHdPrice()) || Double.valueOf(node.getHdPrice()) <= 0)
						&& !downloadCallback.isDownloadNow(asset.getId(), false)) {
					assetFileHD = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, false);
				}
			}

			// When an HD file is chosen, only that file is checked, so if it is absent the asset
			// is not listed even if the SD file exists.
			if (assetFileHD != null) {
				File file = VideoPlayerNowPlayingActivity.getFileOnSdcard(context, assetFileHD.getUrl());
				Asset temp = new Asset(asset);
				if (fillAsset(file, temp, node, isAudio, true)) {
					downloadedVideos.add(temp);
				}
			} else {
				if (assetFileSD != null) {
					File file = VideoPlayerNowPlayingActivity.getFileOnSdcard(context, assetFileSD.getUrl());
					Asset temp = new Asset(asset);
					if (fillAsset(file, temp, node, isAudio, false)) {
						downloadedVideos.add(temp);
					}
				}
			}

		}

		return downloadedVideos;
	}

	/**
	 * Fills the asset from the local file and its node and reports whether the file exists. A null
	 * or missing file returns false and leaves the asset untouched.
	 */
	private static boolean fillAsset(File file, Asset asset, Node node, boolean isAudio, boolean isHD) {

		boolean ok = false;

		if (file != null && file.exists()) {
			// download state 2: downloaded
			asset.setDownloadState(Constants.Downloads.DownloadStates.DOWNLOAD_STATE);
			asset.setSize(file.length());
			asset.setDate(file.lastModified());
			if (node != null) {
				if (isAudio) {
					GetNodeTask.setImageUrl(node);
					asset.setVideoImage(node.getImageUrl());
				} else {
					String thunbnail = GetNodeTask.getThumbnail(node);
					if (thunbnail != null) {
						asset.setVideoImage(thunbnail);
					} else {
						asset.setVideoImage(GetNodeTask.getAssetsImageUrlToNode(asset));
					}
				}
				asset.setPackage_id(node.getParentId());
				asset.setVideoId(node.getId());
				asset.setTitle(node.getName());
				asset.setDescription(node.getShortDescription());
				asset.setHDPurchased(node.isHDpurchased());
				asset.setHD(isHD);
			}
			ok = true;
		}

		return ok;

	}

	@Override
	protected TaskResult<List<Asset>> doInBackground(List<NameValuePair>... params) {
		TaskResult<List<Asset>> result = new TaskResult<List<Asset>>();

		try {
			result.setResult(getDownloadedVideos(context));
		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "GetDownloadedVideosTask", e);
		}
		return result;
	}
}
