/*
 * Plays one video or a package of videos on a tabbed screen and keeps the now-playing panel,
 * captions, comments, favorites and download overlay in step with the current item. Loading starts
 * in refresh with GetNodeFromDBTask. If that fails, handleErrorTaskResult retries with
 * GetNodeTask, and either success reaches handleTaskResult, which stores node and calls setData.
 * setData builds the video list, gives it to the two VideoFilesManager instances and points
 * videoFilesManager at the current one. Most later lookups (current node, asset, URL, title,
 * image) read that shared field, so it must be set before any of them run. Tab changes, list taps,
 * prev/next buttons and download callbacks then move the manager and redraw the panel through
 * setNowPlayingTabForTrack.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.adapters.CommentsAdapter;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.bl.UserBl;
import com.calvalia.android.bl.VideoFilesManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Caption;
import com.calvalia.android.model.Comment;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.AddCommentTask;
import com.calvalia.android.services.tasks.FavoriteUnfavoriteTask;
import com.calvalia.android.services.tasks.GetCommentsTask;
import com.calvalia.android.services.tasks.GetNodeFromDBTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.SaveCountCommentsTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.AppTabs;
import com.calvalia.android.ui.Utils;
import com.calvalia.android.ui.VideoFilesManagerListener;
import com.calvalia.android.util.UiUtils;
import com.wbcapp.android.R;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the AppOnClickListener to each NodeAdapter it builds and as the listener to both
 * VideoFilesManager instances, so list taps and manager events all come back to this activity.
 */
public class VideoPlayerNowPlayingActivity extends VideoWithTabsActivity implements AppOnClickListener, VideoFilesManagerListener {

	public static final String TAG = VideoPlayerNowPlayingActivity.class.getSimpleName();

	protected Node node;
	protected View previousVideoBtn;
	protected View nextVideoBtn;
	/**
	 * Holds either videoFilesManagerVideos or videoFilesManageRecommended; setData and appOnClick
	 * switch it, and caption, title, image, sharing and player URL lookups read whichever one it
	 * holds.
	 */
	protected VideoFilesManager videoFilesManager;
	protected VideoFilesManager videoFilesManagerVideos;
	protected VideoFilesManager videoFilesManageRecommended;
	/**
	 * Set true in setData once a node has been bound; isVideoReceived() reports it to the base
	 * class.
	 */
	protected boolean isVideoReceived;
	protected NodeAdapter adapter;
	protected List<Node> recommendedVideoList;

	/**
	 * Read from the IS_SINGLE_VIDEO extra in getTabsNames; when true, the package tab, the
	 * prev/next buttons and the package purchase check are skipped.
	 */
	protected boolean isSingleVideo;
	protected View countLayout;
	/**
	 * True unless the IS_SD extra is false; it selects the asset format to load, the highlighted
	 * quality button and the HD flag set on every node and asset.
	 */
	protected boolean isSd;
	protected boolean isDownloadAll;
	/**
	 * Set by checkSDHD from whether the node's video asset has an "sd" or "hd" file;
	 * fillNowPlayingTab hides the matching button when the flag is false.
	 */
	private boolean isSDNotEmpty;
	private boolean isHDNotEmpty;
	private Button sdBtn;
	private Button hdBtn;

	/**
	 * Both buttons stay gone for a single video; handleVideoControlHidden toggles them only in
	 * package mode.
	 */
	public void setPrevNextBtns() {
		previousVideoBtn = findViewById(R.id.previousVideoBtn);
		nextVideoBtn = findViewById(R.id.nextVideoBtn);
		previousVideoBtn.setVisibility(isSingleVideo ? View.GONE : View.VISIBLE);
		nextVideoBtn.setVisibility(isSingleVideo ? View.GONE : View.VISIBLE);
	}

	protected TextView packageDescription;
	protected FrameLayout packageDescriptionLayout;
	protected TextView count;
	protected ImageView caption;
	private PopupWindow popupComments;
	private EditText commentET;
	private Button commentBtn;
	/**
	 * True from showing the popup until the delayed dismiss reset clears it; onBackPressed uses it
	 * to close the popup first, and GetCommentsTask results are dropped while it is false.
	 */
	private boolean isPopupShowing;
	protected ImageView lockRotationBtn;
	/**
	 * One list, created on the first openComments and shared with every CommentsAdapter; task
	 * results clear and refill it in place, so the adapter always holds the same object.
	 */
	private ArrayList<Comment> comments;
	private CommentsAdapter commentsAdapter;
	private ListView commentsList;
	protected ImageView addToPlaylistBtn;
	protected boolean isCaptionMode;
	protected Button captionBtn;
	/**
	 * The caption last bound to packageDescriptionLayout; it is compared by reference, so the
	 * views are rebuilt only when the active caption changes.
	 */
	protected Caption currentCaption;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CODE_COMMENTS is handled: the returned count replaces the current node's
		// count and the label, and is saved with SaveCountCommentsTask.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_COMMENTS:
					int count = data.getIntExtra("com.calvalia.android.intent.action.COMMENT_CNT", 0);
					Node n = getCurrentNode();
					if (n != null) {
						n.setCommentCnt(count);
						this.count.setText(count + "");
						SaveCountCommentsTask saveTask = new SaveCountCommentsTask(this, n);
						getTaskManager().executeTask(saveTask, this, null);
					}
					break;
			}
		}
	}

	@Override
	protected boolean isVideoReceived() {
		return isVideoReceived;
	}

	@Override
	boolean isAudio() {
		return false;
	}

	@Override
	String getImageUrl() {
		return videoFilesManager.getImageUrl();
	}

	@Override
	protected Node getCurrentNode() {
		// Falls back to the package node when the manager has no current item (-1) or that list
		// slot is null, so the result is null only when node itself is null.
		int index = videoFilesManager.getAssetCurrentIndex();
		Node n;
		if (index == -1 || (n = videoFilesManager.getNodeVideoList().get(index)) == null) {
			n = node;
		}
		return n;
	}

	@Override
	protected void checkCaption(int currentDuration) {
		// The static version returns the caption now shown, which is kept here so the next tick
		// can skip rebinding.
		currentCaption = checkCaption(currentDuration, videoFilesManager, packageDescriptionLayout, currentCaption, this);
	}

	/**
	 * Takes the player position in milliseconds, finds the first caption of the current asset
	 * whose start-to-stop second range contains it, and touches the views only when that caption
	 * differs from currentCaption.
	 */
	public static Caption checkCaption(int currentDuration, VideoFilesManager videoFilesManager, FrameLayout packageDescriptionLayout, Caption currentCaption, BaseActivity activity) {
		try {
			Caption c = null;
			// Integer division to whole seconds: 12500 becomes 12, which matches a caption with
			// start 10 and stop 15; at 15000 that caption no longer matches because stop is
			// exclusive.
			currentDuration /= 1000;
			Asset asset = videoFilesManager.getCurrentAsset();
			if (asset != null) {
				ArrayList<Caption> captions = asset.getCaptions();
				if (captions != null) {
					for (Caption item : captions) {
						if (currentDuration >= item.getStart() && currentDuration < item.getStop()) {
							c = item;
							break;
						}
					}
				}
			}
			// The same caption object on consecutive ticks skips all view work; leaving every
			// caption range gives null, which hides all three caption layouts and removes the
			// click listener.
			if (currentCaption != c) {
				currentCaption = c;
				if (currentCaption == null) {
					packageDescriptionLayout.findViewById(R.id.packageDescription).setVisibility(View.INVISIBLE);
					packageDescriptionLayout.findViewById(R.id.oneImageCaption).setVisibility(View.INVISIBLE);
					packageDescriptionLayout.findViewById(R.id.twoImagesCaption).setVisibility(View.INVISIBLE);
					packageDescriptionLayout.setOnClickListener(null);
				} else {
					// A caption with a URL makes the whole layout open that URL in
					// WebViewActivity; without one, any earlier listener is removed so an old link
					// cannot fire.
					boolean isLink = !TextUtils.isEmpty(currentCaption.getUrl());
					if (isLink) {
						final Caption caption = currentCaption;
						packageDescriptionLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showWebViewFragment(caption.getUrl(), activity);
							}
						});
					} else {
						packageDescriptionLayout.setOnClickListener(null);
					}
					// The number of caption assets picks the layout: 0 shows text, 1 the one-image
					// layout, 2 or more the two-image layout, which binds only the first two
					// assets.
					packageDescriptionLayout.findViewById(R.id.packageDescription).setVisibility(c.getAssets().size() == 0 ? View.VISIBLE : View.INVISIBLE);
					packageDescriptionLayout.findViewById(R.id.oneImageCaption).setVisibility(c.getAssets().size() == 1 ? View.VISIBLE : View.INVISIBLE);
					packageDescriptionLayout.findViewById(R.id.twoImagesCaption).setVisibility(c.getAssets().size() >= 2 ? View.VISIBLE : View.INVISIBLE);
					if (c.getAssets().size() == 0) {
						if (isLink) {
							SpannableString content = new SpannableString(currentCaption.getText());
							// Linked text is underlined over its whole length to mark it as
							// tappable.
							content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
							((TextView) packageDescriptionLayout.findViewById(R.id.packageDescription)).setText(content);
						} else {
							((TextView) packageDescriptionLayout.findViewById(R.id.packageDescription)).setText(currentCaption.getText());
						}
					} else if (c.getAssets().size() == 1) {
						ImageView image = (ImageView) packageDescriptionLayout.findViewById(R.id.oneImageCaptionImage);
						// Each image comes from the URL of the asset's first file; an empty title
						// hides its text view instead of leaving a blank line.
						loadImage(App.getInstance(), c.getAssets().get(0).getFiles().get(0).getUrl(), image, false);
						TextView text = (TextView) packageDescriptionLayout.findViewById(R.id.oneImageCaptionText);
						if (TextUtils.isEmpty(c.getAssets().get(0).getTitle())) {
							text.setVisibility(View.GONE);
						} else {
							text.setVisibility(View.VISIBLE);
						}
						text.setText(c.getAssets().get(0).getTitle());
					} else if (c.getAssets().size() >= 2) {
						ImageView image = (ImageView) packageDescriptionLayout.findViewById(R.id.twoImagesFirstImage);
						loadImage(App.getInstance(), c.getAssets().get(0).getFiles().get(0).getUrl(), image, false);
						TextView text = (TextView) packageDescriptionLayout.findViewById(R.id.twoImagesFirstText);
						if (TextUtils.isEmpty(c.getAssets().get(0).getTitle())) {
							text.setVisibility(View.GONE);
						} else {
							text.setVisibility(View.VISIBLE);
						}
						text.setText(c.getAssets().get(0).getTitle());
						image = (ImageView) packageDescriptionLayout.findViewById(R.id.twoImagesSecondImage);
						loadImage(App.getInstance(), c.getAssets().get(1).getFiles().get(0).getUrl(), image, false);
						text = (TextView) packageDescriptionLayout.findViewById(R.id.twoImagesSecondText);
						if (TextUtils.isEmpty(c.getAssets().get(1).getTitle())) {
							text.setVisibility(View.GONE);
						} else {
							text.setVisibility(View.VISIBLE);
						}
						text.setText(c.getAssets().get(1).getTitle());
					}
				}
			}
			return currentCaption;
		} catch (Exception e) {
			// The image layouts made visible above are hidden again, so no stale image shows.
			packageDescriptionLayout.findViewById(R.id.oneImageCaption).setVisibility(View.INVISIBLE);
			packageDescriptionLayout.findViewById(R.id.twoImagesCaption).setVisibility(View.INVISIBLE);
		}
		// A caption that fails to bind is still returned as current, so later ticks do not bind
		// it again.
		return currentCaption;
	}

	private static void showWebViewFragment(String url, BaseActivity activity) {
		// The URL is passed under the key String.class.getName(), which WebViewActivity has to
		// read with the same key.
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra(String.class.getName(), url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancels the task held statically by VideoFilesManager only for single videos;
		// isSingleVideo is read from the intent in getTabsNames, so this check sees it only if
		// that ran first.
		if (VideoFilesManager.currentTask != null && isSingleVideo) {
			VideoFilesManager.currentTask.cancel(this, 0, null);
		}
		// setSDOrHDMode uses sdBtn and hdBtn, so setViews must already have bound them; it ends in
		// init, which starts the node load.
		setSDOrHDMode();
	}

	private void init() {
		if (isSingleVideo) {
			findViewById(R.id.onVideoProgressBar).setVisibility(View.INVISIBLE);
		}
		refresh();
	}

	@Override
	protected void refresh() {
		// The load runs only for this exact class, not for subclasses that inherit refresh.
		if (getClass().equals(VideoPlayerNowPlayingActivity.class)) {
			// A failure of this database read is retried in handleErrorTaskResult with
			// GetNodeTask, using the same id and format options.
			GetNodeFromDBTask task = new GetNodeFromDBTask(this, getId(), false, true, true);
			task.setAssetType1(isSd ? "sd" : "hd");
			task.setSetImageUrlToChildren(true);
			task.setSetVideoUrl(true);
			getTaskManager().executeTask(task, this, null);
		}
	}

	@Override
	protected void setViews() {
		super.setViews();
		// With no extras the screen defaults to SD and to playing one item rather than downloading
		// all of them.
		isSd = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_SD", true);
		isDownloadAll = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_DOWNLOAD_ALL", false);
		addToPlaylistBtn = (ImageView) findViewById(R.id.listArrow);
		// The two managers share the list view and quality and differ only in the last constructor
		// flag, which separates the package manager from the recommended one.
		videoFilesManagerVideos = new VideoFilesManager(this, this, isSd, true, getListView(), true);
		videoFilesManageRecommended = new VideoFilesManager(this, this, isSd, true, getListView(), false);
		captionBtn = (Button) findViewById(R.id.captionBtn);
		packageDescriptionLayout = (FrameLayout) findViewById(R.id.packageDescriptionLayout);
		packageDescription = (TextView) findViewById(R.id.packageDescription);
		count = (TextView) findViewById(R.id.count);
		countLayout = findViewById(R.id.countLayout);
		caption = (ImageView) findViewById(R.id.caption);
		sdBtn = (Button) findViewById(R.id.sd);
		hdBtn = (Button) findViewById(R.id.hd);
		setPrevNextBtns();
		// Applied once here and again each time the surface layout size changes.
		handleLandscapeOrientation(getResources().getConfiguration());
	}

	@Override
	protected void handleVideoControlHidden(boolean isHidden) {
		// In single-video mode the buttons stay gone whatever state the controls are in.
		if (!isSingleVideo) {
			previousVideoBtn.setVisibility(isHidden ? View.GONE : View.VISIBLE);
			nextVideoBtn.setVisibility(isHidden ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void handleSurfaceLayoutSizeIsChanged() {
		// After a resize, the list or the now-playing panel is shown to match the current tab,
		// because the tab fillers toggle these same two views.
		handleLandscapeOrientation(getResources().getConfiguration());
		AppTabs appTabs = getAppTabs();
		if (appTabs != null) {
			if (getString(R.string.now_playing).equals(appTabs.getCurrentTab())) {
				findViewById(R.id.list).setVisibility(View.GONE);
				findViewById(R.id.nowPlayingTab).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.list).setVisibility(View.VISIBLE);
				findViewById(R.id.nowPlayingTab).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the action bar and goes fullscreen; each branch clears the opposite
		// window flag so the two flags are never set together.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getSupportActionBar().hide();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getSupportActionBar().show();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void handleErrorTaskResult(TaskResult result) {
		super.handleErrorTaskResult(result);
		result.getResult();

		Class<?> taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// A failed database load is retried with GetNodeTask for the same id and format, so the
		// node can still reach handleTaskResult.
		if (GetNodeFromDBTask.class.equals(taskClass)) {
			GetNodeTask task = new GetNodeTask(this, getId(), Constants.Types.VIDEO, false, true, true, true);
			task.setSetImageUrlToChildren(true);
			task.setSetVideoUrl(true);
			task.setAssetType1(isSd ? "sd" : "hd");
			getTaskManager().executeTask(task, this, null);
		} else if (AddCommentTask.class.equals(taskClass)) {
			// Add-comment failures show an error dialog; other task failures get only the base
			// class handling.
			UserBl.showErrorDialog(this, info);
		}
	}

	@Override
	public void handleTaskResult(TaskResult result) {
		Object resultObj = result.getResult();

		Class<?> taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// Both node tasks end in setData, so the screen binds the same way whichever task
		// answered.
		if (GetNodeTask.class.equals(taskClass)) {
			node = (Node) resultObj;
			setData();
		} else if (GetNodeFromDBTask.class.equals(taskClass)) {
			node = (Node) resultObj;
			setData();
		} else if (GetCommentsTask.class.equals(taskClass)) {
			// Comments arriving after the popup has closed are dropped, since the list and adapter
			// belong to a popup that no longer shows.
			if (popupComments != null && popupComments.getContentView() != null && isPopupShowing) {
				comments.clear();
				comments.addAll((ArrayList<Comment>) resultObj);
				commentsAdapter.notifyDataSetChanged();
			}
		} else if (AddCommentTask.class.equals(taskClass)) {
			// A successful post returns a comment list that replaces the shown one, and the input
			// is cleared for the next comment.
			comments.clear();
			comments.addAll((ArrayList<Comment>) resultObj);
			commentET.setText("");
			commentsAdapter.notifyDataSetChanged();
		}
	}

	protected void setData() {
		nodeReceived(node);
		// HD is treated as bought when the node has no HD price or is a single video, but only in
		// this exact class.
		if ((TextUtils.isEmpty(node.getHdPrice()) || isSingleVideo) && getClass().equals(VideoPlayerNowPlayingActivity.class)) {
			node.setHDpurchased(true);
		}
		getAppTabs().fillTabs();
		List<Node> nodeFiles;
		// A single video becomes a one-item list; in SD mode its URL comes from an "sd" file only,
		// in HD mode from "hd" with "sd" as the fallback.
		if (isSingleVideo) {
			nodeFiles = new ArrayList<Node>();
			nodeFiles.add(node);
			node.setListImageUrl(node.getImageUrl());
			if (isSd) {
				GetNodeTask.setVideoUrlToChildren(nodeFiles, isSd ? "sd" : "hd", null);
			} else {
				GetNodeTask.setVideoUrlToChildren(nodeFiles, "hd", "sd");
			}
		} else {
			nodeFiles = node.getChildren();
		}
		// Every node and its assets carry the screen's quality, which setDownloadProgressForVideo
		// later compares with an event's quality.
		for (Node n : nodeFiles) {
			n.setHD(!isSd);
			List<Asset> assets = n.getAssets();
			if (assets != null) {
				for (Asset a : assets) {
					a.setHD(!isSd);
				}
			}
		}
		// A missing recommended list becomes empty, so fillRecommendedTab and appOnClick always
		// get a list.
		recommendedVideoList = node.getRecommended();
		if (recommendedVideoList == null) {
			recommendedVideoList = new ArrayList<Node>();
		}
		videoFilesManagerVideos.setData(nodeFiles);
		// The recommended manager starts with an empty list; whichever manager reports a current
		// index becomes videoFilesManager, and the other is marked not current.
		videoFilesManageRecommended.setData(new ArrayList<Node>());
		if (videoFilesManageRecommended.getAssetCurrentIndex() != -1) {
			videoFilesManager = videoFilesManageRecommended;
			videoFilesManagerVideos.setCurrentManager(false);
			videoFilesManageRecommended.setCurrentManager(true);
		} else {
			videoFilesManager = videoFilesManagerVideos;
			videoFilesManagerVideos.setCurrentManager(true);
			videoFilesManageRecommended.setCurrentManager(false);
		}
		checkSDHD();
		fillNowPlayingTab();
		setVideoControl(R.layout.video_control);
		// Looked up only after setVideoControl, and needed before setNowPlayingTabForTrack and
		// setCommentsActions use it.
		lockRotationBtn = (ImageView) findViewById(R.id.lockRotationBtn);
		setNowPlayingTabForTrack();
		findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareNode();
			}
		});
		// In portrait the package info tab is forced visible; in landscape it keeps its current
		// visibility.
		int tabletOrientation = Configuration.ORIENTATION_PORTRAIT;
		int orientation = getResources().getConfiguration().orientation;
		isVideoReceived = true;
		if (orientation == tabletOrientation) {
			findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);
		}
		checkSDHD();
		// The active quality button gets the highlight background and the other none, as in
		// setSDOrHDMode.
		Drawable d = getResources().getDrawable(R.drawable.video_package_btn_hd_sd_bg_enable);
		if (isSd) {
			sdBtn.setBackgroundDrawable(d);
			hdBtn.setBackgroundDrawable(null);
		} else {
			sdBtn.setBackgroundDrawable(null);
			hdBtn.setBackgroundDrawable(d);
		}
		// With the download-all extra every file is handed to the manager; otherwise the current
		// item, if there is one, is downloaded or played.
		if (isDownloadAll) {
			videoFilesManager.downloadAllFiles();
		} else {
			int index = videoFilesManager.getAssetCurrentIndex();
			if (index != -1) {
				videoFilesManager.downloadOrPlayFile(index);
			}
		}
		checkCaptionsAllowed();
		setFavorite(videoFilesManager);
		setCommentsActions();
	}

	private void checkCaptionsAllowed() {
		Asset a = videoFilesManager.getCurrentAsset();
		// Captions show only when the current asset's allowed flag is exactly 1; no asset or any
		// other value hides the caption area.
		if (a == null || a.getCaptionIsAllowed() != 1) {
			packageDescriptionLayout.setVisibility(View.INVISIBLE);
		} else {
			packageDescriptionLayout.setVisibility(View.VISIBLE);
		}
	}

	public static AssetFile getVideoAssetFile(Asset asset, boolean isSd) {
		// Maps the flag to one format with no fallback: true looks only for an "sd" file, false
		// only for "hd".
		return getVideoAssetFile(asset, isSd ? "sd" : "hd", null);
	}

	/**
	 * primaryFormat is the preferred format and secondaryFormat the fallback; either may be null to skip that
	 * pass. Formats are compared exactly, and null is returned when the asset is not type 1 or no
	 * file matches.
	 */
	public static AssetFile getVideoAssetFile(Asset asset, String primaryFormat, String secondaryFormat) {
		// type 1 is a video asset
		if (asset.getType() == Constants.AssetTypes.VIDEO) {
			// Example: with primary "hd" and secondary "sd" on an asset holding only an "sd" file,
			// the first pass finds nothing and the second returns that file.
			ArrayList<AssetFile> files = asset.getFiles();
			if (primaryFormat != null) {
				for (AssetFile f : files) {
					if (f.getFormat().equals(primaryFormat)) {
						return f;
					}
				}
			}
			if (secondaryFormat != null) {
				for (AssetFile f : files) {
					if (f.getFormat().equals(secondaryFormat)) {
						return f;
					}
				}
			}
		}
		return null;
	}

	public static AssetFile getAudioAssetFile(Asset asset) {
		// type 3 is an audio asset
		if (asset.getType() == Constants.AssetTypes.AUDIO) {
			// Returns the first file of an audio asset, or null when the list is empty or the
			// asset is not audio.
			ArrayList<AssetFile> files = asset.getFiles();
			for (AssetFile f : files) {
				return f;
			}
		}
		return null;
	}

	private void checkSDHD() {
		// Both flags are reset before probing, so a node without a video asset shows neither
		// quality button.
		isSDNotEmpty = false;
		isHDNotEmpty = false;
		Asset a = node.getVideoAsset();
		if (a != null) {
			AssetFile f = getVideoAssetFile(a, true);
			if (f != null) {
				isSDNotEmpty = true;
			}
			f = getVideoAssetFile(a, false);
			if (f != null) {
				isHDNotEmpty = true;
			}
		}
	}

	protected void fillNowPlayingTab() {
		if (isSDNotEmpty) {
			sdBtn.setVisibility(View.VISIBLE);
		} else {
			sdBtn.setVisibility(View.GONE);
		}
		if (isHDNotEmpty) {
			hdBtn.setVisibility(View.VISIBLE);
		} else {
			hdBtn.setVisibility(View.GONE);
		}
		TextView packageTitle = (TextView) findViewById(R.id.packageTitle);
		// Also shows the now-playing panel and hides the list, so calling this switches the
		// visible view.
		packageTitle.setText(node.getName());
		TextView videoSdOrHd = (TextView) findViewById(R.id.videoSdOrHd);
		videoSdOrHd.setText(isSd ? getString(R.string.sd) : getString(R.string.hd));
		findViewById(R.id.list).setVisibility(View.GONE);
		findViewById(R.id.nowPlayingTab).setVisibility(View.VISIBLE);
	}

	private void setMainImage() {
		// Uses the manager's image for the current item, and the package node's image when the
		// manager has none.
		String imageUrl = videoFilesManager.getImageUrl();
		final ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
		videoImage.setVisibility(View.VISIBLE);
		if (imageUrl != null) {
			BaseActivity.loadImage(this, imageUrl, videoImage);
		} else {
			BaseActivity.loadImage(this, node.getImageUrl(), videoImage);
		}
	}

	/**
	 * Redraws everything tied to the current item: comment count, favorite state, stats, caption
	 * image, description, rating, comment controls, title and main image; called after each change
	 * of current item.
	 */
	protected void setNowPlayingTabForTrack() {
		setCount();
		setFavorite(videoFilesManager);
		Node n = getCurrentNode();
		checkInterviewPackage(n);
		if (n != null) {
			ratedUsers.setText(n.getRatingCount() + "");
			likesNumber.setText(n.getFavouriteCount() + "");
			viewed.setText(n.getViewesCount() + "");
		}
		//set caption image
		Asset a = videoFilesManager.getCurrentAsset();
		if (a != null) {
			BaseActivity.loadImage(this, a.getVideoImage(), caption);
		}
		if (n != null) {
			TextView packageText = (TextView) findViewById(R.id.packageText);
			packageText.setText(n.getShortDescription());
			Utils.fillRating(this, n.getRating());
			// The count layout and lockRotationBtn, which both open comments, show only when the
			// node allows comments; with no current node both are hidden.
			if (!n.isCommentsAllowed()) {
				countLayout.setVisibility(View.GONE);
				lockRotationBtn.setVisibility(View.INVISIBLE);
			} else {
				countLayout.setVisibility(View.VISIBLE);
				lockRotationBtn.setVisibility(View.VISIBLE);
			}
		} else {
			countLayout.setVisibility(View.GONE);
			lockRotationBtn.setVisibility(View.INVISIBLE);
		}
		setNowPlaingTitle();
		//image
		setMainImage();
	}

	private void setCount() {
		// With no current item the count is left blank; the add-comment handler then cannot parse
		// it and only logs the exception.
		if (videoFilesManager.getAssetCurrentIndex() == -1) {
			count.setText("");
		} else {
			Node n = getCurrentNode();
			count.setText(n.getCommentCnt() + "");
		}
	}

	/**
	 * Comments open only when an item is current, for the node getCurrentNode returns.
	 */
	private void openComments() {
		if (videoFilesManager.getAssetCurrentIndex() != -1) {
			Node n = getCurrentNode();
			openComments(n);
		}
	}

	@Override
	public void openComments(final Node node) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.activity_comments, null);
		View anchor = findViewById(R.id.nowPlayingTab);
		popupComments = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, anchor.getHeight(), true);
		popupComments.setAnimationStyle(R.style.CommentsAnimation);
		// A background together with outside touch lets a tap outside the popup dismiss it.
		popupComments.setBackgroundDrawable(new BitmapDrawable());
		popupComments.setOutsideTouchable(true);
		popupComments.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The state reset waits 100 ms after dismissal before clearing the popup reference
				// and the showing flag.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						// A popup reopened meanwhile keeps its reference and flag.
						if (popupComments != null && !popupComments.isShowing()) {
							isPopupShowing = false;
							popupComments = null;
						}
					}
				}, 100L);
			}
		});
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		// A new adapter per popup over the shared comments list, so the previous comments show
		// until GetCommentsTask replaces them.
		commentsAdapter = new CommentsAdapter(this, comments);
		commentsList = (ListView) popupView.findViewById(R.id.list);
		commentsList.setAdapter(commentsAdapter);
		commentBtn = (Button) popupView.findViewById(R.id.commentBtn);
		commentET = (EditText) popupView.findViewById(R.id.commentET);
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = commentET.getText().toString();
				// Empty text is refused with a dialog; otherwise the post is sent, and before its
				// result arrives the label and the node count rise by one (label "4" becomes "5")
				// and the count is saved.
				if (TextUtils.isEmpty(comment)) {
					UserBl.showInvalidDataDialog(VideoPlayerNowPlayingActivity.this);
				} else {
					AddCommentTask task = new AddCommentTask(VideoPlayerNowPlayingActivity.this, node.getId(), comment);
					getTaskManager().executeTask(task, VideoPlayerNowPlayingActivity.this, null);
					try {
						count.setText((Integer.valueOf(count.getText().toString()) + 1) + "");
						node.incCommentsCount();
						SaveCountCommentsTask saveTask = new SaveCountCommentsTask(VideoPlayerNowPlayingActivity.this, node);
						getTaskManager().executeTask(saveTask, VideoPlayerNowPlayingActivity.this, null);
					} catch (Exception e) {
						UiUtils.exception(TAG, e);
					}
				}
			}
		});
		GetCommentsTask task = new GetCommentsTask(this, node.getId());
		getTaskManager().executeTask(task, this, null);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The anchor's on-screen y places the popup's top at the panel's top, and with equal
		// heights the popup covers the panel.
		popupComments.showAtLocation(anchor, Gravity.TOP, 0, location[1]);
		isPopupShowing = true;
	}

	/**
	 * The count, its layout and lockRotationBtn all open the same comments popup.
	 */
	protected void setCommentsActions() {
		count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openComments();
			}
		});
		countLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openComments();
			}
		});
		lockRotationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openComments();
			}
		});
	}

	public void setNextPrevActions() {
		previousVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves the current manager to the previous or next item and redraws the panel;
				// what happens at either end of the list is left to VideoFilesManager.
				videoFilesManager.setPrevAssetFile();
				setNowPlayingTabForTrack();
			}
		});
		nextVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoFilesManager.setNextAssetFile();
				setNowPlayingTabForTrack();
			}
		});
	}

	@Override
	protected void setActions() {
		super.setActions();
		captionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCaptionMode();
			}
		});
		setNextPrevActions();
		addToPlaylistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareNode();
			}
		});
		// The favorite flag flips on the node before FavoriteUnfavoriteTask runs; the likes count
		// then moves one step to match, is shown and is saved with SaveCountCommentsTask.
		btnFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Node n = getCurrentNode();
				if (n != null) {
					n.setFavorite(!n.isFavorite());
					FavoriteUnfavoriteTask task = new FavoriteUnfavoriteTask(VideoPlayerNowPlayingActivity.this, n);
					getTaskManager().executeTask(task, VideoPlayerNowPlayingActivity.this, null);
					try {
						if (n.isFavorite()) {
							n.incLikesCount();
						} else {
							n.decLikesCount();
						}
						likesNumber.setText(n.getFavouriteCount() + "");
						SaveCountCommentsTask saveTask = new SaveCountCommentsTask(VideoPlayerNowPlayingActivity.this, n);
						getTaskManager().executeTask(saveTask, VideoPlayerNowPlayingActivity.this, null);
					} catch (Exception e) {
						UiUtils.exception(TAG, e);
					}
				}
			}
		});
		hdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchQuality(false);
			}
		});
		sdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchQuality(true);
			}
		});
	}

	/**
	 * Switching quality reopens the current video in the other mode and closes this screen; in a
	 * package, a quality not bought is refused as on the package screen.
	 */
	private void switchQuality(boolean sd) {
		// A single video reopens the node itself; in a package the current item opens only if the
		// package was bought in the chosen quality.
		if (isSingleVideo) {
			openVideo(node, sd, true);
		} else if (VideoPackageInfoActivity.isPurchased(node, sd)) {
			openVideo(getCurrentNode(), sd, false);
		} else {
			VideoPackageInfoActivity.showMessagePackageIsNotPurshased(this);
			// A refused switch returns before finish, so the screen stays open.
			return;
		}
		finish();
	}

	/**
	 * Highlights the active quality button, then init starts the node load.
	 */
	private void setSDOrHDMode() {
		Drawable d = getResources().getDrawable(R.drawable.video_package_btn_hd_sd_bg_enable);
		if (isSd) {
			sdBtn.setBackgroundDrawable(d);
			hdBtn.setBackgroundDrawable(null);
		} else {
			sdBtn.setBackgroundDrawable(null);
			hdBtn.setBackgroundDrawable(d);
		}
		init();
	}

	/**
	 * Each tap flips caption visibility and the button background between red (on) and light black
	 * (off); checkCaptionsAllowed may later set the visibility again.
	 */
	private void setCaptionMode() {
		isCaptionMode = !isCaptionMode;
		if (isCaptionMode) {
			packageDescriptionLayout.setVisibility(View.VISIBLE);
			captionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_package_btn_red_bg));
		} else {
			packageDescriptionLayout.setVisibility(View.INVISIBLE);
			captionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_package_btn_light_black_bg));
		}
	}

	@Override
	public void onPlayerStopped() {
		//do nothing
	}

	@Override
	public void onPlayerStarted() {
		setNowPlaingTitle();
	}

	private void setNowPlaingTitle() {
		TextView videoTitleTV = (TextView) findViewById(R.id.videoTitle);
		String duration = "";
		// A zero duration leaves only the title; otherwise " - " and the formatted duration follow
		// it.
		if (getDuration() != 0) {
			duration = " - " + getFormattedTime(getDuration());
		}
		String videoTitle = videoFilesManager.getCurrentName();
		if (videoTitle == null) {
			videoTitle = "";
		}
		setCount();
		SpannableString text = new SpannableString(videoTitle + duration);
		// The grey span starts where the title ends and covers the duration text: a 5-character
		// title and 8-character duration give a span from 5 to 13.
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_color)), videoTitle.length(), videoTitle.length() + duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		videoTitleTV.setText(text);
	}

	@Override
	public void onPlayerPreparePlayStarted() {
		//do nothing
	}

	@Override
	public String getVideoUrl() {
		return videoFilesManager.getVideoUrl();
	}

	@Override
	public String getVideoName() {
		return videoFilesManager.getVideoName();
	}

	@Override
	public Node getVideoNode() {
		return getCurrentNode();
	}

	@Override
	public List<String> getTabsNames() {
		// isSingleVideo is read here from the intent; until a node is loaded no tabs are returned,
		// a single video has no package tab, and recommended is added only when
		// VideoPackageInfoActivity allows it.
		isSingleVideo = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", false);
		if (node == null) {
			return null;
		} else {
			List<String> sectionNames = new ArrayList<String>();
			if (!isSingleVideo) {
				sectionNames.add(getString(R.string.package_));
			}
			sectionNames.add(getString(R.string.now_playing));
			if (VideoPackageInfoActivity.isAddRecommendedTab(this, node)) {
				sectionNames.add(getString(R.string.recommended));
			}
			return sectionNames;
		}
	}

	@Override
	public String getStartCurrentTabName() {
		return getString(R.string.now_playing);
	}

	@Override
	public int getPageLayoutId() {
		return R.layout.video_player_now_playing;
	}

	@Override
	public void onTabChanged(String currentTab) {
		if (getString(R.string.package_).equals(currentTab)) {
			fillPackageTab();
		} else if (getString(R.string.now_playing).equals(currentTab)) {
			fillNowPlayingTab();
		} else if (getString(R.string.recommended).equals(currentTab)) {
			fillRecommendedTab();
		}
	}

	@Override
	public int getSelectedViewIndex() {
		// The package tab reports the package manager's current index and the recommended tab the
		// recommended manager's; any other tab gives -1.
		return getString(R.string.package_).equals(getAppTabs().getCurrentTab()) ? videoFilesManagerVideos.getAssetCurrentIndex() : (getString(R.string.recommended).equals(getAppTabs().getCurrentTab()) ? videoFilesManageRecommended.getAssetCurrentIndex() : -1);
	}

	@Override
	public void setSelectedViewIndex(int position, View view) {

	}

	@Override
	public void appOnClick(int position, View view) {
		// A tap in the package tab makes the package manager current and plays that position; a
		// tap in recommended stops the player and opens that node on another screen.
		if (getString(R.string.package_).equals(getAppTabs().getCurrentTab())) {
			videoFilesManager = videoFilesManagerVideos;
			videoFilesManageRecommended.setCurrentManager(false);
			videoFilesManagerVideos.setCurrentManager(true);
			videoFilesManager.downloadOrPlayFile(position);
			setNowPlayingTabForTrack();
		} else if (getString(R.string.recommended).equals(getAppTabs().getCurrentTab())) {
			stopPlayer();
			openActivity(recommendedVideoList.get(position));
		}
	}

	private void fillRecommendedTab() {
		// Each fill builds a new adapter, which getAdapter then returns.
		adapter = new NodeAdapter(this, recommendedVideoList, R.layout.list_item_with_subtitle, false, this);
		getListView().setAdapter(adapter);
		findViewById(R.id.list).setVisibility(View.VISIBLE);
		findViewById(R.id.nowPlayingTab).setVisibility(View.GONE);
	}

	private void fillPackageTab() {
		adapter = new NodeAdapter(this, videoFilesManagerVideos.getNodeVideoList(), R.layout.list_item_with_subtitle, false, this);
		// Package rows mark the current item and show download state.
		adapter.setSelectedPosition(videoFilesManagerVideos.getAssetCurrentIndex());
		adapter.setDownloadNeeded(true);
		getListView().setAdapter(adapter);
		findViewById(R.id.list).setVisibility(View.VISIBLE);
		findViewById(R.id.nowPlayingTab).setVisibility(View.GONE);
	}

	// download states: 0 - not downloaded, 1 - downloading, 2 - downloaded
	@Override
	protected void handleAssetDownloadProgress(long id, int percentage, boolean isSd) {
		// Each download event goes to both managers and then to the overlay for the current video.
		videoFilesManageRecommended.handlAssetDownloadProgress(id, percentage, isSd);
		videoFilesManagerVideos.handlAssetDownloadProgress(id, percentage, isSd);
		setDownloadProgressForVideo(id, Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE, percentage, isSd);
	}

	@Override
	protected void handleAssetDownloaded(long id, boolean isSd) {
		videoFilesManageRecommended.handleAssetDownloaded(id, isSd);
		videoFilesManagerVideos.handleAssetDownloaded(id, isSd);
		setDownloadProgressForVideo(id, Constants.Downloads.DownloadStates.DOWNLOAD_STATE, 0, isSd);
	}

	@Override
	protected void handleAssetIsNotDownloaded(long id, boolean isSd) {
		videoFilesManageRecommended.handleAssetIsNotDownloaded(id, isSd);
		videoFilesManagerVideos.handleAssetIsNotDownloaded(id, isSd);
		setDownloadProgressForVideo(id, Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE, 0, isSd);
	}

	@Override
	public NodeAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Updates the download button and circular progress over the video only when the event's asset
	 * id is the current one, and always in MessageAttachmentVideoActivity.
	 */
	private void setDownloadProgressForVideo(long id, int downloadState, int progress, boolean isSd) {
        try {
            long curId = -1L;
            if (videoFilesManager.getAssetCurrentIndex() != -1) {
                Asset a = videoFilesManager.getCurrentAsset();
                curId = a.getId();
                // In a package, an event whose quality differs from the current asset's is
                // ignored: an HD asset with an SD event, or an SD asset with an HD event, makes
                // isHD equal isSd.
                if (a.isHD() == isSd && !isSingleVideo) {
                    return;
                }
            }
            if (id == curId || this instanceof MessageAttachmentVideoActivity) {
                ImageView btnDownload = (ImageView) ((RelativeLayout) findViewById(R.id.captionImage)).findViewById(R.id.btnDownload);
                HoloCircularProgressBar progressBar = (HoloCircularProgressBar) findViewById(R.id.onVideoProgressBar);
                // DOWNLOAD_STATE hides both views, NOT_DOWNLOAD_STATE shows the button, and any
                // other state shows the progress bar.
                if (downloadState == Constants.Downloads.DownloadStates.DOWNLOAD_STATE) {
                    btnDownload.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else if (downloadState == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE) {
                    btnDownload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    btnDownload.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The percentage becomes a fraction from 0 to 1: 40 becomes 0.4.
                    progressBar.setProgress((float) progress / 100);
                }
            }
        } catch (Exception e) {
        }
	}

	@Override
	public void onBackPressed() {
		// Back first closes the comments popup; only when no popup shows does it leave the screen.
		if (isPopupShowing) {
			popupComments.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private void shareNode() {
		// Sharing needs a current item; with none, the tap does nothing.
		if (videoFilesManager.getAssetCurrentIndex() != -1) {
			Node n = getCurrentNode();
			getSharingManager().showShareDialog(n);
		}
	}
}
