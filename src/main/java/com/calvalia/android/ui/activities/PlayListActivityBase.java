/*
 * Base for playlist screens that play the entries of one playlist. onCreate starts
 * GetPlayListTask. A GetPlayListWithVideoPackageTask result is handed to fillPlayList, which
 * stores and sorts the list, feeds it to VideoFilesManager, builds the adapter and video controls
 * and shows the main image. VideoFilesManager holds the current entry, its index, urls and names.
 * The previous and next buttons, a finished track and taps on the list all step through it and
 * then refresh the main image.
 */
package com.calvalia.android.ui.activities;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.bl.VideoFilesManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.PlayList;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetPlayListTask;
import com.calvalia.android.services.tasks.GetPlayListWithVideoPackageTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.DeleteListener;
import com.calvalia.android.ui.VideoFilesManagerListener;
import com.wbcapp.android.R;

import java.util.List;

public abstract class PlayListActivityBase extends FavoritesOrPlayListActivityBase implements AppOnClickListener,
		VideoFilesManagerListener {
	/**
	 * Set once fillPlayList has run, and reported by isVideoReceived.
	 */
	private boolean mIsVideoReceived;
	protected PlayList mPlayList;
	protected VideoFilesManager mVideoFilesManager;
	private View mPreviousVideoBtn, mNextVideoBtn;

	@Override
	protected boolean isVideoReceived() {
		return mIsVideoReceived;
	}

	@Override
	public List<Node> getListData() {
		return mPlayList == null ? null : mPlayList.getList();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Moves on only when the current entry is not the last one. For example, with 3 entries,
		// index 1 advances to 2, while index 2 stays put. An empty list never advances.
		super.onCompletion(mp);
		int assetCurrentIndex = mVideoFilesManager.getAssetCurrentIndex();
		int size = mVideoFilesManager.getNodeVideoList().size();
		if (assetCurrentIndex < size - 1) {
			mVideoFilesManager.setNextAssetFile();
			setMainImage();
		}
	}

	@Override
	boolean isAudio() {
		return mVideoFilesManager.isAudio();
	}
	@Override
	String getImageUrl(){
		return mVideoFilesManager.getImageUrl();
	}
	

	@Override
	protected boolean isFavorites() {
		return false;
	}

	@Override
	protected void clearActions() {
		stopPlayer();
	}

	@Override
	public int getSelectedViewIndex() {
		return mVideoFilesManager.getAssetCurrentIndex();
	}

	@Override
	public void setSelectedViewIndex(int position, View view) {
		// not needed

	}

	/**
	 * setViews calls this. handleVideoControlHidden and setNextPrevActions use these buttons and
	 * so need it to have run first.
	 */
	public void setPrevNextBtns() {
		mPreviousVideoBtn = findViewById(R.id.previousVideoBtn);
		mNextVideoBtn = findViewById(R.id.nextVideoBtn);
		mPreviousVideoBtn.setVisibility(View.VISIBLE);
		mNextVideoBtn.setVisibility(View.VISIBLE);

	}

	@Override
	protected void setViews() {
		super.setViews();
		// The manager is created here, before any playlist arrives, and gets the list only later
		// in fillPlayList.
		mVideoFilesManager = new VideoFilesManager(this, this, true, true, getListView(), false);
		mVideoFilesManager.setSetTitle(false);
		mVideoFilesManager.setCurrentManager(true);
		setPrevNextBtns();
		// Applies the current orientation's layout as soon as the views exist.
		handleLandscapeOrientation(getResources().getConfiguration());
	}

	@Override
	protected void handleSurfaceLayoutSizeIsChanged() {
		handleLandscapeOrientation(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void handleVideoControlHidden(boolean videoControlHidden) {
		// The previous and next buttons appear and disappear together with the video controls.
		mPreviousVideoBtn.setVisibility(videoControlHidden ? View.GONE : View.VISIBLE);
		mNextVideoBtn.setVisibility(videoControlHidden ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_playlist);
	}

	@Override
	public void onPlayerStopped() {

	}
	@Override
	protected void handleAssetDownloadProgress(long id, int progress, boolean isSD){
		mVideoFilesManager.handlAssetDownloadProgress(id, progress, isSD);
	}
	@Override
	protected void handleAssetDownloaded(long id, boolean isSD){
		mVideoFilesManager.handleAssetDownloaded(id, isSD);
	}
	@Override
	protected void handleAssetIsNotDownloaded(long id, boolean isSD){
		mVideoFilesManager.handleAssetIsNotDownloaded(id, isSD);
	}
	@Override
	public NodeAdapter getAdapter(){
		return mAdapter;
	}

	@Override
	public void onPlayerStarted() {

	}

	@Override
	public void onPlayerPreparePlayStarted() {

	}

	@Override
	public void appOnClick(int position, View view) {
		mVideoFilesManager.downloadOrPlayFile(position);
		setMainImage();
	}

	@Override
	public String getVideoUrl() {
		return mVideoFilesManager.getVideoUrl();
	}

	@Override
	public String getVideoName() {
		return mVideoFilesManager.getVideoName();
	}

	@Override
	public Node getVideoNode() {
		Node result = null;
		// An index of -1 means no entry is current, and null is returned.
		int index = mVideoFilesManager.getAssetCurrentIndex();
		if (index != -1) {
			result = mVideoFilesManager.getNodeVideoList().get(index);
		}
		return result;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetPlayListTask task = new GetPlayListTask(this);
		getTaskManager().executeTask(task, this, null);
	}

	@Override
	public void handleTaskResult(TaskResult result) {
		super.handleTaskResult(result);
		Object resultObj = result.getResult();
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// Only GetPlayListWithVideoPackageTask results fill the screen; other results go only to
		// the superclass.
		if (GetPlayListWithVideoPackageTask.class.equals(taskClass)) {
			PlayList playList = (PlayList) resultObj;
			fillPlayList(playList);
		}
	}

	@Override
	protected void setAdapter() {
		// The delete listener is passed only when the concrete screen implements DeleteListener.
		DeleteListener deleteFavoriteListener = this instanceof DeleteListener ? (DeleteListener) this
				: null;
		// mPlayList must already be set, so this runs after fillPlayList has stored the list. Edit
		// mode chooses the editable row layout.
		mAdapter = new NodeAdapter(this, mPlayList.getList(), mIsEditMode ? R.layout.edit_list_item_with_subtitle
				: R.layout.list_item_with_subtitle, deleteFavoriteListener, this);
		mAdapter.setDownloadNeeded(true);
		mAdapter.setSetAssetType(true);
		getListView().setAdapter(mAdapter);
	}

	protected void fillPlayList(PlayList playList) {
		mPlayList = playList;
		// The list is sorted before it reaches the manager and the adapter, so both use the same
		// positions.
		playList.setList(userSort(this, playList.getList()));
		mVideoFilesManager.setData(playList.getList());
		setAdapter();
		setFavOrPlayListTitle(playList.getId());
		setHomeBtnAction(false);
		setVideoControl(R.layout.playlist_video_control);
		int orientation = getResources().getConfiguration().orientation;
		// Marked as received before the main image is shown.
		mIsVideoReceived = true;
		// The list is made visible only in portrait; other orientations leave its visibility as it
		// is.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.list).setVisibility(View.VISIBLE);
		}
		setMainImage();
	}

	/**
	 * Shows the current entry's image, as given by the video manager, in the main image view.
	 */
	private void setMainImage() {
		String imageUrl = mVideoFilesManager.getImageUrl();
		ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
		videoImage.setVisibility(View.VISIBLE);
		BaseActivity.loadImage(this, imageUrl, videoImage);
	}

	public void setNextPrevActions() {
		mPreviousVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideoFilesManager.setPrevAssetFile();
				setMainImage();
			}
		});
		mNextVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideoFilesManager.setNextAssetFile();
				setMainImage();
			}
		});
	}

	@Override
	protected void setActions() {
		super.setActions();
		setNextPrevActions();
	}
}
