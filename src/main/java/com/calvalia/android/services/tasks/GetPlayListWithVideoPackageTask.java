/*
 * Builds a PlayList for the favorites list mId from the local database and chooses, for each node,
 * the asset the player will use; the result carries the nodes and that id, or an error flag if any
 * step throws.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.util.UiUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class gets the play list for playing.
 * For each Node the first asset that has a playable file is set as its video asset:
 * audio assets (type 3) use the audio file, other assets use the video file in the node's
 * quality ("hd" or "sd"), falling back to the other quality if none was found.
 * */
public final class GetPlayListWithVideoPackageTask extends BaseTask<PlayList> {
	public static final String TAG = GetPlayListWithVideoPackageTask.class.getSimpleName();

	private BaseActivity mContext;
	private long mId;

	public GetPlayListWithVideoPackageTask(BaseActivity context, long id) {
		super(true);
		this.mContext = context;
		this.mId = id;
	}
	
	@Override
	protected TaskResult<PlayList> doInBackground(List<NameValuePair>... params) {

		TaskResult<PlayList> result = new TaskResult<PlayList>();
		 try {
			 PlayList playList = new PlayList();
			 List<Node> list = DBManager.getFavorites(mContext, mId, false);
			 // Every branch below assigns this before the null check, so a value left from an
			 // earlier asset never produces a false match.
			 AssetFile assetFile;
			 for (Node node : list) {
				 for (Asset asset : node.getAssets()) {
					if (asset.getType() == Constants.AssetTypes.AUDIO) {
						assetFile = VideoPlayerNowPlayingActivity.getAudioAssetFile(asset);
					} else {
						if (node.isHD()) {
							assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, "hd", null);
							asset.setHD(true);
						} else {
							assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, "sd", null);
						}
						if (assetFile == null) {
							// Flipping the node's own flag makes the retry ask for the other
							// quality and leaves the node holding the quality tried last; e.g. an
							// sd node with no sd file becomes HD and is searched for "hd".
							node.setHD(!node.isHD());
							if (node.isHD()) {
								assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, "hd", null);
								asset.setHD(true);
							} else {
								assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, "sd", null);
							}
						}
					}
					// The break stops at the first asset with a file, so later assets are not
					// examined; a node with no match keeps whatever video asset it already had.
					if (assetFile != null) {
                        node.setVideoAsset(asset);
                        break;
                    }
				 }
			 }
			 playList.setList(list);
			 playList.setId(mId);
			 result.setResult(playList);
		 } catch (Exception e) {
			 result.setError(true);
			 UiUtils.exception(TAG, e, "GetPlayListWithVideoPackageTask");
	     }
	     return result;
	}
}
