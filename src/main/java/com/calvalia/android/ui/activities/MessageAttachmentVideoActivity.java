/*
 * Plays one video asset from ASSET_EXTRA through VideoPlayerNowPlayingActivity, wrapping it in a
 * new Node the same way the music attachment screen does. setData fills the node's image from its
 * thumbnail or assets and sets its video URL in "sd" or "hd" quality according to isSd. It marks
 * the node and its assets HD to match. The videos manager gets the single node and the recommended
 * manager an empty list. setData then builds the now-playing tab, the controls and the share
 * button. Finally it either downloads everything or plays the current asset.
 */
package com.calvalia.android.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachmentVideoActivity extends VideoPlayerNowPlayingActivity {

    public static final String ASSET_EXTRA = "ASSET_EXTRA";
    private Asset asset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        asset = (Asset) getIntent().getSerializableExtra(ASSET_EXTRA);
        ArrayList<Asset> assets = new ArrayList<Asset>();
        assets.add(asset);

        node = new Node();
        node.setType(asset.getType());
        node.setName(asset.getTitle());
        node.setAssets(assets);

        isSingleVideo = true;

        setData();
    }

    @Override
    protected void setData() {
        nodeReceived(node);
        getAppTabs().fillTabs();

        isSingleVideo = true;
        List<Node> children = new ArrayList<Node>();
        children.add(node);
        // The list image URL is derived first and then copied to the image URL, so this order
        // matters.
        GetNodeTask.setThumbnailOrAssetsImageUrlToNode(node);
        node.setImageUrl(node.getListImageUrl());

        // The quality string comes from isSd: true gives "sd", false gives "hd".
        GetNodeTask.setVideoUrlToChildren(children, isSd ? "sd" : "hd", null);

        for (Node n: children) {
            // The HD flag is the inverse of isSd and is set on the node and on each of its assets.
            n.setHD(!isSd);
            List<Asset> assets = n.getAssets();

            if (assets != null && assets.size() > 0) {
                for (Asset a: assets) {
                    a.setHD(!isSd);
                }
            }
        }

        recommendedVideoList = node.getRecommended();

        if (recommendedVideoList == null) {
            recommendedVideoList = new ArrayList<Node>();
        }


        videoFilesManagerVideos.setData(children);
        videoFilesManageRecommended.setData(new ArrayList<Node>());

        // The recommended manager becomes current only if it reports a current asset; otherwise
        // the videos manager holding the single node is current.
        if (videoFilesManageRecommended.getAssetCurrentIndex() != -1) {
            videoFilesManager = videoFilesManageRecommended;
            videoFilesManagerVideos.setCurrentManager(false);
            videoFilesManageRecommended.setCurrentManager(true);
        } else {
            videoFilesManager = videoFilesManagerVideos;
            videoFilesManagerVideos.setCurrentManager(true);
            videoFilesManageRecommended.setCurrentManager(false);
        }

        fillNowPlayingTab();

        setVideoControl(R.layout.video_control);

        lockRotationBtn = (ImageView) findViewById(R.id.lockRotationBtn);

        setNowPlayingTabForTrack();

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 means no current asset, and no share dialog opens.
                int index = videoFilesManager.getAssetCurrentIndex();
                if (index != -1) {
                    getSharingManager().showShareDialog(videoFilesManager.getNodeVideoList().get(index));
                }
            }
        });

        int orientation = getResources().getConfiguration().orientation;

        isVideoReceived = true;

        // The info tab is shown only in portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);
        }

        // isDownloadAll chooses between fetching every file and playing just the current one; an
        // index of -1 starts nothing.
        if (isDownloadAll) {
            videoFilesManager.downloadAllFiles();
        } else {
            int index = videoFilesManager.getAssetCurrentIndex();
            if (index != -1) {
                videoFilesManager.downloadOrPlayFile(index);
            }
        }

        // If any of these views is missing, findViewById returns null; the exception is swallowed
        // and the remaining calls are skipped.
        try {
            findViewById(R.id.descriptionLayout).setVisibility(View.GONE);
            findViewById(R.id.packageDescriptionLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tabsRoot).setVisibility(View.GONE);
        } catch (Exception e) {
            //ignore
        }
    }
}
