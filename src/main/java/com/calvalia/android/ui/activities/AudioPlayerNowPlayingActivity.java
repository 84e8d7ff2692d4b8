/*
 * Plays a package of audio tracks, or one single track, behind tabs for the package list, a
 * now-playing panel and recommended items. onCreate leads through setSDOrHDMode, init and refresh
 * to a database load of the node. If that load fails, handleErrorTaskResult retries over the
 * network. Either result reaches handleTaskResult and then setData. setData fills two
 * VideoFilesManager instances, makes the package one current in videoFilesManager, and starts
 * download or playback. The now-playing panel, captions, comments popup, favorites and download
 * overlay then all read the current index from that shared manager, which stays null until setData
 * runs.
 */
package com.calvalia.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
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
import java.util.Collection;
import java.util.List;

/**
 * The activity passes itself as the listener argument to both VideoFilesManager instances and to
 * every NodeAdapter it builds, so list taps arrive in appOnClick.
 */
public class AudioPlayerNowPlayingActivity extends VideoWithTabsActivity implements AppOnClickListener, VideoFilesManagerListener {

    /**
     * Used as the log tag when the comment and favorite click handlers pass a caught exception to
     * UiUtils.exception.
     */
    public static final String TAG = AudioPlayerNowPlayingActivity.class.getSimpleName();

    protected Node node;
    /**
     * The manager that playback and every per-track lookup go through. It is null until setData
     * assigns videoFilesManagerVideos, and appOnClick assigns that same manager again on a package
     * tap.
     */
    protected VideoFilesManager videoFilesManager;
    protected VideoFilesManager videoFilesManagerVideos;
    protected VideoFilesManager videoFilesManageRecommended;
    /**
     * Holds the root node's recommended nodes for the recommended tab and appOnClick. setData
     * replaces a null value with an empty list, so after setData this is never null.
     */
    protected List<Node> recommendedVideoList;
    protected View previousVideoBtn;
    protected View nextVideoBtn;
    /**
     * Holds the caption now on screen. checkCaption compares it by reference, so the panel is
     * rebuilt only when a different Caption object becomes active.
     */
    protected Caption currentCaption;
    protected FrameLayout packageDescriptionLayout;
    protected TextView packageDescription;
    protected TextView count;
    protected View countLayout;
    protected ImageView caption;
    /**
     * Flipped on each tap of captionBtn by setCaptionMode. It starts false, so the first tap shows
     * the caption panel.
     */
    protected boolean isCaptionMode;
    protected ImageView addToPlaylistBtn;
    protected ImageView lockRotationBtn;

    /**
     * Read from the intent in setViews, defaulting to true. It picks "sd" or "hd" as the asset
     * format in load tasks and decides which quality button is highlighted.
     */
    protected boolean isSd;
    /**
     * When true, setData downloads every file of the manager instead of downloading or playing
     * only the current track.
     */
    protected boolean isDownloadAll;
    /**
     * Becomes true in setData once the now-playing panel and controls are built. It never goes
     * back to false.
     */
    protected boolean isVideoReceived;

    protected NodeAdapter adapter;

    /**
     * Assigned from the intent only inside getTabsNames and false until then. It hides the
     * prev/next buttons, triggers task cancellation in onCreate, and makes setData build a
     * one-element list from the root node.
     */
    protected boolean isSingleVideo;

    private PopupWindow popupComments;
    /**
     * Backing list shared by every CommentsAdapter this activity creates. It is created on the
     * first openComments call and kept afterwards. Task results clear and refill it in place, so
     * the adapter only needs notifyDataSetChanged.
     */
    private ArrayList<Comment> comments;
    private Button commentBtn;
    private EditText commentET;
    private ListView commentsList;
    private CommentsAdapter commentsAdapter;
    /**
     * True from showAtLocation until 100 ms after the popup is dismissed. While it is false,
     * GetCommentsTask results are ignored.
     */
    private boolean isPopupShowing;

    /**
     * Set by checkSDHD from the node's video asset. fillNowPlayingTab shows the SD and HD buttons
     * only when the matching flag is true.
     */
    private boolean isSDNotEmpty;
    private boolean isHDNotEmpty;
    private Button sdBtn;
    private Button hdBtn;
    protected Button captionBtn;
    private boolean isInitialized = true;

    /**
     * Divisor that setMusicTime uses to split a play time in seconds into minutes and seconds.
     */
    protected static final int SEC_IN_MIN = 60;

    protected boolean isVideoReceived() {
        return isVideoReceived;
    }

    boolean isAudio() {
        return true;
    }

    /**
     * Looks up the prev/next views and hides both for a single track. handleVideoControlHidden and
     * setNextPrevActions use these fields without a fresh lookup, so this must run first.
     */
    public void setPrevNextBtns() {
        previousVideoBtn = findViewById(R.id.previousVideoBtn);
        nextVideoBtn = findViewById(R.id.nextVideoBtn);
        previousVideoBtn.setVisibility(isSingleVideo ? View.GONE : View.VISIBLE);
        nextVideoBtn.setVisibility(isSingleVideo ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the comment count returned by the comments screen to the current track's node, the
     * count label and storage. A missing extra counts as 0. With no current track (index -1) the
     * result is dropped, and other request codes or non-OK results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COMMENTS:
                    int commentCount = data.getIntExtra("com.calvalia.android.intent.action.COMMENT_CNT", 0);

                    Node node = null;
                    int index = videoFilesManager.getAssetCurrentIndex();
                    if (index != -1) {
                        node = videoFilesManager.getNodeVideoList().get(index);
                        node.setCommentCnt(commentCount);

                        count.setText("" + commentCount);
                        // The save result comes back through handleTaskResult, which has no branch
                        // for SaveCountCommentsTask, so nothing else changes on screen.
                        SaveCountCommentsTask task = new SaveCountCommentsTask(this, node);
                        getTaskManager().executeTask(task, this, null);
                    }
                    break;
            }
        }
    }

    String getImageUrl() {
        return videoFilesManager.getImageUrl();
    }

    /**
     * Returns the node at the manager's current index, or null when the index is -1, meaning no
     * track is selected.
     */
    protected Node getCurrentNode() {
        Node node = null;
        int index = videoFilesManager.getAssetCurrentIndex();
        if (index != -1) {
            node = videoFilesManager.getNodeVideoList().get(index);
        }
        return node;
    }

    /**
     * The argument is passed through as milliseconds despite its name. The static overload divides
     * by 1000, and its return value is stored back so the next call can compare against it.
     */
    protected void checkCaption(int secDuration) {
        currentCaption = checkCaption(secDuration, videoFilesManager, packageDescriptionLayout, currentCaption, this);
    }

    /**
     * Picks the first caption of the current asset whose window, start inclusive and stop
     * exclusive in whole seconds, contains the position. For example, 65400 ms becomes 65 s, which
     * matches a caption running from 60 to 70 but not one from 50 to 65. The panel views change
     * only when the chosen caption differs by reference from currentCaptionPar, and the caller
     * must keep the returned caption for its next call.
     */
    public static Caption checkCaption(int milliDuration, VideoFilesManager videoFilesManager, FrameLayout packageDescriptionLayout, Caption currentCaptionPar, BaseActivity activity) {
        Caption captionTmp = null;
        // Integer division truncates, so 999 ms counts as second 0 and 1000 ms as second 1.
        int secDuration = milliDuration / 1000;

        final Asset track = videoFilesManager.getCurrentAsset();
        if (track != null) {
            final ArrayList<Caption> captions = track.getCaptions();
            if (captions != null) {
                for (final Caption caption : captions) {
                    if (caption.getStart() <= secDuration && caption.getStop() > secDuration) {
                        captionTmp = caption;
                        break;
                    }
                }
            }
        }

        // Repeated calls that land on the same Caption object do no view work, which keeps
        // frequent position updates cheap.
        if (captionTmp != currentCaptionPar) {
            currentCaptionPar = captionTmp;
            // With no matching caption, all three layout variants are hidden and the click
            // listener is removed, so taps on the empty area do nothing.
            if (currentCaptionPar == null) {
                packageDescriptionLayout.findViewById(R.id.packageDescription).setVisibility(View.INVISIBLE);
                packageDescriptionLayout.findViewById(R.id.oneImageCaption).setVisibility(View.INVISIBLE);
                packageDescriptionLayout.findViewById(R.id.twoImagesCaption).setVisibility(View.INVISIBLE);
                packageDescriptionLayout.setOnClickListener(null);
            } else {
                final Caption caption = currentCaptionPar;
                boolean isLink = false;
                // Any non-empty URL makes the whole caption area clickable. A tap opens the URL in
                // WebViewActivity.
                if (!TextUtils.isEmpty(currentCaptionPar.getUrl())) {
                    isLink = true;
                }
                if (isLink) {
                    packageDescriptionLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showWebViewFragment(caption.getUrl(), activity);
                        }
                    });
                } else {
                    packageDescriptionLayout.setOnClickListener(null);
                }

                // Exactly one of three layouts is shown, chosen by the caption's asset count: 0
                // gives text only, 1 gives one image, and 2 or more gives two images. Assets after
                // the second are never displayed.
                packageDescriptionLayout.findViewById(R.id.packageDescription).setVisibility(caption.getAssets().size() == 0 ? View.VISIBLE : View.INVISIBLE);
                packageDescriptionLayout.findViewById(R.id.oneImageCaption).setVisibility((caption.getAssets().size() == 1) ? View.VISIBLE : View.INVISIBLE);
                packageDescriptionLayout.findViewById(R.id.twoImagesCaption).setVisibility((caption.getAssets().size() >= 2) ? View.VISIBLE : View.INVISIBLE);

                if (caption.getAssets().size() == 0) {
                    if (isLink) {
                        // The underline spans the whole text and marks it as a link. It is applied
                        // only in the text-only layout.
                        SpannableString content = new SpannableString(currentCaptionPar.getText());
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        ((TextView) packageDescriptionLayout.findViewById(R.id.packageDescription)).setText(content);
                    } else {
                        ((TextView) packageDescriptionLayout.findViewById(R.id.packageDescription)).setText(currentCaptionPar.getText());
                    }
                } else if (caption.getAssets().size() == 1) {
                    // Each displayed caption asset must have at least one file, because the image
                    // URL is taken from its first file.
                    ImageView imageView = (ImageView) packageDescriptionLayout.findViewById(R.id.oneImageCaptionImage);
                    loadImage(App.getInstance(), caption.getAssets().get(0).getFiles().get(0).getUrl(), imageView, false);
                    TextView textView = (TextView) packageDescriptionLayout.findViewById(R.id.oneImageCaptionText);
                    // An empty title hides its text view but the text is still set, so the view
                    // holds the empty title if it is shown again later.
                    if (TextUtils.isEmpty(caption.getAssets().get(0).getTitle())) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    textView.setText(caption.getAssets().get(0).getTitle());
                } else if (caption.getAssets().size() >= 2) {
                    ImageView imageView = (ImageView) packageDescriptionLayout.findViewById(R.id.twoImagesFirstImage);
                    loadImage(App.getInstance(), caption.getAssets().get(0).getFiles().get(0).getUrl(), imageView, false);
                    TextView textView = (TextView) packageDescriptionLayout.findViewById(R.id.twoImagesFirstText);
                    if (TextUtils.isEmpty(caption.getAssets().get(0).getTitle())) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    textView.setText(caption.getAssets().get(0).getTitle());

                    imageView = (ImageView) packageDescriptionLayout.findViewById(R.id.twoImagesSecondImage);
                    loadImage(App.getInstance(), caption.getAssets().get(1).getFiles().get(0).getUrl(), imageView, false);
                    textView = (TextView) packageDescriptionLayout.findViewById(R.id.twoImagesSecondText);
                    if (TextUtils.isEmpty(caption.getAssets().get(1).getTitle())) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    textView.setText(caption.getAssets().get(1).getTitle());
                }
            }
        }
        return currentCaptionPar;
    }

    /**
     * The URL goes into the intent under the String class name as key, which is the key
     * WebViewActivity is given here.
     */
    private static void showWebViewFragment(String url, BaseActivity activity) {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(String.class.getName(), url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels a still-running task held in VideoFilesManager's static slot, but only for a
        // single track. isSingleVideo is true here only if getTabsNames has already run.
        if (VideoFilesManager.currentTask != null && isSingleVideo) {
            VideoFilesManager.currentTask.cancel(AudioPlayerNowPlayingActivity.this, 0, null);
        }
        // Styles the quality buttons, then continues into init and refresh, which start the node
        // load.
        setSDOrHDMode();
    }

    private void init() {
        if (isSingleVideo) {
            // A single track hides the download progress ring on the video area before anything
            // loads.
            findViewById(R.id.onVideoProgressBar).setVisibility(View.INVISIBLE);
        }
        refresh();
    }

    protected void refresh() {
        // Only an instance of exactly this class starts the load here. A subclass instance skips
        // it.
        if (getClass().equals(AudioPlayerNowPlayingActivity.class)) {
            GetNodeFromDBTask task = new GetNodeFromDBTask(this, getId(), false, true, true);
            // The format chosen by isSd is used as the first asset type, and image and audio URLs
            // are copied onto the child nodes.
            task.setAssetType1(isSd ? "sd" : "hd");
            task.setSetImageUrlToChildren(true);
            task.setSetAudioUrl(true);
            getTaskManager().executeTask(task, this, null);
        }
    }

    @Override
    protected void setViews() {
        // Reads the quality flags from the intent and binds views. Both managers are created here
        // with no data and get their lists only in setData.
        super.setViews();

        isSd = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_SD", true);
        isDownloadAll = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_DOWNLOAD_ALL", false);

        addToPlaylistBtn = (ImageView) findViewById(R.id.listArrow);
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

        // Applies the layout for the current orientation right away instead of waiting for a
        // configuration change.
        handleLandscapeOrientation(getResources().getConfiguration());
    }

    protected void handleVideoControlHidden(boolean isVideoControlHidden) {
        // Prev/next buttons follow the visibility of the player controls, except for a single
        // track, where they stay gone.
        if (!isSingleVideo) {
            previousVideoBtn.setVisibility(isVideoControlHidden ? View.GONE : View.VISIBLE);
            nextVideoBtn.setVisibility(isVideoControlHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Re-applies the orientation layout, then shows either the now-playing panel or the shared
     * list, depending on which tab is selected.
     */
    protected void handleSurfaceLayoutSizeIsChanged() {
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
        // Landscape hides the action bar and goes fullscreen. Any other orientation shows the
        // action bar again. In each case one flag is added and the opposite flag cleared, so the
        // two never stay set together.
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
    public void handleErrorTaskResult(TaskResult taskResult) {
        // Only a failed database load triggers a fallback: an audio node request over the network
        // with the same image, audio-URL and format options. A failing GetNodeTask gets only the
        // base handling, so there is no retry loop.
        super.handleErrorTaskResult(taskResult);

        Class clazz = null;
        TaskResultInfo taskResultInfo = taskResult.getInfo();
        if (taskResultInfo != null) {
            clazz = taskResultInfo.getTaskClass();
        }

        // clazz is null when the result has no info. equals then returns false and only the base
        // handling runs.
        if (GetNodeFromDBTask.class.equals(clazz)) {
            GetNodeTask task = new GetNodeTask(this, getId(), Constants.Types.AUDIO, false, true, true, true);
            task.setSetImageUrlToChildren(true);
            task.setSetAudioUrl(true);
            task.setAssetType1(isSd ? "sd" : "hd");
            getTaskManager().executeTask(task, this, null);
        }
    }

    @Override
    public void handleTaskResult(TaskResult taskResult) {
        Object result = taskResult.getResult();

        Class clazz = null;
        TaskResultInfo taskResultInfo = taskResult.getInfo();
        if (taskResultInfo != null) {
            clazz = taskResultInfo.getTaskClass();
        }

        // Both node-loading tasks end the same way: the root node is stored and setData rebuilds
        // the whole screen from it.
        if (GetNodeTask.class.equals(clazz)) {
            node = (Node) result;
            setData();
        } else if (GetNodeFromDBTask.class.equals(clazz)) {
            node = (Node) result;
            setData();
        } else if (GetCommentsTask.class.equals(clazz)) {
            // Comment lists that arrive after the popup has closed and its state has been cleared
            // are dropped.
            if (popupComments != null && popupComments.getContentView() != null && isPopupShowing) {
                comments.clear();
                comments.addAll((Collection<? extends Comment>) result);
                commentsAdapter.notifyDataSetChanged();
            }
        } else if (AddCommentTask.class.equals(clazz)) {
            // An add-comment result carries the full updated list. It replaces the shown comments
            // and clears the input field.
            comments.clear();
            comments.addAll((Collection<? extends Comment>) result);
            commentET.setText("");
            commentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes a zero-padded "mm:ss" play time onto each node. Node list and asset file list are
     * indexed in parallel, so the file list needs at least as many entries as the node list. For
     * example, 125 s gives 2 min, 5 s and "02:05", while 6000 s gives "100:00" because minutes
     * above 9 are not padded.
     */
    protected void setMusicTime(VideoFilesManager videoFilesManager) {
        for (int i = 0; i < videoFilesManager.getNodeVideoList().size(); i++) {
            Node node = videoFilesManager.getNodeVideoList().get(i);
            int sec = (int) videoFilesManager.getAssetFiles().get(i).getPlayTime();

            // A play time of 0 gives an empty label rather than "00:00".
            if (sec == 0) {
                node.setMusicTime("");
            } else {
                int min = sec / SEC_IN_MIN;
                sec -= min * SEC_IN_MIN;
                node.setMusicTime((min > 9 ? "" : "0") + min + ":"
                        + (sec > 9 ? "" : "0") + sec);
            }
        }
    }

    /**
     * Builds the whole screen from the loaded root node. The order matters: the managers get their
     * lists, videoFilesManager is pointed at the package manager, and only then do the SD/HD
     * check, the panel fill, the controls, download or playback, and the click handlers run,
     * because each of these reads videoFilesManager.
     */
    protected void setData() {
        nodeReceived(node);
        getAppTabs().fillTabs();

        List<Node> videoList = null;
        // A single track becomes a one-element list made from the root node. Its list image and
        // its audio and video URLs are filled in here, as the loader does for the children of a
        // package.
        if (isSingleVideo) {
            videoList = new ArrayList<Node>();
            videoList.add(node);

            node.setListImageUrl(node.getImageUrl());

            GetNodeTask.setAudioUrlToChildren(videoList);

            // With SD the lookup uses "sd" and no fallback. Otherwise it tries "hd" first and
            // falls back to "sd".
            if (isSd) {
                GetNodeTask.setVideoUrlToChildren(videoList, isSd ? "sd" : "hd", null);
            } else {
                GetNodeTask.setVideoUrlToChildren(videoList, "hd", "sd");
            }
        } else {
            videoList = node.getChildren();
        }

        recommendedVideoList = node.getRecommended();
        // An empty list replaces null so that the recommended adapter and appOnClick always
        // receive a list.
        if (recommendedVideoList == null) {
            recommendedVideoList = new ArrayList<>();
        }

        videoFilesManagerVideos.setData(videoList);
        // The recommended manager gets an empty list. The recommended tab builds its adapter from
        // recommendedVideoList directly.
        videoFilesManageRecommended.setData(new ArrayList<Node>());

        setMusicTime(videoFilesManagerVideos);
        setMusicTime(videoFilesManageRecommended);

        // The package manager becomes the shared manager here. Everything below that reads
        // videoFilesManager depends on this assignment.
        videoFilesManager = videoFilesManagerVideos;
        videoFilesManagerVideos.setCurrentManager(true);
        videoFilesManageRecommended.setCurrentManager(false);

        checkSDHD();
        fillNowPlayingTab();

        setVideoControl(R.layout.video_control);
        // lockRotationBtn is looked up only after setVideoControl has run.
        // setNowPlayingTabForTrack and setCommentsActions use it after this point.
        lockRotationBtn = (ImageView) findViewById(R.id.lockRotationBtn);
        setNowPlayingTabForTrack();

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares the track currently selected in the manager. Nothing happens when no
                // track is selected.
                int index = videoFilesManager.getAssetCurrentIndex();
                if (index != -1) {
                    getSharingManager().showShareDialog(videoFilesManager.getNodeVideoList().get(index));
                }
            }
        });

        int orientation = getResources().getConfiguration().orientation;
        isVideoReceived = true;
        // The package info tab is shown only when the screen is in portrait at the moment setData
        // runs.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);
        }

        Drawable drawableEnable = getResources().getDrawable(R.drawable.video_package_btn_hd_sd_bg_enable);
        if (isSd) {
            sdBtn.setBackgroundDrawable(drawableEnable);
            hdBtn.setBackgroundDrawable(null);
        } else {
            sdBtn.setBackgroundDrawable(null);
            hdBtn.setBackgroundDrawable(drawableEnable);
        }

        // Download-all mode fetches every file. Otherwise only the current track is downloaded or
        // played, and with no current track nothing starts.
        if (isDownloadAll) {
            videoFilesManager.downloadAllFiles();
        } else {
            int index = videoFilesManager.getAssetCurrentIndex();
            if (index != -1) {
                videoFilesManager.downloadOrPlayFile(index);
            }
        }

        // The comment click handlers are installed last because they need lockRotationBtn from the
        // control layout set above.
        checkCaptionsAllowed();
        setFavorite(videoFilesManager);
        setCommentsActions();
    }

    /**
     * Runs once per setData. setCaptionMode can later change the same layout's visibility
     * regardless of this check.
     */
    private void checkCaptionsAllowed() {
        Asset track = videoFilesManager.getCurrentAsset();
        // With no current asset the caption area is hidden. Otherwise it is visible only when the
        // flag is exactly 1.
        if (track != null && track.getCaptionIsAllowed() == 1) {
            packageDescriptionLayout.setVisibility(View.VISIBLE);
        } else {
            packageDescriptionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the flag to "sd" or "hd" with no fallback format.
     */
    public static AssetFile getVideoAssetFile(Asset asset, boolean isSd) {
        return getVideoAssetFile(asset, isSd ? "sd" : "hd", null);
    }

    /**
     * Returns the first file of a video asset whose format equals type1, otherwise the first one
     * equal to type2, otherwise null. For example, with type1 "hd" and type2 "sd", files [sd, hd]
     * give the hd file and files [sd] give the sd file. Assets that are not video always give
     * null.
     */
    public static AssetFile getVideoAssetFile(Asset asset, String type1, String type2) {
        AssetFile ret = null;
        // asset type 1 is video
        if (asset.getType() == Constants.AssetTypes.VIDEO) {
            final List<AssetFile> files = asset.getFiles();
            if (type1 != null) {
                for (final AssetFile file : files) {
                    if (file.getFormat().equals(type1)) {
                        ret = file;
                        break;
                    }
                }
            }
            if (ret == null && type2 != null) {
                for (final AssetFile file : files) {
                    if (file.getFormat().equals(type2)) {
                        ret = file;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the first file of an audio asset, or null for an empty file list or for any asset
     * that is not audio.
     */
    public static AssetFile getAudioAssetFile(Asset asset) {
        AssetFile ret = null;
        // asset type 3 is audio
        if (asset.getType() == Constants.AssetTypes.AUDIO) {
            final List<AssetFile> files = asset.getFiles();
            if (files.iterator().hasNext()) {
                ret = files.iterator().next();
            }
        }
        return ret;
    }

    private void checkSDHD() {
        // Both flags are reset on every call, so a node without a video asset leaves both quality
        // buttons hidden.
        isSDNotEmpty = false;
        isHDNotEmpty = false;
        final Asset asset = node.getVideoAsset();
        if (asset != null) {
            AssetFile file = getVideoAssetFile(asset, true);
            if (file != null) {
                isSDNotEmpty = true;
            }

            file = getVideoAssetFile(asset, false);
            if (file != null) {
                isHDNotEmpty = true;
            }
        }
    }

    /**
     * Shows only the quality buttons that have files, fills the title and the quality label, and
     * switches the view from the list to the now-playing panel.
     */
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
        packageTitle.setText(node.getName());

        TextView videoSdOrHd = (TextView) findViewById(R.id.videoSdOrHd);
        videoSdOrHd.setText(isSd ? getString(R.string.sd) : getString(R.string.hd));

        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.nowPlayingTab).setVisibility(View.VISIBLE);
    }

    private void setMainImage() {
        // The manager's image URL wins. The root node's image is used only when the manager has
        // none.
        String url = videoFilesManager.getImageUrl();

        ImageView imageView = (ImageView) findViewById(R.id.videoImage);
        imageView.setVisibility(View.VISIBLE);
        if (url != null) {
            loadImage(this, url, imageView);
        } else {
            loadImage(this, node.getImageUrl(), imageView);
        }
    }

    /**
     * Refreshes everything in the now-playing panel that depends on the current track. It runs
     * after setData, after prev/next and after a package tap.
     */
    protected void setNowPlayingTabForTrack() {
        setCount();
        setFavorite(videoFilesManager);

        Node node = null;
        int index = videoFilesManager.getAssetCurrentIndex();
        if (index != -1) {
            node = videoFilesManager.getNodeVideoList().get(index);
        }
        // checkInterviewPackage receives null when no track is selected.
        checkInterviewPackage(node);

        Asset track = videoFilesManager.getCurrentAsset();
        if (track != null) {
            // The track's video image is loaded into the ImageView held in the caption field,
            // which also opens the comments when tapped.
            loadImage(this, track.getVideoImage(), caption);
        }

        if (node != null) {
            TextView packageText = (TextView) findViewById(R.id.packageText);
            packageText.setText(node.getShortDescription());

            Utils.fillRating(this, node.getRating());

            if (lockRotationBtn != null) {
                // lockRotationBtn acts as a comments opener here, so it is hidden together with
                // the count when the node does not allow comments.
                if (!node.isCommentsAllowed()) {
                    countLayout.setVisibility(View.GONE);
                    lockRotationBtn.setVisibility(View.INVISIBLE);
                } else {
                    countLayout.setVisibility(View.VISIBLE);
                    lockRotationBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            countLayout.setVisibility(View.GONE);
            lockRotationBtn.setVisibility(View.INVISIBLE);
        }

        setNowPlaingTitle();
        setMainImage();

        if (node != null) {
            // These counters are left unchanged when no track is selected.
            ratedUsers.setText("" + node.getRatingCount());
            likesNumber.setText("" + node.getFavouriteCount());
            viewed.setText("" + node.getViewesCount());
        }
    }

    private void setCount() {
        // An index of -1 blanks the label. The comment button handler later has to parse this text
        // as a number.
        int index = videoFilesManager.getAssetCurrentIndex();
        if (index == -1) {
            count.setText("");
        } else {
            Node currentNode = videoFilesManager.getNodeVideoList().get(index);
            count.setText("" + currentNode.getCommentCnt());
        }
    }

    /**
     * Opens comments for the current track, or does nothing when none is selected.
     */
    private void openComments() {
        int index = videoFilesManager.getAssetCurrentIndex();
        if (index != -1) {
            Node currentNode = videoFilesManager.getNodeVideoList().get(index);
            openComments(currentNode);
        }
    }

    @Override
    public void openComments(final Node node) {
        final LayoutInflater inflater = LayoutInflater.from(this);

        final View compactView = inflater.inflate(R.layout.activity_comments,
                null);

        final View nowPlaingTabView = findViewById(R.id.nowPlayingTab);

        // The popup takes the panel's current height and the full width, and it is focusable so
        // the text field can take input.
        popupComments = new PopupWindow(compactView, ViewGroup.LayoutParams.MATCH_PARENT, nowPlaingTabView.getHeight(), true);
        popupComments.setAnimationStyle(R.style.CommentsAnimation);
        // A background drawable is set together with outside touch so that a touch outside the
        // popup dismisses it.
        popupComments.setBackgroundDrawable(new BitmapDrawable());
        popupComments.setOutsideTouchable(true);
        popupComments.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // State is cleared 100 ms after dismissal. Until then handleTaskResult still
                // treats the popup as showing. A popup reopened meanwhile keeps its state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupComments != null && !popupComments.isShowing()) {
                            isPopupShowing = false;
                            popupComments = null;
                        }
                    }
                }, 100);
            }
        });

        if (comments == null) {
            comments = new ArrayList<>();
        }
        commentsAdapter = new CommentsAdapter(this, comments);
        commentsList = (ListView) compactView.findViewById(R.id.list);
        commentsList.setAdapter(commentsAdapter);

        commentBtn = (Button) compactView.findViewById(R.id.commentBtn);
        commentET = (EditText) compactView.findViewById(R.id.commentET);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String comment = commentET.getText().toString();
                // Empty input shows the invalid-data dialog and sends nothing.
                if (TextUtils.isEmpty(comment)) {
                    UserBl.showInvalidDataDialog(AudioPlayerNowPlayingActivity.this);
                } else {
                    final AddCommentTask task = new AddCommentTask(AudioPlayerNowPlayingActivity.this, node.getId(), comment);
                    getTaskManager().executeTask(task, AudioPlayerNowPlayingActivity.this, null);

                    try {
                        // Raises the count label before the server answers, for example from "7"
                        // to "8". If the label is not a number, parsing throws, the exception is
                        // logged, and the node increment and the save are skipped.
                        count.setText("" + (Integer.valueOf(count.getText().toString()) + 1));

                        node.incCommentsCount();

                        SaveCountCommentsTask saveTask = new SaveCountCommentsTask(AudioPlayerNowPlayingActivity.this, node);
                        getTaskManager().executeTask(saveTask, AudioPlayerNowPlayingActivity.this, null);
                    } catch (Exception e) {
                        UiUtils.exception(TAG, e);
                    }
                }
            }
        });

        // The fetched list is applied only if the popup is still showing when the result arrives.
        GetCommentsTask task = new GetCommentsTask(AudioPlayerNowPlayingActivity.this, node.getId());
        getTaskManager().executeTask(task, this, null);

        int[] location = new int[2];
        nowPlaingTabView.getLocationOnScreen(location);

        // The popup's top edge is placed at the panel's on-screen y coordinate, so it exactly
        // covers the panel.
        popupComments.showAtLocation(nowPlaingTabView, Gravity.TOP, 0, location[1]);
        // Set only after showAtLocation, so results that handleTaskResult receives from this point
        // on are applied.
        isPopupShowing = true;
    }

    /**
     * The count label, the track image and lockRotationBtn all open comments for the current
     * track. lockRotationBtn must already be bound, which is why setData calls this after
     * setVideoControl.
     */
    protected void setCommentsActions() {
        count.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openComments();
            }
        });

        caption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openComments();
            }
        });

        lockRotationBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openComments();
            }
        });
    }

    /**
     * Each button moves the shared manager one track back or forward, then refreshes the panel for
     * the new track.
     */
    public void setNextPrevActions() {
        previousVideoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                videoFilesManager.setPrevAssetFile();
                setNowPlayingTabForTrack();
            }
        });

        nextVideoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                videoFilesManager.setNextAssetFile();
                setNowPlayingTabForTrack();
            }
        });
    }

    @Override
    protected void setActions() {
        super.setActions();

        // captionBtn only toggles the caption panel's visibility. The captions themselves are
        // chosen by checkCaption.
        captionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setCaptionMode();
            }
        });

        setNextPrevActions();
        // Opens the share dialog for the current track, the same action as shareBtn.
        addToPlaylistBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int index = videoFilesManager.getAssetCurrentIndex();
                if (index != -1) {
                    getSharingManager().showShareDialog(videoFilesManager.getNodeVideoList().get(index));
                }
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int index = videoFilesManager.getAssetCurrentIndex();
                if (index != -1) {
                    Node node = videoFilesManager.getNodeVideoList().get(index);
                    // The favorite flag is toggled locally before the task is sent. The likes
                    // counter then follows the new state: becoming a favorite adds one and leaving
                    // it subtracts one.
                    node.setFavorite(!node.isFavorite());

                    FavoriteUnfavoriteTask task = new FavoriteUnfavoriteTask(AudioPlayerNowPlayingActivity.this, node);
                    getTaskManager().executeTask(task, AudioPlayerNowPlayingActivity.this, null);

                    try {
                        if (node.isFavorite()) {
                            node.incLikesCount();
                        } else {
                            node.decLikesCount();
                        }

                        likesNumber.setText("" + node.getFavouriteCount());

                        // The changed likes count is stored through the same save task that stores
                        // comment counts.
                        SaveCountCommentsTask saveTask = new SaveCountCommentsTask(AudioPlayerNowPlayingActivity.this, node);
                        getTaskManager().executeTask(saveTask, AudioPlayerNowPlayingActivity.this, null);
                    } catch (Exception e) {
                        UiUtils.exception(TAG, e);
                    }
                }
            }
        });

        hdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reopens the node in the chosen quality through openVideo and closes this screen,
                // so switching quality always means a fresh activity.
                openVideo(node, false, true);
                finish();
            }
        });

        sdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openVideo(node, true, true);
                finish();
            }
        });
    }

    /**
     * Expects sdBtn, hdBtn and isSd to be set already, as setViews does. It highlights the active
     * quality and then starts the load through init.
     */
    private void setSDOrHDMode() {
        Drawable drawableEnable = getResources().getDrawable(R.drawable.video_package_btn_hd_sd_bg_enable);
        if (isSd) {
            sdBtn.setBackgroundDrawable(drawableEnable);
            hdBtn.setBackgroundDrawable(null);
        } else {
            sdBtn.setBackgroundDrawable(null);
            hdBtn.setBackgroundDrawable(drawableEnable);
        }

        init();
    }

    private void setCaptionMode() {
        // Red background means the caption panel is visible. The light black background means it
        // is hidden.
        isCaptionMode = !isCaptionMode;
        if (isCaptionMode) {
            packageDescriptionLayout.setVisibility(View.VISIBLE);
            captionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_package_btn_red_bg));
        } else {
            packageDescriptionLayout.setVisibility(View.INVISIBLE);
            captionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_package_btn_light_black_bg));
        }
    }

    public void onPlayerStopped() {
    }

    /**
     * Rebuilds the title, including the duration reported by getDuration, each time playback
     * starts.
     */
    public void onPlayerStarted() {
        setNowPlaingTitle();
    }

    /**
     * Builds a title such as "Intro - " plus the formatted duration, with the duration part in
     * grey. When getDuration returns 0, only the track name is shown, and a missing name becomes
     * an empty string.
     */
    private void setNowPlaingTitle() {
        TextView videoTitleTV = (TextView) findViewById(R.id.videoTitle);

        String durationText = "";
        int duration = getDuration();
        if (duration != 0) {
            durationText = " - " + getFormattedTime(getDuration());
        }

        String trackName = videoFilesManager.getCurrentName();
        if (trackName == null) {
            trackName = "";
        }

        setCount();

        SpannableString title = new SpannableString(trackName + durationText);
        // The grey span starts right after the track name, for example at 5 for "Intro", and runs
        // to the end. When durationText is empty the span has zero length.
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_color)), trackName.length(), trackName.length() + durationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        videoTitleTV.setText(title);
    }

    public void onPlayerPreparePlayStarted() {
    }

    public String getVideoUrl() {
        return videoFilesManager.getVideoUrl();
    }

    public String getVideoName() {
        return videoFilesManager.getVideoName();
    }

    /**
     * Returns the current track's node, or null when no track is selected.
     */
    public Node getVideoNode() {
        int index = videoFilesManager.getAssetCurrentIndex();
        return index == -1 ? null : videoFilesManager.getNodeVideoList().get(index);
    }

    public List<String> getTabsNames() {
        // isSingleVideo is read from the intent here, so its value depends on this running first.
        isSingleVideo = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", false);
        List<String> ret = null;
        // Returns null while the node has not loaded yet. Otherwise the list has the package tab
        // (left out for a single track), the now-playing tab, and the recommended tab when
        // VideoPackageInfoActivity allows it.
        if (node != null) {
            ret = new ArrayList<String>();
            if (!isSingleVideo) {
                ret.add(getString(R.string.package_));
            }
            ret.add(getString(R.string.now_playing));
            if (VideoPackageInfoActivity.isAddRecommendedTab(this, node)) {
                ret.add(getString(R.string.recommended));
            }
        }
        return ret;
    }

    public String getStartCurrentTabName() {
        return getString(R.string.now_playing);
    }

    public int getPageLayoutId() {
        return R.layout.video_player_now_playing;
    }

    public void onTabChanged(String tabId) {
        // Each tab fills its own content. The package and recommended tabs share the list view,
        // while the now-playing tab uses its own panel.
        if (getString(R.string.package_).equals(tabId)) {
            fillPackageTab();
        } else if (getString(R.string.now_playing).equals(tabId)) {
            fillNowPlayingTab();
        } else if (getString(R.string.recommended).equals(tabId)) {
            fillRecommendedTab();
        }
    }

    public int getSelectedViewIndex() {
        // The package tab reports the package manager's index and the recommended tab the
        // recommended manager's index. Any other tab gives -1.
        return getString(R.string.package_).equals(getAppTabs().getCurrentTab()) ? videoFilesManagerVideos.getAssetCurrentIndex() : (getString(R.string.recommended).equals(getAppTabs().getCurrentTab()) ? videoFilesManageRecommended.getAssetCurrentIndex() : -1);
    }

    public void setSelectedViewIndex(int index, View view) {
    }

    public void appOnClick(int position, View view) {
        // A tap in the package tab makes the package manager current, downloads or plays that
        // position, and refreshes the panel. A tap in the recommended tab stops playback and opens
        // the tapped node in a new activity.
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
        // Builds a new adapter over recommendedVideoList each time the tab is opened.
        adapter = new NodeAdapter(this, recommendedVideoList, R.layout.list_item_with_subtitle, false, this);
        getListView().setAdapter(adapter);

        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.nowPlayingTab).setVisibility(View.GONE);
    }

    private void fillPackageTab() {
        adapter = new NodeAdapter(this, videoFilesManagerVideos.getNodeVideoList(), R.layout.list_item_with_subtitle, false, this);
        // Highlights the track the package manager considers current and enables download
        // indicators in the rows.
        adapter.setSelectedPosition(videoFilesManagerVideos.getAssetCurrentIndex());
        adapter.setDownloadNeeded(true);
        getListView().setAdapter(adapter);

        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.nowPlayingTab).setVisibility(View.GONE);
    }

    /**
     * Download events go to both managers so that each can update its own rows. The progress
     * overlay on the video area is updated afterwards.
     */
    protected void handleAssetDownloadProgress(long assetId, int progress, boolean isSd) {
        videoFilesManageRecommended.handlAssetDownloadProgress(assetId, progress, isSd);
        videoFilesManagerVideos.handlAssetDownloadProgress(assetId, progress, isSd);

        setDownloadProgressForVideo(assetId, Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE, progress, isSd);
    }

    protected void handleAssetDownloaded(long assetId, boolean isSd) {
        videoFilesManageRecommended.handleAssetDownloaded(assetId, isSd);
        videoFilesManagerVideos.handleAssetDownloaded(assetId, isSd);

        setDownloadProgressForVideo(assetId, Constants.Downloads.DownloadStates.DOWNLOAD_STATE, 0, isSd);
    }

    protected void handleAssetIsNotDownloaded(long assetId, boolean isSd) {
        videoFilesManageRecommended.handleAssetIsNotDownloaded(assetId, isSd);
        videoFilesManagerVideos.handleAssetIsNotDownloaded(assetId, isSd);

        setDownloadProgressForVideo(assetId, Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE, 0, isSd);
    }

    public NodeAdapter getAdapter() {
        return adapter;
    }

    // downloadState: 0 = not downloaded, 1 = downloading, 2 = downloaded
    private void setDownloadProgressForVideo(long assetId, int downloadState, int progress, boolean isSd) {
        // The overlay changes only when the event is for the current asset in the current quality.
        // With no current track the id stays -1 and the event is ignored. Any exception, such as a
        // missing view, is caught and ignored, leaving the overlay as it was.
        try {
            long id = -1;
            if (videoFilesManager.getAssetCurrentIndex() != -1) {
                Asset currentVideo = videoFilesManager.getCurrentAsset();
                id = currentVideo.getId();
                // Skips events for the other quality. For example, an SD event (isSd true) for an
                // HD current asset has isHD() equal to isSd and returns early. A single track
                // skips this filter.
                if (currentVideo.isHD() == isSd && !isSingleVideo) {
                    return;
                }
            }
            if (assetId == id) {
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.captionImage);
                ImageView iv = (ImageView) rl.findViewById(R.id.btnDownload);

                HoloCircularProgressBar pbPackage = (HoloCircularProgressBar) findViewById(R.id.onVideoProgressBar);

                if (downloadState == Constants.Downloads.DownloadStates.DOWNLOAD_STATE) {
                    iv.setVisibility(View.GONE);
                    pbPackage.setVisibility(View.GONE);
                } else if (downloadState == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE) {
                    iv.setVisibility(View.VISIBLE);
                    pbPackage.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.GONE);
                    pbPackage.setVisibility(View.VISIBLE);
                    // Progress from 0 to 100 is scaled to the 0 to 1 range of the progress bar, so
                    // 45 becomes 0.45.
                    pbPackage.setProgress((float) progress / 100);
                }
            }
        } catch (Exception e) {
        }
    }
}
