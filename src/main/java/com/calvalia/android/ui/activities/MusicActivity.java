/*
 * Shows one music album (or a single track) with Tracks, Info and optional Recommended tabs, and
 * plays its audio through a music control bar. onCreate calls refresh, which loads the node from
 * the local database; handleTaskResult and handleErrorTaskResult then always ask the server for
 * it. The isFillFromserver flag decides whether the server result gets rendered. setData runs once
 * a usable node exists: it loads the track list into videoFilesManagerVideos, makes that the
 * active videoFilesManager, and builds tabs, artwork, controls and the album download button.
 * Download callbacks are forwarded to both file managers and update the progress ring and the
 * download-all button.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.bl.VideoFilesManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Caption;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.FavoriteUnfavoriteTask;
import com.calvalia.android.services.tasks.GetNodeFromDBTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.Utils;
import com.calvalia.android.ui.VideoFilesManagerListener;
import com.wbcapp.android.R;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives list-row clicks through AppOnClickListener and player lifecycle callbacks through
 * VideoFilesManagerListener; the player callbacks are left empty here.
 */
public class MusicActivity extends VideoWithTabsActivity implements AppOnClickListener, VideoFilesManagerListener {

    protected NodeAdapter adapter;
    /**
     * Active manager read by the player, prev/next, favorite and image code; it stays null until
     * setData assigns videoFilesManagerVideos to it.
     */
    protected VideoFilesManager videoFilesManager;
    protected ImageView addToFavoritesBtn;
    /**
     * Created in setViews with only the last constructor flag differing from
     * videoFilesManagerVideos; setData always gives it an empty list.
     */
    protected VideoFilesManager videoFilesManageRecommended;
    protected VideoFilesManager videoFilesManagerVideos;
    /**
     * isFillFromserver is set when the database copy is incomplete or failed to load, so the next
     * GetNodeTask result is rendered; it is cleared after that render.
     */
    protected boolean isFillFromserver, isSingleVideo;
    protected List<Node> recommendedVideoList;
    protected Node node;
    protected TextView packageDescription;
    protected FrameLayout packageDescriptionLayout;
    /**
     * Flipped by setCaptionMode; starts false, so the first caption click shows the caption panel.
     */
    protected boolean isCaptionMode;
    protected Caption currentCaption;
    protected Button albumBtn, captionBtn;
    protected View previousVideoBtn, nextVideoBtn;
    /**
     * Divisor that splits a play time in seconds into minutes and seconds in setMusicTime.
     */
    protected static final int SEC_IN_MIN = 60;

    /**
     * Must run after setVideoControl has inflated the music control layout, because the prev and
     * next views are looked up inside it.
     */
    public void setPrevNextBtnsForAudio() {
        previousVideoBtn = findViewById(R.id.prev);
        nextVideoBtn = findViewById(R.id.next);
        setNextPrevActions();

    }

    /**
     * Both listeners move the active manager to the neighbouring asset and then reload the
     * artwork, since each track can have its own image.
     */
    public void setNextPrevActions() {

        previousVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFilesManager.setPrevAssetFile();
                setMainImage();
            }
        });
        nextVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFilesManager.setNextAssetFile();
                setMainImage();
            }
        });

    }

    @Override
    protected void checkCaption(int currentDuration) {
        // The shared helper returns the caption to keep, and it is stored so the next
        // playback-position check can compare against it.
        currentCaption = VideoPlayerNowPlayingActivity.checkCaption(currentDuration, videoFilesManager,
                packageDescriptionLayout, currentCaption, this);
    }

    /**
     * Turning captions on shows the description panel and gives the caption button a red
     * background; turning them off hides the panel but keeps its layout space (INVISIBLE).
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
    protected Node getCurrentNode() {
        return node;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When true, setData uses the node itself as the only track instead of its children.
        isSingleVideo = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", false);
        isMusicVideoControl = true;
        refresh();
    }

    @Override
    protected void refresh() {
        // Runs only when the runtime class is exactly MusicActivity, so subclasses skip this
        // database load.
        if (getClass().equals(MusicActivity.class)) {
            GetNodeFromDBTask task = new GetNodeFromDBTask(this, getId(), false, true, true);
            task.setSetImageUrlToChildren(true);
            task.setSetAudioUrl(true);
            getTaskManager().executeTask(task, this, null);

        }
    }

    @Override
    protected void setViews() {
        super.setViews();
        addToFavoritesBtn = (ImageView) findViewById(R.id.listArrow);

        // The HD/SD switch is hidden, presumably because audio has no quality choice here.
        findViewById(R.id.hdsdLayout).setVisibility(View.GONE);

        videoFilesManageRecommended = new VideoFilesManager(this, this, true, false, getListView(),
                true);
        videoFilesManagerVideos = new VideoFilesManager(this, this, true, false, getListView(), false);
        handleLandscapeOrientation(getResources().getConfiguration());
        packageDescriptionLayout = (FrameLayout) findViewById(R.id.packageDescriptionLayout);
        packageDescription = (TextView) findViewById(R.id.packageDescription);
        captionBtn = (Button) findViewById(R.id.videoPackagePreviewBtn);

        albumBtn = (Button) findViewById(R.id.videoPackagePackageBtn);
        albumBtn.setVisibility(View.VISIBLE);
        captionBtn.setText(R.string.caption);
        findViewById(R.id.raibowText).setVisibility(View.GONE);
        findViewById(R.id.rainbow).setVisibility(View.GONE);
        // At this point no data has been given to the track manager, so the button shows whatever
        // state an empty manager reports; setData calls this again after loading tracks.
        checkAllTracksDownload();
    }

    /**
     * Shows the active track list with durations, download controls and the current track
     * highlighted; the adapter becomes the one returned by getAdapter.
     */
    private void fillTrackTab() {
        adapter = new NodeAdapter(this, videoFilesManagerVideos.getNodeVideoList(), R.layout.list_item_with_subtitle, false,
                this);
        adapter.setSetTime(true);
        adapter.setSelectedPosition(videoFilesManagerVideos.getAssetCurrentIndex());
        adapter.setDownloadNeeded(true);
        adapter.setGreyBgSelected(true);
        getListView().setAdapter(adapter);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.infoTab).setVisibility(View.GONE);

    }

    /**
     * Uses the current asset's image when the manager has one, otherwise the album node's image.
     */
    protected void setMainImage() {
        String imageUrl = videoFilesManager.getImageUrl();
        ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
        videoImage.setVisibility(View.VISIBLE);
        if (imageUrl != null) {
            BaseActivity.loadImage(this, imageUrl, videoImage);
        } else {
            BaseActivity.loadImage(this, node.getImageUrl(), videoImage);
        }
    }

    /**
     * Lists recommendedVideoList directly; clicks on these rows open the node's own screen through
     * appOnClick.
     */
    private void fillRecommendedTab() {
        adapter = new NodeAdapter(this, recommendedVideoList, R.layout.list_item_with_subtitle, false, this);
        adapter.setGreyBgSelected(true);
        getListView().setAdapter(adapter);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.infoTab).setVisibility(View.GONE);
    }

    /**
     * Fills title, descriptions and rating from node, switches from the list to the info panel,
     * and refreshes the favorite state from the active manager.
     */
    protected void fillInfoTab() {
        TextView packageTitle = (TextView) findViewById(R.id.packageTitle);
        TextView packageTitleDescription = (TextView) findViewById(R.id.packageTitleDescription);
        TextView packageText = (TextView) findViewById(R.id.packageText);
        packageTitle.setText(node.getName());
        packageTitleDescription.setText(node.getShortDescription());
        packageText.setText(node.getInnerDescription());
        Utils.fillRating(this, node.getRating());
        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.infoTab).setVisibility(View.VISIBLE);
        setFavorite(videoFilesManager);
        if (node != null) {
            // Concatenating with "" turns the counts into strings; passing an int to
            // TextView.setText would be read as a string resource id.
            ratedUsers.setText("" + node.getRatingCount());
            likesNumber.setText("" + node.getFavouriteCount());
            viewed.setText("" + node.getViewesCount());
        }
    }

    /**
     * Example trace: a complete database copy calls setData at once, and the server result is then
     * ignored because the flag stays false. An incomplete copy only sets the flag, so nothing
     * renders until the server result arrives, calls setData and clears the flag.
     */
    @Override
    public void handleTaskResult(TaskResult result) {
        Class taskClass = null;
        TaskResultInfo taskResultInfo = result.getInfo();
        if (taskResultInfo != null) {
            taskClass = taskResultInfo.getTaskClass();
        }

        if (GetNodeTask.class.equals(taskClass)) {
            if (isFillFromserver) {
                node = (Node) result.getResult();
                setData();
                isFillFromserver = false;
            }
        } else if (GetNodeFromDBTask.class.equals(taskClass)) {
            node = (Node) result.getResult();
            if (node.isAllDataReceived()) {
                setData();
            } else {
                isFillFromserver = true;
            }
            // The server request is sent whatever the database copy looked like; the flag passed
            // in matches the one that gates rendering.
            GetNodeTask task = new GetNodeTask(this, getId(), Constants.Types.AUDIO, false, true, true,
                    isFillFromserver);
            task.setSetImageUrlToChildren(true);
            task.setSetAudioUrl(true);
            getTaskManager().executeTask(task, this, null);
        }
    }

    /**
     * A failed database load falls back to the server with the flag set, so the server result is
     * the one that renders.
     */
    @Override
    public void handleErrorTaskResult(TaskResult result) {
        super.handleErrorTaskResult(result);
        Class taskClass = null;
        TaskResultInfo taskResultInfo = result.getInfo();
        if (taskResultInfo != null) {
            taskClass = taskResultInfo.getTaskClass();
        }
        if (GetNodeFromDBTask.class.equals(taskClass)) {
            isFillFromserver = true;
            GetNodeTask task = new GetNodeTask(this, getId(), Constants.Types.AUDIO, false, true, true,
                    isFillFromserver);
            task.setSetImageUrlToChildren(true);
            task.setSetAudioUrl(true);
            getTaskManager().executeTask(task, this, null);
        }

    }

    /**
     * Relies on the node list and the asset file list being aligned by index, since each node's
     * label comes from the asset at the same position.
     */
    protected void setMusicTime(VideoFilesManager videoFilesManager) {
        int time, min, sec;
        for (int i = 0; i < videoFilesManager.getNodeVideoList().size(); i++) {
            Node node = videoFilesManager.getNodeVideoList().get(i);
            time = (int) videoFilesManager.getAssetFiles().get(i).getPlayTime();
            // Example: 125 seconds gives min 2 and sec 5, formatted as "02:05". A play time of 0
            // leaves the label empty. Minutes above 99 keep all their digits, so 6000 seconds
            // gives "100:00".
            if (time != 0) {
                min = time / SEC_IN_MIN;
                sec = time - (min * SEC_IN_MIN);
                node.setMusicTime(((min > 9 ? "" : "0") + min) + ":" + ((sec > 9 ? "" : "0") + sec));
            } else {
                node.setMusicTime("");
            }
        }
    }

    /**
     * The order matters: videoFilesManager is assigned before fillInfoTab, setMainImage and
     * setFavorite read it, and setVideoControl runs before the prev and next buttons are looked
     * up.
     */
    protected void setData() {
        nodeReceived(node);
        getAppTabs().fillTabs();
        List<Node> children;
        if (isSingleVideo) {
            // For a single track, a one-item list holds the node itself. It reuses its main image
            // for the list row, and the static helper assigns its audio URL the same way album
            // children get theirs.
            children = new ArrayList<Node>();
            children.add(node);
            node.setListImageUrl(node.getImageUrl());
            GetNodeTask.setAudioUrlToChildren(children);

        } else {
            children = node.getChildren();
        }

        recommendedVideoList = node.getRecommended();
        // A missing recommendation list becomes empty so fillRecommendedTab and appOnClick can
        // index it safely.
        if (recommendedVideoList == null) {
            recommendedVideoList = new ArrayList<Node>();
        }
        videoFilesManagerVideos.setData(children);
        // The recommended manager receives an empty list; the Recommended tab reads
        // recommendedVideoList rather than this manager's data.
        videoFilesManageRecommended.setData(new ArrayList<Node>());
        setMusicTime(videoFilesManagerVideos);
        setMusicTime(videoFilesManageRecommended);
        videoFilesManager = videoFilesManagerVideos;
        // Only the track manager is marked current, matching the videoFilesManager assignment just
        // above.
        videoFilesManagerVideos.setCurrentManager(true);
        videoFilesManageRecommended.setCurrentManager(false);
        btnFavorite.setChecked(node.isFavorite());
        fillInfoTab();
        setMainImage();
        setVideoControl(R.layout.music_video_control);
        setPrevNextBtnsForAudio();
        findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);
        checkAllTracksDownload();
        setFavorite(videoFilesManager);
    }

    /**
     * When every track is downloaded, the album button shows "downloaded" with no icon and no
     * click action at the wider size. Otherwise it shows "album" with an icon and starts
     * downloading all tracks. It is rechecked after each finished download, so it changes once the
     * last track completes.
     */
    protected void checkAllTracksDownload() {
        if (videoFilesManagerVideos.isAllDownloaded()) {
            albumBtn.setText(getString(R.string.downloaded));
            albumBtn.setCompoundDrawables(null, null, null, null);
            albumBtn.setOnClickListener(null);
            albumBtn.getLayoutParams().width = this.getResources().getDimensionPixelSize(R.dimen.large_video_package_btn_w);
        } else {
            albumBtn.setText(getString(R.string.album));
            albumBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    this.getResources().getDrawable(R.drawable.ic_package_btn), null);
            albumBtn.getLayoutParams().width = this.getResources().getDimensionPixelSize(R.dimen.video_package_btn_w);
            albumBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoFilesManagerVideos.downloadAllFiles();

                }
            });
        }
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
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index -1 means no current track, so the click does nothing. Otherwise the
                // favorite flag is flipped on the node first, and the task then sends the new
                // state.
                int assetCurrentIndex = videoFilesManager.getAssetCurrentIndex();
                if (assetCurrentIndex != -1) {
                    Node currentNode = videoFilesManager.getNodeVideoList().get(assetCurrentIndex);
                    currentNode.setFavorite(!currentNode.isFavorite());
                    FavoriteUnfavoriteTask task = new FavoriteUnfavoriteTask(MusicActivity.this, currentNode);
                    getTaskManager().executeTask(task, MusicActivity.this, null);
                }
            }
        });
        // This view opens the share dialog for the whole album node.
        addToFavoritesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharingManager().showShareDialog(node);

            }
        });

    }

    @Override
    public void onPlayerStopped() {

    }

    @Override
    public void onPlayerStarted() {

    }

    @Override
    public void onPlayerPreparePlayStarted() {

    }

    @Override
    String getVideoUrl() {
        return videoFilesManager.getVideoUrl();
    }

    @Override
    String getVideoName() {
        return videoFilesManager.getVideoName();
    }

    /**
     * Returns null when the active manager has no current asset (index -1).
     */
    @Override
    public Node getVideoNode() {
        int index = videoFilesManager.getAssetCurrentIndex();
        Node videoNode = null;
        if (index != -1) {
            videoNode = videoFilesManager.getNodeVideoList().get(index);
        }
        return videoNode;
    }

    @Override
    boolean isAudio() {
        return true;
    }

    @Override
    String getImageUrl() {
        return videoFilesManager.getImageUrl();

    }

    /**
     * Returns null until the node has loaded. After that the list holds Tracks and Info, plus
     * Recommended when VideoPackageInfoActivity decides the node qualifies.
     */
    @Override
    public List<String> getTabsNames() {
        List<String> sectionNames = null;
        if (node != null) {
            sectionNames = new ArrayList<String>();
            sectionNames.add(getString(R.string.tracks));
            sectionNames.add(getString(R.string.info));
            if (VideoPackageInfoActivity.isAddRecommendedTab(this, node)) {
                sectionNames.add(getString(R.string.recommended));
            }
        }
        return sectionNames;
    }

    @Override
    public String getStartCurrentTabName() {
        return getString(R.string.info);
    }

    @Override
    public int getPageLayoutId() {
        return R.layout.video_package_info;
    }

    /**
     * Tabs are matched by their localized labels, so the strings compared here must be the same
     * ones added in getTabsNames.
     */
    @Override
    public void onTabChanged(String currentTab) {

        if (getString(R.string.tracks).equals(currentTab)) {
            fillTrackTab();
        } else if (getString(R.string.info).equals(currentTab)) {
            fillInfoTab();
        } else if (getString(R.string.recommended).equals(currentTab)) {
            fillRecommendedTab();
        }

    }

    @Override
    public void appOnClick(int position, View view) {
        // The position indexes the active manager's track list on the Tracks tab and
        // recommendedVideoList on the Recommended tab; clicks on other tabs are ignored.
        if (getString(R.string.tracks).equals(getAppTabs().getCurrentTab())) {
            openAudioPlay(videoFilesManager.getNodeVideoList().get(position), true, isSingleVideo);
        } else if (getString(R.string.recommended).equals(getAppTabs().getCurrentTab())) {
            openActivity(recommendedVideoList.get(position));
        }

    }

    public void openAudioPlay(Node node, boolean isSd, boolean isSingleVideo) {
        Intent intent = new Intent(this, AudioPlayerNowPlayingActivity.class);
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_PLAYER);
        // A single track is opened by its own id; an album track is opened by its parent's id,
        // with SELECTED_ID naming the track within it.
        intent.putExtra("com.calvalia.android.intent.action.ID", (isSingleVideo) ? node.getId() : node.getParentId());
        intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", node.getId());
        intent.putExtra("com.calvalia.android.intent.action.IS_SD", isSd);
        intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", isSingleVideo);
        intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", node.getName());
        startActivity(intent);
    }

    @Override
    public int getSelectedViewIndex() {
        // Stays -1 on the Info tab, where no row is selected.
        int index = -1;

        if (getString(R.string.tracks).equals(getAppTabs().getCurrentTab())) {
            index = videoFilesManagerVideos.getAssetCurrentIndex();

        } else if (getString(R.string.recommended).equals(getAppTabs().getCurrentTab())) {
            index = videoFilesManageRecommended.getAssetCurrentIndex();
        }

        return index;
    }

    @Override
    public void setSelectedViewIndex(int position, View view) {
    }

    @Override
    public NodeAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void handleAssetDownloadProgress(long id, int progress, boolean isSd) {

        // Both managers get the event, since either could hold the asset with this id, and then
        // the on-screen progress ring is updated.
        videoFilesManageRecommended.handlAssetDownloadProgress(id, progress, isSd);
        videoFilesManagerVideos.handlAssetDownloadProgress(id, progress, isSd);
        setDownloadProgressForVideo(id, Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE, progress, isSd);
    }

    @Override
    protected void handleAssetDownloaded(long id, boolean isSd) {

        videoFilesManageRecommended.handleAssetDownloaded(id, isSd);
        videoFilesManagerVideos.handleAssetDownloaded(id, isSd);
        // A finished download hides the progress ring and rechecks whether the whole album is now
        // downloaded.
        setDownloadProgressForVideo(id, Constants.Downloads.DownloadStates.DOWNLOAD_STATE, 0, isSd);
        checkAllTracksDownload();
    }

    // downloadState: 0 stopped, 1 in progress, 2 finished
    private void setDownloadProgressForVideo(long id, int downloadState, int progress, boolean isSd) {
        // Only the current asset shows progress. If there is no current asset, currentId stays -1
        // and no real id matches. The early return skips events for the other quality: for
        // example, a current asset with isHD true and an event with isSd true returns here.
        long currentId = -1;
        if (videoFilesManager.getAssetCurrentIndex() != -1) {
            Asset currentAsset = videoFilesManager.getCurrentAsset();
            currentId = currentAsset.getId();
            if (currentAsset.isHD() == isSd) {
                return;
            }
        }
        if (id == currentId) {
            HoloCircularProgressBar progressBar = (HoloCircularProgressBar) findViewById(R.id.onVideoProgressBar);
            if (downloadState == Constants.Downloads.DownloadStates.DOWNLOAD_STATE) {
                progressBar.setVisibility(View.GONE);
            } else if (downloadState == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Progress arrives as a percentage and the ring takes a fraction, so 45 becomes
                // 0.45.
                progressBar.setProgress((float) progress / 100);
            }

        }
    }

    @Override
    protected boolean isVideoReceived() {
        return false;
    }

    /**
     * A not-downloaded event updates only the managers; neither the progress ring nor the album
     * button is refreshed here.
     */
    @Override
    protected void handleAssetIsNotDownloaded(long id, boolean isSd) {
        videoFilesManageRecommended.handleAssetIsNotDownloaded(id, isSd);
        videoFilesManagerVideos.handleAssetIsNotDownloaded(id, isSd);

    }

}
