/*
 * Builds a playlist of playable assets from a list of nodes, tracks the selected entry, and for
 * each entry either plays a stored file or queues a download for it. setData must run before the
 * navigation, download and getter methods, because it fills the parallel lists assetFiles,
 * assetFileNames and videoList (same index means the same entry) and trims nodeVideoList so its
 * indexes match them. Download callbacks find an asset by id, update its state and redraw its
 * visible row. The listener supplies player stop/play and the adapter, and the static currentTask
 * holds the last queued download across all instances.
 */
package com.calvalia.android.bl;

import android.view.View;
import android.widget.ListView;

import com.calvalia.android.Analytics;
import com.calvalia.android.Constants;
import com.calvalia.android.adapters.BaseNodeAdapter;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.DownloadCallback;
import com.calvalia.android.services.tasks.DownloadTask;
import com.calvalia.android.services.tasks.GetDownloadedVideosTask;
import com.calvalia.android.services.tasks.SaveAssetsDataTask;
import com.calvalia.android.ui.VideoFilesManagerListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoFilesManager {
	/**
	 * Starts as the id passed in the intent extra (0 when absent), which may be a node id or an
	 * asset id; setAssetCurrentIndex turns it into the matching asset id.
	 */
	public long selectedVideoId = -1;
	/**
	 * Index into the three parallel lists, or -1 when nothing is selected; every getter below
	 * returns null or false for -1.
	 */
	private int assetCurrentIndex = -1;
	private ArrayList<AssetFile> assetFiles;
	private ArrayList<String> assetFileNames;
	/**
	 * Static, so it is shared by every manager; it is cancelled only when a single-video download
	 * replaces it.
	 */
	public static TaskHandler currentTask;
	private BaseActivity activity;
	private List<Node> nodeVideoList;
	private List<Asset> videoList;
	private VideoFilesManagerListener videoFilesManagerListener;
	private boolean isSd;
	private String titleSuffix;
	private boolean isSetTitle = true;
	private boolean isCurrentManager;
	/**
	 * When true, the HD/SD choice follows each asset's own isHD flag and the isSd field is
	 * ignored.
	 */
	private boolean isSelectSDorHDModeByFile;
	private ListView listview;
	/**
	 * Loaded once here; setAssetCurrentIndex only tests whether an asset id has an entry, never
	 * the stored value.
	 */
	private HashMap<Long, Long> assetsData;

	public VideoFilesManager(BaseActivity activity, VideoFilesManagerListener videoFilesManagerListener, boolean isSd, boolean isSelectSDorHDModeByFile,
			ListView listview, boolean sendViewedReport) {
		super();
		this.activity = activity;
		this.videoFilesManagerListener = videoFilesManagerListener;
		this.isSd = isSd;
		this.isSelectSDorHDModeByFile = isSelectSDorHDModeByFile;
		this.listview = listview;
		selectedVideoId = this.activity.getIntent().getLongExtra("com.calvalia.android.intent.action.SELECTED_ID", 0);

		// The view is reported with a bare node carrying only the selected id.
		if (sendViewedReport) {
			Node node = new Node();
			node.setId(selectedVideoId);
			Analytics.trackView(this.activity, node);
		}
		assetsData = GetDownloadedVideosTask.getAssetsData(this.activity);
	}

	/**
	 * Row tap path: isSingleVideo is true, so an earlier queued download in currentTask is
	 * cancelled before the new one is queued.
	 */
	public void downloadOrPlayFile(int position) {
		assetCurrentIndex = position;
		selectedVideoId = videoList.get(assetCurrentIndex).getId();
		downloadOrPlayFile(false, assetCurrentIndex, true);
	}

	public void setData(List<Node> nodeVideoList) {
		this.nodeVideoList = nodeVideoList;

		setAssetCurrentIndex();
	}

	/**
	 * Wraps around: with 3 files, index 2 moves to 0. Requires setData to have run, since
	 * assetFiles is null before that.
	 */
	public void setNextAssetFile() {
		if (assetFiles.size() > 0) {
			assetCurrentIndex++;
			if (assetCurrentIndex >= assetFiles.size()) {
				assetCurrentIndex = 0;
			}
			selectedVideoId = videoList.get(assetCurrentIndex).getId();
			downloadOrPlayFile(false, assetCurrentIndex, false);
		}
	}

	/**
	 * Wraps around the other way: index 0 moves to size - 1.
	 */
	public void setPrevAssetFile() {
		if (assetFiles.size() > 0) {
			assetCurrentIndex--;
			if (assetCurrentIndex < 0) {
				assetCurrentIndex = assetFiles.size() - 1;
			}
			selectedVideoId = videoList.get(assetCurrentIndex).getId();
			downloadOrPlayFile(false, assetCurrentIndex, false);
		}
	}

	/**
	 * Returns the URL it queued for download, or null if nothing was queued. With isOnlyDownload
	 * the player is not stopped, the title is left alone and the adapter selection is not moved.
	 */
	private String downloadOrPlayFile(boolean isOnlyDownload, int assetCurrentIndex, boolean isSingleVideo) {
		String url = null;

		if (!isOnlyDownload) {
			videoFilesManagerListener.stopPlayer();
		}

		if (assetCurrentIndex != -1) {

			Asset asset = videoList.get(assetCurrentIndex);

			// A file recorded as stored is checked on disk again, so a deleted file is downgraded
			// and then handled by the download branch below.
			if (asset.getDownloadState() == Constants.Downloads.DownloadStates.DOWNLOAD_STATE) {

				boolean isAudio = (asset.getType() == Constants.AssetTypes.AUDIO);

				AssetFile assetFile;
				if (isAudio) {
					assetFile = VideoPlayerNowPlayingActivity.getAudioAssetFile(asset);
				} else {
					boolean tempIsSd = isSd;

					if (isSelectSDorHDModeByFile) {
						// HD assets try the "hd" file and fall back to "sd"; SD assets accept only
						// "sd".
						tempIsSd = asset.isHD() ? false : true;
					}
					String format, fallbackFormat;
					if (!tempIsSd) {
						format = "hd";
						fallbackFormat = "sd";
					} else {
						format = "sd";
						fallbackFormat = null;
					}
					assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, format, fallbackFormat);
				}

				// the stored file may have been removed from the sdcard
				if (assetFile != null) {
					File file = VideoPlayerNowPlayingActivity.getFileOnSdcard(activity, assetFile.getUrl());

					if (!file.exists()) {
						asset.setDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);
					}
				}
			}

			// This test runs after the disk check above, so a file found missing is queued for
			// download instead of played.
			if (!isOnlyDownload && asset.getDownloadState() == Constants.Downloads.DownloadStates.DOWNLOAD_STATE) {
				videoFilesManagerListener.playPlayer();
			} else if (asset.getDownloadState() == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE || asset.getDownloadState() == Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE) {
				url = assetFiles.get(assetCurrentIndex).getUrl();
				DownloadCallback downloadCallback = activity.getApp().getDownloadCallback();
				downloadCallback.addAsset(asset);

				// Cancellation failures are swallowed so that the new task is still queued.
				if (currentTask != null && isSingleVideo) {
					try {
						currentTask.cancel(activity, 0, null);
					} catch (Exception e) {
					}
				}
				currentTask = Groundy.create(DownloadTask.class).callback(downloadCallback).arg("com.groundy.example.param.URL", url).queueUsing(activity);

				asset.setDownloadState(Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE);
				// Pairs the asset id with the node id at the same index, which relies on
				// setAssetCurrentIndex keeping nodeVideoList aligned with videoList.
				SaveAssetsDataTask task = new SaveAssetsDataTask(activity, asset.getId(), nodeVideoList.get(assetCurrentIndex).getId());
				activity.getTaskManager().executeTask(task, activity, null);
			}
			if (!isOnlyDownload) {
				if (isSetTitle) {
					String videoTitle = "";
					if (assetCurrentIndex != -1) {
						videoTitle = assetFileNames.get(assetCurrentIndex);
						if (titleSuffix != null) {
							videoTitle += " - " + titleSuffix;
						}
					}
					activity.setScreenTitle(videoTitle);
					activity.setTitle(videoTitle);
				}
			}
		}

		// The adapter is refreshed even when the index is -1, in which case the selection is set
		// to -1.
		NodeAdapter adapter = videoFilesManagerListener.getAdapter();
		if (adapter != null) {
			if (!isOnlyDownload) {
				adapter.setSelectedPosition(assetCurrentIndex);
			}
			adapter.notifyDataSetChanged();
		}

		return url;
	}

	/**
	 * Handles the current entry first (stopping the player and playing it if stored), then queues
	 * every other entry in download-only mode. Each returned URL is registered with the app. If
	 * the index is -1 the first call queues nothing and the loop covers all entries.
	 */
	public void downloadAllFiles() {
		if (videoList != null) {
			String url = downloadOrPlayFile(false, assetCurrentIndex, false);

			if (url != null) {
				activity.getApp().addDownloadingUrl(url);
			}

			for (int i = 0; i < videoList.size(); i++) {
				if (i != (assetCurrentIndex)) {
					url = downloadOrPlayFile(true, i, false);
					if (url != null) {
						activity.getApp().addDownloadingUrl(url);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds all three lists from nodeVideoList; entries whose node has no asset or no matching
	 * file are left out.
	 */
	private void setAssetCurrentIndex() {
		assetCurrentIndex = -1;

		assetFiles = new ArrayList<AssetFile>();
		assetFileNames = new ArrayList<String>();
		videoList = new ArrayList<Asset>();

		DownloadCallback downloadCallback = activity.getApp().getDownloadCallback();
		List<Node> nodesToRemoved = new ArrayList<Node>();

		int assetsSize = nodeVideoList.size();
		for (int i = 0; i < assetsSize; i++) {
			Asset asset = nodeVideoList.get(i).getVideoAsset();

			if (asset != null) {
				Long id = assetsData.get(asset.getId());

				boolean isAudio = (asset.getType() == Constants.AssetTypes.AUDIO);

				AssetFile assetFile;
				if (isAudio) {
					assetFile = VideoPlayerNowPlayingActivity.getAudioAssetFile(asset);
				} else {
					boolean tempIsSd = isSd;

					if (isSelectSDorHDModeByFile) {
						tempIsSd = asset.isHD() ? false : true;
					}

					String format, fallbackFormat;
					if (!tempIsSd) {
						format = "hd";
						fallbackFormat = "sd";
					} else {
						format = "sd";
						fallbackFormat = null;
					}

					assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, format, fallbackFormat);
				}

				if (assetFile != null) {
					// An active download takes priority over the stored record; !isHD is passed as
					// the SD flag for the lookup.
					if (downloadCallback.isDownloadNow(asset.getId(), !asset.isHD())) {
						asset.setDownloadState(Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE);
						asset.setDownloadProgress(downloadCallback.getDownloadProgress(asset.getId(), !asset.isHD()));
					} else if (id == null) {
						asset.setDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);
					} else {
						File file = VideoPlayerNowPlayingActivity.getFileOnSdcard(activity, assetFile.getUrl());

						if (file.exists()) {
							asset.setDownloadState(Constants.Downloads.DownloadStates.DOWNLOAD_STATE);
						} else {
							asset.setDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);
						}
					}

					assetFiles.add(assetFile);
					assetFileNames.add(nodeVideoList.get(i).getName());
					asset.setVideoImage(nodeVideoList.get(i).getListImageUrl());
					videoList.add(asset);

					// Matches either a node id or an asset id; if several entries match, the last
					// one wins.
					if ((selectedVideoId == nodeVideoList.get(i).getId() || selectedVideoId == asset.getId())) {
						selectedVideoId = asset.getId();
						assetCurrentIndex = assetFileNames.size() - 1;
					}

				} else {
					nodesToRemoved.add(nodeVideoList.get(i));
				}
			} else {
				nodesToRemoved.add(nodeVideoList.get(i));
			}
		}

		// Removal happens after the loop so the index-based walk is not disturbed, leaving
		// nodeVideoList the same length and order as videoList.
		nodeVideoList.removeAll(nodesToRemoved);

		// With no match, the first entry becomes selected; an empty list keeps the index at -1.
		if ((assetFiles.size() > 0) && assetCurrentIndex == -1) {
			assetCurrentIndex = 0;
			selectedVideoId = videoList.get(assetCurrentIndex).getId();
		}
	}

	public String getCurrentName() {
		return (assetCurrentIndex == -1 ? null : assetFileNames.get(assetCurrentIndex));
	}

	public Asset getCurrentAsset() {
		return (assetCurrentIndex == -1 ? null : videoList.get(assetCurrentIndex));
	}

	public String getVideoUrl() {

		// Gives a URL only for an entry that is marked stored; for anything else the caller gets
		// null.
		return (assetCurrentIndex == -1 || videoList.get(assetCurrentIndex).getDownloadState() != Constants.Downloads.DownloadStates.DOWNLOAD_STATE) ? null : assetFiles
				.get(assetCurrentIndex).getUrl();
	}

	public String getVideoName() {
		return assetCurrentIndex != -1 ? nodeVideoList.get(assetCurrentIndex).getName() : null;
	}

	public boolean isAudio() {
		return assetCurrentIndex != -1 ? videoList.get(assetCurrentIndex).getType() == Constants.AssetTypes.AUDIO : false;
	}

	public String getImageUrl() {
		return assetCurrentIndex != -1 ? nodeVideoList.get(assetCurrentIndex).getListImageUrl() : null;
	}

	public int getAssetCurrentIndex() {
		return assetCurrentIndex;
	}

	public List<Node> getNodeVideoList() {
		return nodeVideoList;
	}

	public List<Asset> getVideoList() {
		return videoList;
	}

	/**
	 * The lookup matches by id alone; the isSd argument does not change which index is found.
	 */
	public void handlAssetDownloadProgress(long id, int progress, boolean isSd) {
		int index = getAssetIndex(id, isSd);

		if (index != -1) {
			Asset asset = videoList.get(index);
			asset.setDownloadProgress(progress);

			setDownloadProgress(index, Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE, progress);
		}
	}

	private void setDownloadProgress(int index, int downloadState, int progress) {
		NodeAdapter adapter = videoFilesManagerListener.getAdapter();
		if (adapter != null) {
			// Converts a list position to a child of the ListView: index 7 with first visible 5
			// gives child 2. Rows off screen return null and are skipped.
			View rowView = listview.getChildAt(index - listview.getFirstVisiblePosition());

			if (rowView != null) {
				BaseNodeAdapter.ViewHolder holder = (BaseNodeAdapter.ViewHolder) rowView.getTag();

				if (holder == null) {
					holder = adapter.createViewHolder(rowView);
				}

				adapter.updateDownload(holder, downloadState, progress);
			}
		}
	}

	/**
	 * Also returns true when setData has not run or the list is empty.
	 */
	public boolean isAllDownloaded() {
		if (videoList != null) {
			for (Asset asset : videoList) {
				if (asset.getDownloadState() != Constants.Downloads.DownloadStates.DOWNLOAD_STATE) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Marks the asset stored, removes its URL from the app's downloading set and, only if it is
	 * the selected entry and this manager is current, starts playback.
	 */
	public void handleAssetDownloaded(long id, boolean isSd) {
		int index = getAssetIndex(id, isSd);

		if (index != -1) {
			Asset asset = videoList.get(index);
			AssetFile file = assetFiles.get(index);
			activity.getApp().removeDownloadingUrl(file.getUrl());

			asset.setDownloadState(Constants.Downloads.DownloadStates.DOWNLOAD_STATE);
			setDownloadProgress(index, Constants.Downloads.DownloadStates.DOWNLOAD_STATE, 0);

			if (asset.getId() == selectedVideoId && isCurrentManager) {
				videoFilesManagerListener.playPlayer();
			}
		}
	}

	/**
	 * Returns the first entry with this asset id, or -1 if none matches or the list is not built
	 * yet.
	 */
	private int getAssetIndex(long id, boolean isSd) {
		if (videoList != null) {
			int i = 0;
			for (Asset assetTemp : videoList) {
				if (assetTemp.getId() == id) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**
	 * On a failed download the URL is unregistered, and the asset and its row return to the
	 * not-downloaded state with progress 0.
	 */
	public void handleAssetIsNotDownloaded(long id, boolean isSd) {
		int index = getAssetIndex(id, isSd);
		if (index != -1) {
			Asset asset = videoList.get(index);
			AssetFile file = assetFiles.get(index);
			activity.getApp().removeDownloadingUrl(file.getUrl());

			asset.setDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);
			setDownloadProgress(index, Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE, 0);
		}
	}

	public String getTitleSuffix() {
		return titleSuffix;
	}

	public void setTitleSuffix(String titleSuffix) {
		this.titleSuffix = titleSuffix;
	}

	public boolean isSetTitle() {
		return isSetTitle;
	}

	public void setSetTitle(boolean isSetTitle) {
		this.isSetTitle = isSetTitle;
	}

	public ArrayList<AssetFile> getAssetFiles() {
		return assetFiles;
	}

	public boolean isCurrentManager() {
		return isCurrentManager;
	}

	/**
	 * Gates the automatic playback in handleAssetDownloaded, so only the manager flagged here
	 * starts the player.
	 */
	public void setCurrentManager(boolean isCurrentManager) {
		this.isCurrentManager = isCurrentManager;
	}
}
