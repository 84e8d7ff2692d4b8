/*
 * Shows one video package with its Videos, Info and optional Recommended tabs, an SD/HD quality
 * switch, in-app purchase, a trailer preview and a button that opens the whole package in the
 * player. Loading always starts from the local database through getNodeFromDB; handleTaskResult
 * then asks the server once and reads the database again, with mIsLoadedFromServer ending the
 * cycle and mIsFillFromServer deciding whether a server result replaces mNode. The selected
 * quality in mIsSd is shared state: it picks which children are listed, which purchase flag and
 * price apply, which SKU is bought and which files count as downloaded. setSDOrHDMode and
 * refreshDownloadButton are re-run after each load, quality toggle or purchase so the Buy/Package
 * buttons match the node.
 */
package com.calvalia.android.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.Section;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.DownloadCallback;
import com.calvalia.android.services.TrailerDownloadCallback;
import com.calvalia.android.services.tasks.FavoriteUnfavoriteTask;
import com.calvalia.android.services.tasks.GetDownloadedVideosTask;
import com.calvalia.android.services.tasks.GetNodeFromDBTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.SavePurchasedStateTask;
import com.calvalia.android.services.tasks.TrailerDownloadTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.AppTabs;
import com.calvalia.android.ui.Utils;
import com.calvalia.android.util.DialogCreator;
import com.calvalia.android.util.UiUtils;
import com.calvalia.android.util.iab.IabHelper;
import com.calvalia.android.util.iab.IabResult;
import com.calvalia.android.util.iab.Purchase;
import com.telly.groundy.Groundy;
import com.wbcapp.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPackageInfoActivity extends VideoWithTabsActivity implements AppOnClickListener
{

    /**
     * Sharing is gated only for nodes of type 10: such a node must be purchased in the currently
     * selected quality, otherwise a toast is shown and false is returned; every other type may
     * always be shared.
     */
    @Override
    public boolean isShowSharingDialog(Node node)
    {
        if (node.getType() == 10)
        {
            if (!isPurchased(node, mIsSd))
            {
                showMessagePackageIsNotPurshased(this);
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }

    }

    public static final String TAG = VideoPackageInfoActivity.class.getSimpleName();
    /**
     * Current package node; null until the first task result arrives, and replaced on every
     * database or server result.
     */
    private Node mNode;
    /**
     * Rebuilt by fillVideosTab, so its positions match the rows of the Videos list that appOnClick
     * indexes into.
     */
    private List<Node> mVideoList;
    /**
     * Taken from the node's recommended list in setData and replaced with an empty list when that
     * is null.
     */
    private List<Node> mRecommendedVideoList;
    private Button mVideoPackagePackageBtn;
    private Button mVideoPackageBuyBtn;
    private Button mSdBtn;
    private Button mHdBtn;
    /**
     * Set by checkSDHD; fillInfoTab shows the SD and HD buttons only for qualities that at least
     * one child actually has.
     */
    private boolean mIsSDNotEmpty;
    private boolean mIsHDNotEmpty;
    /**
     * Selected quality, SD by default; changed only by the SD and HD buttons.
     */
    private boolean mIsSd = true;
    /**
     * Computed per quality in setData; the purchase listener compares the bought SKU with these
     * two to decide which flag to set.
     */
    private String mCurrentSkuSD;
    private String mCurrentSkuHD;
    /**
     * Starts true, so the first server result always replaces mNode and refills the screen;
     * cleared after that fill and set again when a database read is incomplete or fails.
     */
    private boolean mIsFillFromServer = true;
    private ImageView mAddToFavoritesBtn;
    private Button mVideoPackagePreviewBtn;
    private ImageView mLockRotationBtn;
    /**
     * Once true, database results no longer start a server request, which stops the database,
     * server, database cycle after one round.
     */
    private boolean mIsLoadedFromServer;
    private boolean mIsVideoReceived;

    /**
     * Re-checks the Package/Downloaded label each time the screen returns, since it is derived
     * from files on storage rather than stored.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshDownloadButton();
    }

    @Override
    boolean isAudio()
    {
        return false;
    }

    @Override
    String getImageUrl()
    {
        return null;
    }

    @Override
    protected boolean isVideoReceived()
    {
        return mIsVideoReceived;
    }

    @Override
    protected Node getCurrentNode()
    {
        return mNode;
    }

    /**
     * setTrailer(true) runs before refresh starts loading; billing setup is asynchronous and a
     * failed setup is only reported through UiUtils.exception.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTrailer(true);
        refresh();

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {
                    UiUtils.exception(TAG, "Billing setup failed");
                    return;
                }
            }
        });
    }

    /**
     * Every refresh starts from the local database; the server request is issued later from
     * handleTaskResult.
     */
    @Override
    protected void refresh()
    {
        getNodeFromDB();
    }

    /**
     * Two passes over the children, one per quality, each stopping at the first child that has a
     * file of that quality; children without a video asset are skipped. Example: children A with
     * only SD and B with only HD give both flags true. Both flags are reset first so a reloaded
     * node with fewer files clears them.
     */
    private void checkSDHD()
    {
        mIsSDNotEmpty = false;
        mIsHDNotEmpty = false;
        for (Node node : mNode.getChildren())
        {
            Asset asset = node.getVideoAsset();
            if (asset == null)
            {
                continue;
            }

            AssetFile assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, true);
            if (assetFile != null)
            {
                mIsSDNotEmpty = true;
                break;
            }
        }

        for (Node node : mNode.getChildren())
        {
            Asset asset = node.getVideoAsset();
            if (asset == null)
            {
                continue;
            }

            AssetFile assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, false);
            if (assetFile != null)
            {
                mIsHDNotEmpty = true;
                break;
            }
        }
    }

    /**
     * Shows the list panel with the recommended nodes and hides the info panel; row clicks reach
     * appOnClick through this activity as the listener.
     */
    private void fillRecommendedTab()
    {
        NodeAdapter adapter = new NodeAdapter(this, mRecommendedVideoList, R.layout.list_item_with_subtitle, false,
                this);
        getListView().setAdapter(adapter);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.infoTab).setVisibility(View.GONE);

    }

    /**
     * Rebuilt every time the tab is shown so it reflects the current mIsSd. Only children with a
     * file in the selected quality are listed, and each listed node is marked HD when HD is
     * selected so opening it uses that quality. Example: HD selected, three children, one with an
     * HD file gives a one-row list.
     */
    private void fillVideosTab()
    {
        mVideoList = new ArrayList<Node>();
        for (Node node : mNode.getChildren())
        {
            Asset asset = node.getVideoAsset();
            if (asset == null)
            {
                continue;
            }

            AssetFile assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, mIsSd);
            if (assetFile != null)
            {
                node.setHD(!mIsSd);
                mVideoList.add(node);
            }
        }
        NodeAdapter adapter = new NodeAdapter(this, mVideoList, R.layout.list_item_with_subtitle, false, this);
        getListView().setAdapter(adapter);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.infoTab).setVisibility(View.GONE);
        refreshDownloadButton();
    }

    /**
     * At this point mNode is usually still null, so setSDOrHDMode hides both the Buy and Package
     * buttons until data arrives.
     */
    @Override
    protected void setViews()
    {
        super.setViews();
        mVideoPackagePreviewBtn = (Button) findViewById(R.id.videoPackagePreviewBtn);
        mAddToFavoritesBtn = (ImageView) findViewById(R.id.listArrow);
        mVideoPackagePackageBtn = (Button) findViewById(R.id.videoPackagePackageBtn);
        mVideoPackageBuyBtn = (Button) findViewById(R.id.videoPackageBuyBtn);

        mSdBtn = (Button) findViewById(R.id.sd);
        mHdBtn = (Button) findViewById(R.id.hd);
        setSDOrHDMode();

        handleLandscapeOrientation(getResources().getConfiguration());
    }

    /**
     * The label becomes Downloaded only when every child with a video asset has an entry in the
     * downloaded-assets data, is not being downloaded right now, and has its file for the selected
     * quality on storage; the first child failing any check ends the loop. Missing data or a null
     * node gives the plain package label. Children without a video asset are skipped, so a package
     * whose children all lack one counts as downloaded.
     */
    private void refreshDownloadButton()
    {
        HashMap<Long, Long> assetsData = GetDownloadedVideosTask.getAssetsData(this);
        DownloadCallback downloadCallback = getApp().getDownloadCallback();
        boolean isAllDownloaded = true;
        if (assetsData == null || mNode == null)
        {
            isAllDownloaded = false;
        }
        else
        {
            for (int i = 0; i < mNode.getChildren().size(); i++)
            {
                Node node = mNode.getChildren().get(i);
                Asset asset = node.getVideoAsset();
                if (asset == null)
                {
                    continue;
                }
                // A null value means this asset has no entry in the downloaded-assets data.
                Long assetId = assetsData.get(asset.getId());
                String secondaryAssetsType = null;
                String primaryAssetType;
                // HD mode passes "hd" with "sd" as a secondary type, while SD mode passes "sd" and
                // no secondary type.
                if (!mIsSd)
                {
                    primaryAssetType = "hd";
                    secondaryAssetsType = "sd";
                }
                else
                {
                    primaryAssetType = "sd";

                }
                AssetFile assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, primaryAssetType,
                        secondaryAssetsType);
                // An asset whose download is still in progress is treated as not downloaded even
                // if it has an entry.
                if (assetId != null && !downloadCallback.isDownloadNow(asset.getId(), !asset.isHD()))
                {
                    if (assetFile != null)
                    {
                        String path = assetFile.getUrl();

                        File fileOnSdcard = VideoPlayerNowPlayingActivity.getFileOnSdcard(this, path);
                        boolean isDownloaded = fileOnSdcard.exists();
                        if (!isDownloaded)
                        {
                            isAllDownloaded = false;
                            break;
                        }
                    }
                    else
                    {
                        isAllDownloaded = false;
                        break;
                    }
                }
                else
                {
                    isAllDownloaded = false;
                    break;
                }
            }

        }
        if (isAllDownloaded)
        {
            mVideoPackagePackageBtn.setText(R.string.downloaded);
            mVideoPackagePackageBtn.setCompoundDrawables(null, null, null, null);
        }
        else
        {
            mVideoPackagePackageBtn.setText(R.string.package_);
        }
    }

    /**
     * Returns false for a null node or while the purchase state has not been received. Otherwise
     * the purchase flag of the requested quality decides, and a price that parses to zero also
     * counts as purchased. Example: SD price "0" or "0.00" gives true, "1.99" gives false; a price
     * that cannot be parsed, including null, throws, is reported, and leaves the result false.
     */
    public static boolean isPurchased(Node node, boolean isSd)
    {
        if (node == null)
        {
            return false;
        }
        else
        {
            if (!node.isPurchasedReseived())
            {
                return false;
            }
            else
            {
                if (isSd)
                {
                    boolean isPur = node.isSDPurchased();

                    if (!isPur)
                    {
                        try
                        {
                            double d = Double.parseDouble(node.getSdPrice());
                            if (d == 0)
                            {
                                isPur = true;
                            }
                        }
                        catch (Exception ex)
                        {
                            UiUtils.exception(TAG, ex);
                        }
                    }

                    return isPur;
                }
                else
                {
                    boolean isPur = node.isHDpurchased();

                    if (!isPur)
                    {
                        try
                        {
                            double d = Double.parseDouble(node.getHdPrice());
                            if (d == 0)
                            {
                                isPur = true;
                            }
                        }
                        catch (Exception ex)
                        {
                            UiUtils.exception(TAG, ex);
                        }
                    }

                    return isPur;
                }

            }
        }
    }

    /**
     * Highlights the selected quality button, then picks one of three button states: purchased
     * shows Package, purchase state known but not bought shows Buy labelled with that quality's
     * price, unknown state hides both.
     */
    private void setSDOrHDMode()
    {
        Resources resources = getResources();
        Drawable btnEnableBg = resources.getDrawable(R.drawable.video_package_btn_hd_sd_bg_enable);
        if (mIsSd)
        {
            mSdBtn.setBackgroundDrawable(btnEnableBg);
            mHdBtn.setBackgroundDrawable(null);
        }
        else
        {
            mSdBtn.setBackgroundDrawable(null);
            mHdBtn.setBackgroundDrawable(btnEnableBg);
        }

        if (mNode == null)
        {
            mVideoPackagePackageBtn.setVisibility(View.GONE);
            mVideoPackageBuyBtn.setVisibility(View.GONE);
        }
        else
        {
            if (isPurchased(mNode, mIsSd))
            {
                mVideoPackagePackageBtn.setVisibility(View.VISIBLE);
                mVideoPackageBuyBtn.setVisibility(View.GONE);
            }
            else
            {
                if (mNode.isPurchasedReseived())
                {
                    mVideoPackagePackageBtn.setVisibility(View.GONE);
                    mVideoPackageBuyBtn.setVisibility(View.VISIBLE);
                    String price = mIsSd ? mNode.getSdPrice() : mNode.getHdPrice();
                    mVideoPackageBuyBtn.setText(price);
                }
                else
                {
                    mVideoPackagePackageBtn.setVisibility(View.GONE);
                    mVideoPackageBuyBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After applying the orientation layout, restores which panel is visible from the current tab
     * name: only the Info tab shows the info panel, any other tab shows the list.
     */
    @Override
    protected void handleSurfaceLayoutSizeIsChanged()
    {
        handleLandscapeOrientation(getResources().getConfiguration());

        AppTabs appTabs = getAppTabs();

        if (appTabs != null)
        {
            String currentTabName = appTabs.getCurrentTab();
            if (getString(R.string.info).equals(currentTabName))
            {
                findViewById(R.id.list).setVisibility(View.GONE);
                findViewById(R.id.infoTab).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.list).setVisibility(View.VISIBLE);
                findViewById(R.id.infoTab).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Relies on checkSDHD having run for the current node, since the SD/HD button visibility comes
     * from its flags. The rating, favourite and view counts are written as plain numbers.
     */
    private void fillInfoTab()
    {
        if (mIsSDNotEmpty)
        {
            mSdBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mSdBtn.setVisibility(View.GONE);
        }

        if (mIsHDNotEmpty)
        {
            mHdBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mHdBtn.setVisibility(View.GONE);
        }

        TextView packageTitle = (TextView) findViewById(R.id.packageTitle);
        TextView packageTitleDescription = (TextView) findViewById(R.id.packageTitleDescription);
        TextView packageText = (TextView) findViewById(R.id.packageText);

        packageTitle.setText(mNode.getName());
        packageTitleDescription.setText(mNode.getShortDescription());
        packageText.setText(mNode.getInnerDescription());

        Utils.fillRating(this, mNode.getRating());

        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.infoTab).setVisibility(View.VISIBLE);

        if (mNode != null)
        {
            ratedUsers.setText(mNode.getRatingCount() + "");
            likesNumber.setText(mNode.getFavouriteCount() + "");
            viewed.setText(mNode.getViewesCount() + "");
        }

    }

    /**
     * The task class is read from the result info; with no info neither branch runs and only the
     * download label is refreshed.
     */
    @Override
    public void handleTaskResult(TaskResult taskResult)
    {
        Class taskClass = null;
        TaskResultInfo info = taskResult.getInfo();
        if (info != null)
        {
            taskClass = info.getTaskClass();
        }

        if (GetNodeTask.class.equals(taskClass))
        {
            // Server data replaces mNode only while the fill flag is set, so after the first fill
            // later server results do not redraw the screen.
            if (mIsFillFromServer)
            {
                mNode = (Node) taskResult.getResult();
                checkInterviewPackage(mNode);
                setData();
                setSDOrHDMode();
                mIsFillFromServer = false;
            }
            // The database is read again after the server result, and mIsLoadedFromServer keeps
            // that read from starting another server request.
            mIsLoadedFromServer = true;
            getNodeFromDB();
        }
        else if (GetNodeFromDBTask.class.equals(taskClass))
        {
            mNode = (Node) taskResult.getResult();
            // Only a node with all data is drawn from the database; an incomplete one waits for
            // the server, with the fill flag set so that result is applied.
            if (mNode.isAllDataReceived())
            {
                checkInterviewPackage(mNode);
                setData();
                setSDOrHDMode();
            }
            else
            {
                mIsFillFromServer = true;
            }

            // The fill flag is passed to the server task, so it carries whether the database copy
            // was complete.
            if (!mIsLoadedFromServer)
            {
                GetNodeTask task = new GetNodeTask(this, getId(), Constants.Types.VIDEO, false, true, true,
                        mIsFillFromServer);
                task.setSetImageUrlToChildren(true);
                task.setSetTrailerUrl(true);
                task.setSetVideoUrl(true);
                task.setAssetType1("hd");
                task.setAssetType2("sd");
                getTaskManager().executeTask(task, this, null);
            }
        }
        // Runs after every task result, including favourite and purchase-save tasks, keeping the
        // label in step with the latest mNode.
        refreshDownloadButton();
    }

    /**
     * A failed database read falls back to the server with the fill flag set, so the server result
     * draws the screen; errors from other tasks are left to the superclass.
     */
    @Override
    public void handleErrorTaskResult(TaskResult taskResult)
    {
        super.handleErrorTaskResult(taskResult);
        Class taskClass = null;
        TaskResultInfo info = taskResult.getInfo();
        if (info != null)
        {
            taskClass = info.getTaskClass();
        }

        if (GetNodeFromDBTask.class.equals(taskClass))
        {
            mIsFillFromServer = true;
            GetNodeTask task = new GetNodeTask(this, getId(), Constants.Types.VIDEO, false, true, true,
                    mIsFillFromServer);
            task.setSetImageUrlToChildren(true);
            task.setSetTrailerUrl(true);
            task.setSetVideoUrl(true);
            task.setAssetType1("hd");
            task.setAssetType2("sd");
            getTaskManager().executeTask(task, this, null);
        }
    }

    /**
     * Order matters here: fillTabs builds tabs from getTabsNames, which needs mNode set, and
     * checkSDHD must run before fillInfoTab reads its flags.
     */
    private void setData()
    {
        nodeReceived(mNode);

        getAppTabs().fillTabs();
        mRecommendedVideoList = mNode.getRecommended();

        if (mRecommendedVideoList == null)
        {
            mRecommendedVideoList = new ArrayList<Node>();
        }

        // Trailer states: 0 - not downloaded, 1 - downloading now, 2 - downloaded
        TrailerDownloadCallback trailerDownloadCallback = getApp().getTrailerDownloadCallback();
        // A trailer currently downloading takes priority; otherwise the state comes from whether
        // the trailer file exists on storage.
        if (trailerDownloadCallback.isDownloadNow(mNode.getId()))
        {
            mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE);
        }
        else
        {
            File file = VideoPlayerNowPlayingActivity.getTrailerFileOnSdcard(this, mNode.getTrailer());
            if (!file.exists())
            {
                mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);
            }
            else
            {
                mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.DOWNLOAD_STATE);
            }
        }

        checkSDHD();

        btnFavorite.setChecked(mNode.isFavorite());

        // The SKU for each quality is worked out once per load, so a quality toggle only chooses
        // between the two stored values.
        mCurrentSkuSD = com.calvalia.android.util.Utils.getSkuForPurchase(mNode, true);
        mCurrentSkuHD = com.calvalia.android.util.Utils.getSkuForPurchase(mNode, false);

        fillInfoTab();

        ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
        videoImage.setVisibility(View.VISIBLE);
        BaseActivity.loadImage(this, mNode.getImageUrl(), videoImage);

        // mLockRotationBtn is looked up after setVideoControl, and setCommentsActions at the end
        // uses it, so these steps keep this order.
        setVideoControl(R.layout.video_control);

        mLockRotationBtn = (ImageView) findViewById(R.id.lockRotationBtn);

        findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                shareNode();
            }
        });

        int orientation = getResources().getConfiguration().orientation;

        // Marks the node as received for isVideoReceived.
        mIsVideoReceived = true;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {

            findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);

        }

        // The preview button is offered only when the node has a non-empty trailer URL.
        if (TextUtils.isEmpty(mNode.getTrailer()))
        {
            mVideoPackagePreviewBtn.setVisibility(View.GONE);
        }
        else
        {
            mVideoPackagePreviewBtn.setVisibility(View.VISIBLE);
        }

        setCommentsActions();
    }

    /**
     * Clicking the view held in mLockRotationBtn opens the comments for the current node.
     */
    private void setCommentsActions()
    {

        mLockRotationBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openComments(mNode);

            }
        });

    }

    /**
     * The trailer state is reset only when the failed node is this package, but the preview button
     * is re-enabled and the loading dialog closed in every case.
     */
    @Override
    protected void handleNodeIsNotDownloaded(long nodeId)
    {
        if (mNode != null && mNode.getId() == nodeId)
        {
            mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);

        }
        mVideoPackagePreviewBtn.setEnabled(true);
        getAppDialogManager().cancelDialog(Constants.DialogTypes.LOADING_VIDEO_DIALOG);
    }

    /**
     * Only a finished download of this package's trailer closes the loading dialog and starts
     * playback at once.
     */
    @Override
    protected void handleNodeDownloaded(long nodeId)
    {
        if (mNode != null && mNode.getId() == nodeId)
        {
            mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.DOWNLOAD_STATE);
            getAppDialogManager().cancelDialog(Constants.DialogTypes.LOADING_VIDEO_DIALOG);
            playPlayer();
        }
    }

    /**
     * When playback ends the still image of the package is shown again over the player area.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        super.onCompletion(mp);

        ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
        videoImage.setVisibility(View.VISIBLE);
        BaseActivity.loadImage(this, mNode.getImageUrl(), videoImage);
    }

    /**
     * The favourite flag is flipped on the node first, then FavoriteUnfavoriteTask is run with the
     * updated node.
     */
    @Override
    protected void setActions()
    {
        super.setActions();
        btnFavorite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Node node = getCurrentNode();
                if (node != null)
                {
                    node.setFavorite(!node.isFavorite());
                    FavoriteUnfavoriteTask favoriteUnfavoriteTask = new FavoriteUnfavoriteTask(
                            VideoPackageInfoActivity.this, node);
                    getTaskManager().executeTask(favoriteUnfavoriteTask, VideoPackageInfoActivity.this, null);
                }
            }
        });

        // Handles the trailer states in two steps within one click: a downloaded trailer stops a
        // running player or starts playback, and a missing file drops the state to not downloaded
        // so the second check starts a download in the same click. While the state is
        // downloading-now a click does nothing.
        mVideoPackagePreviewBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mNode != null)
                {
                    if (mNode.getTrailerDownloadState() == Constants.Downloads.DownloadStates.DOWNLOAD_STATE)
                    {
                        if (player != null)
                        {
                            stopPlayer();
                        }
                        else
                        {
                            File file = VideoPlayerNowPlayingActivity.getTrailerFileOnSdcard(
                                    VideoPackageInfoActivity.this, mNode.getTrailer());
                            if (!file.exists())
                            {
                                mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE);
                            }
                            else
                            {
                                mVideoPackagePreviewBtn.setEnabled(false);
                                playPlayer();
                            }
                        }
                    }
                    // The loading dialog is registered under LOADING_VIDEO_DIALOG so
                    // handleNodeDownloaded and handleNodeIsNotDownloaded can cancel it, and the
                    // node is added to the shared callback before the task is queued.
                    if (mNode.getTrailerDownloadState() == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE)
                    {
                        mVideoPackagePreviewBtn.setEnabled(false);
                        Dialog loadingDialog = DialogCreator.showLoadingDialog(VideoPackageInfoActivity.this);
                        getAppDialogManager().addDialog(Constants.DialogTypes.LOADING_VIDEO_DIALOG, loadingDialog);

                        String url = mNode.getTrailer();

                        TrailerDownloadCallback trailerDownloadCallback = getApp().getTrailerDownloadCallback();
                        trailerDownloadCallback.addNode(mNode);
                        Groundy.create(TrailerDownloadTask.class).callback(trailerDownloadCallback)
                                .arg("com.groundy.example.param.URL", url).queueUsing(VideoPackageInfoActivity.this);

                        // Marking the node as downloading makes further clicks do nothing until a
                        // download result resets the state.
                        mNode.setTrailerDownloadState(Constants.Downloads.DownloadStates.DOWNLOADING_NOW_STATE);
                    }
                }
            }
        });

        // Only the quality highlight and Buy/Package buttons change here; the Videos list is
        // rebuilt the next time that tab is selected.
        mHdBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIsSd = false;
                setSDOrHDMode();
            }
        });

        mSdBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIsSd = true;
                setSDOrHDMode();
            }
        });

        // Starts the purchase of the SKU for the selected quality, using request code 10001 and an
        // empty extra-data string, with results going to PurchaseFinishedListener.
        mVideoPackageBuyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("ichannelsports", "Launching purchase flow");
                iabHelper.launchPurchaseFlow(VideoPackageInfoActivity.this, mIsSd ? mCurrentSkuSD : mCurrentSkuHD,
                        10001, new PurchaseFinishedListener(), "");
            }
        });

        // Opens the player for the whole package in the selected quality with the download-all
        // flag set, and stops any trailer playing here.
        mVideoPackagePackageBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(VideoPackageInfoActivity.this, VideoPlayerNowPlayingActivity.class);
                intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_PLAYER);
                intent.putExtra("com.calvalia.android.intent.action.ID", getId());
                intent.putExtra("com.calvalia.android.intent.action.IS_SD", mIsSd);
                intent.putExtra("com.calvalia.android.intent.action.IS_DOWNLOAD_ALL", true);
                startActivity(intent);
                stopPlayer();
            }
        });

        // Clicking this view opens the share dialog, the same action as the share button set up in
        // setData.
        mAddToFavoritesBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                shareNode();
            }
        });
    }

    /**
     * The preview button is enabled again and its background switched to show the stopped state.
     */
    @Override
    public void onPlayerStopped()
    {
        mVideoPackagePreviewBtn.setEnabled(true);
        mVideoPackagePreviewBtn
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.video_package_btn_light_black_bg));
    }

    /**
     * Playback start swaps the preview button background and re-enables the button that was
     * disabled when play or download was requested.
     */
    @Override
    public void onPlayerStarted()
    {
        mVideoPackagePreviewBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_package_btn_braun_bg));
        mVideoPackagePreviewBtn.setEnabled(true);
    }

    @Override
    public void onPlayerPreparePlayStarted()
    {
    }

    /**
     * A failed purchase changes nothing. A successful one marks the matching quality as bought and
     * the purchase state as received, saves it with SavePurchasedStateTask and redraws the
     * buttons; a SKU matching neither stored value is ignored.
     */
    private class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d("ichannelsports", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure())
            {
                return;
            }

            Log.d("ichannelsports", "Purchase successful.");

            if (purchase.getSku().equals(mCurrentSkuSD))
            {
                mNode.setSDPurchased(true);
                mNode.setPurchasedReseived(true);
                SavePurchasedStateTask task = new SavePurchasedStateTask(VideoPackageInfoActivity.this, mNode);
                getTaskManager().executeTask(task, VideoPackageInfoActivity.this, null);
                setSDOrHDMode();
            }
            else if (purchase.getSku().equals(mCurrentSkuHD))
            {
                mNode.setHDpurchased(true);
                mNode.setPurchasedReseived(true);
                SavePurchasedStateTask task = new SavePurchasedStateTask(VideoPackageInfoActivity.this, mNode);
                getTaskManager().executeTask(task, VideoPackageInfoActivity.this, null);
                setSDOrHDMode();
            }
        }
    }

    /**
     * The trailer URL is what the player on this screen plays, and null while no node is loaded.
     */
    @Override
    String getVideoUrl()
    {
        return mNode != null ? mNode.getTrailer() : null;
    }

    @Override
    String getVideoName()
    {
        return mNode != null ? mNode.getName() : null;
    }

    @Override
    public Node getVideoNode()
    {
        return mNode;
    }

    /**
     * True when any section's trimmed name equals the localized recommended string, so a section
     * named " Recommended " matches "Recommended"; a null node or null section list gives false.
     */
    public static boolean isAddRecommendedTab(Context context, Node node)
    {
        if (node != null)
        {
            List<Section> sections = node.getSections();
            String recommenedTitle = context.getString(R.string.recommended);

            if (sections != null)
            {
                for (Section s : sections)
                {
                    if (recommenedTitle.equals(s.getName().trim()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns null until a node is loaded; otherwise Videos and Info in that order, plus
     * Recommended when the node has that section.
     */
    @Override
    public List<String> getTabsNames()
    {
        List<String> tabsTagsList = null;
        if (mNode != null)
        {
            tabsTagsList = new ArrayList<String>();
            tabsTagsList.add(getString(R.string.videos));
            tabsTagsList.add(getString(R.string.info));

            if (isAddRecommendedTab(this, mNode))
            {
                tabsTagsList.add(getString(R.string.recommended));
            }
        }
        return tabsTagsList;
    }

    /**
     * The screen always opens on the Info tab.
     */
    @Override
    public String getStartCurrentTabName()
    {
        return getString(R.string.info);
    }

    /**
     * -1 means no row is marked as selected.
     */
    @Override
    public int getSelectedViewIndex()
    {
        return -1;
    }

    @Override
    public void setSelectedViewIndex(int position, View view)
    {
    }

    @Override
    public int getPageLayoutId()
    {
        return R.layout.video_package_info;
    }

    /**
     * Tabs are matched by localized name; an unknown name leaves the screen as it is.
     */
    @Override
    public void onTabChanged(String tabName)
    {
        if ((getString(R.string.videos)).equals(tabName))
        {
            fillVideosTab();
        }
        else if (getString(R.string.info).equals(tabName))
        {
            fillInfoTab();
        }
        else if (getString(R.string.recommended).equals(tabName))
        {
            fillRecommendedTab();
        }
    }

    /**
     * The position indexes the list shown in the current tab. Videos rows open only when the
     * package is purchased in the selected quality, otherwise a toast is shown; Recommended rows
     * open the node's own screen without a purchase check.
     */
    @Override
    public void appOnClick(int position, View view)
    {
        AppTabs tabs = getAppTabs();
        String tabName = tabs.getCurrentTab();
        if (getString(R.string.videos).equals(tabName))
        {
            if (!isPurchased(mNode, mIsSd))
            {
                showMessagePackageIsNotPurshased(this);
            }
            else
            {

                stopPlayer();
                Node node = mVideoList.get(position);
                openVideo(node, mIsSd, false);
            }
        }
        else if (getString(R.string.recommended).equals(tabName))
        {
            stopPlayer();
            Node node = mRecommendedVideoList.get(position);
            openActivity(node);
        }

    }

    /**
     * Static so other screens can show the same not-purchased toast with any context.
     */
    public static void showMessagePackageIsNotPurshased(Context context)
    {
        Toast.makeText(context, R.string.package_is_not_purchased, Toast.LENGTH_LONG).show();
    }

    private void shareNode()
    {
        getSharingManager().showShareDialog(mNode);
    }

    /**
     * Uses the same options as the server request: image URLs for children, trailer and video
     * URLs, and asset types "hd" then "sd", so both sources produce comparable nodes.
     */
    private void getNodeFromDB()
    {
        GetNodeFromDBTask task = new GetNodeFromDBTask(this, getId(), false, true, true);
        task.setSetImageUrlToChildren(true);
        task.setSetTrailerUrl(true);
        task.setSetVideoUrl(true);
        task.setAssetType1("hd");
        task.setAssetType2("sd");
        getTaskManager().executeTask(task, this, null);
    }
}
