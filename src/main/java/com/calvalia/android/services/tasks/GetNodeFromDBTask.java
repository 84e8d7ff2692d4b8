/*
 * Reads one node from the local database, decorates it and returns it in a task result. The
 * constructor fixes which node to read and whether children are loaded, sorted by tags and given
 * an image URL. The other decorations stay off until their setters are called, which has to happen
 * before the task runs. Static helpers on GetNodeTask fill in image, video and audio data, and the
 * node's recommended ids are resolved into full nodes from the database.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class GetNodeFromDBTask extends BaseTask<Node> {

	/**
	 * Class Tag
	 */
	public static final String TAG = GetNodeFromDBTask.class.getSimpleName();

	private BaseActivity mContext;
	private long mId;
	private boolean mIsSortChildrenByTags;
	private boolean mIsWishChildren;

	/**
	 * These four flags and the two asset types below have no constructor argument, so they stay
	 * false and null unless their setters are called.
	 */
	private boolean mIsSetImageUrlToChildren;
	private boolean mIsSetVideoUrl;
	private boolean mIsSetTrailerUrl;
	private String mAssetType1;
	private String mAssetType2;
	private boolean mIsSetAudioUrl;
	private boolean mIsSetImageUrl;

	public GetNodeFromDBTask(BaseActivity context, long id,
			boolean isSortChildrenByTags, boolean isSetImageUrl,
			boolean isWishChildren) {
		super(true);
		this.mIsSortChildrenByTags = isSortChildrenByTags;
		this.mContext = context;
		this.mIsSetImageUrl = isSetImageUrl;
		this.mIsWishChildren = isWishChildren;
		this.mId = id;
	}

	public TaskResult<Node> getNode() {

		TaskResult<Node> result = new TaskResult<Node>();

		try {
			Node appNode = DBManager.getNode(mContext, mId, -1, mIsWishChildren);

			if (appNode != null) {
				// Nodes of type 4 are refreshed through updateNodeInfoFromGooglePlay before any
				// sorting or URL setting.
				if (appNode.getType() == 4) {
					updateNodeInfoFromGooglePlay(mContext, appNode);
				}

				if (mIsSortChildrenByTags) {
					GetNodeTask.setChildByTags(mContext, appNode,
							appNode.getChildren());
				}

				// The result is set before the decoration steps, so an exception in them leaves
				// the node in the result with the error flag also set.
				result.setResult(appNode);

				if (mIsSetImageUrlToChildren) {
					GetNodeTask.setImageUrl(appNode.getChildren());
				}

				if (mIsSetVideoUrl) {
					// The two asset types are passed exactly as set; they are null if
					// setAssetType1 or setAssetType2 was never called.
					GetNodeTask.setVideoUrlToChildren(appNode.getChildren(),
							mAssetType1, mAssetType2);
				}

				if (mIsSetAudioUrl) {
					GetNodeTask.setAudioUrlToChildren(appNode.getChildren());
				}

				if (mIsSetImageUrl) {
					GetNodeTask.setImageUrl(appNode);
				}

				if (mIsSetTrailerUrl) {
					setTrailer(appNode);
				}

				List<Node> recommended = new ArrayList<Node>();
				ArrayList<Long> recommendedIds = appNode
						.getInnerRecommendedIds();

				if (recommendedIds != null) {
					for (Long id : recommendedIds) {
						Node n = DBManager
								.getNode(mContext, id, -1, false);
						// A recommended node not stored locally is left out.
						if (n != null) {
							recommended.add(n);
						}
					}
				}
				// Recommended nodes keep the order of the stored id list and are passed through
				// GetNodeListTask.setDataToNodeList with -1 before being attached to the node.
				GetNodeListTask.setDataToNodeList(mContext, -1, recommended);
				appNode.setRecommended(recommended);
			}
		} catch (Exception e) {
			UiUtils.exception(TAG, e);
			result.setError(true);
		}

		// An id with no stored node leaves the result null, which is reported as an error.
		if (result.getResult() == null) {
			result.setError(true);
		}

		return result;
	}

	// Uses the first "trailer" file found among the node's type 4 assets
	public static void setTrailer(Node node) {
		// The labeled break leaves both loops at the first match; if nothing matches, the node's
		// trailer is left untouched.
		assetsFor: for (Asset asset : node.getAssets()) {
			if (asset.getType() == Constants.AssetTypes.TRAILER) {
				ArrayList<AssetFile> files = asset.getFiles();
				for (AssetFile assetFile : files) {
					if (assetFile.getFormat().equals("trailer")) {
						node.setTrailer(assetFile.getUrl());
						break assetsFor;
					}
				}
			}
		}
	}

	@Override
	protected TaskResult<Node> doInBackground(
			final List<NameValuePair>... params) {
		return getNode();
	}

	public boolean isSetImageUrlToChildren() {
		return mIsSetImageUrlToChildren;
	}

	public void setSetImageUrlToChildren(boolean isSetImageUrlToChildren) {
		this.mIsSetImageUrlToChildren = isSetImageUrlToChildren;
	}

	public boolean isSetVideoUrl() {
		return mIsSetVideoUrl;
	}

	public void setSetVideoUrl(boolean isSetVideoUrl) {
		this.mIsSetVideoUrl = isSetVideoUrl;
	}

	public boolean isSetTrailerUrl() {
		return mIsSetTrailerUrl;
	}

	public void setSetTrailerUrl(boolean isSetTrailerUrl) {
		this.mIsSetTrailerUrl = isSetTrailerUrl;
	}

	public String getAssetType1() {
		return mAssetType1;
	}

	public void setAssetType1(String assetType1) {
		this.mAssetType1 = assetType1;
	}

	public String getAssetType2() {
		return mAssetType2;
	}

	public void setAssetType2(String assetType2) {
		this.mAssetType2 = assetType2;
	}

	public boolean isSetAudioUrl() {
		return mIsSetAudioUrl;
	}

	public void setSetAudioUrl(boolean isSetAudioUrl) {
		this.mIsSetAudioUrl = isSetAudioUrl;
	}
}
