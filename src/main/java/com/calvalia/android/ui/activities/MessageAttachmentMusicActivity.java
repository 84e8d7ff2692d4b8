/*
 * Plays one audio asset from ASSET_EXTRA through the MusicActivity machinery by wrapping it in a
 * new Node that carries the asset's type, its title and a one-element asset list. onCreate marks
 * the screen as single-item and calls setData. setData uses the node as its own only child, gives
 * it an audio URL through GetNodeTask, and leaves the recommended manager empty. It then makes the
 * videos manager current and starts its first track.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachmentMusicActivity extends MusicActivity {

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

        // Must be set before setData, which uses it to choose the child list.
        isSingleVideo = true;

        setData();
    }

    @Override
    protected void setData() {
        nodeReceived(node);
        getAppTabs().fillTabs();
        List<Node> children;
        if (isSingleVideo) {
            children = new ArrayList<Node>();
            children.add(node);
            // Copies the node image to the list image before the audio URL is set on the one-child
            // list.
            node.setListImageUrl(node.getImageUrl());
            GetNodeTask.setAudioUrlToChildren(children);
        } else {
            children = node.getChildren();
        }

        // A null recommended list becomes an empty one.
        recommendedVideoList = node.getRecommended();

        if (recommendedVideoList == null) {
            recommendedVideoList = new ArrayList<Node>();
        }

        videoFilesManagerVideos.setData(children);
        videoFilesManageRecommended.setData(new ArrayList<Node>());

        setMusicTime(videoFilesManagerVideos);
        setMusicTime(videoFilesManageRecommended);

        // The videos manager is made current before playback, so downloadOrPlayFile(0) works on
        // the single child.
        videoFilesManager = videoFilesManagerVideos;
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
        videoFilesManager.downloadOrPlayFile(0);
        videoControl.setVisibility(View.VISIBLE);
        // If any of these views is missing from the layout, findViewById returns null; the
        // exception is swallowed and the remaining calls are skipped.
        try {
            findViewById(R.id.descriptionLayout).setVisibility(View.GONE);
            findViewById(R.id.packageDescriptionLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tabsRoot).setVisibility(View.GONE);
        } catch (Exception e) {
            //ignore
        }
    }
}
