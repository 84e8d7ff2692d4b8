/*
 * Shows a gallery of image assets from the IMAGE_ASSETS extra: a row of previews plus one large
 * image with its title, starting at the POSITION extra. setGallery inflates one item per asset,
 * loads that asset's preview URL into it, and makes a click show that asset. After building the
 * row, it shows the asset at selectedPosition. onPhotoClick gets the large image URL from
 * getImageUrl, which prefers a "full" file and falls back to "big-icon-retina". It writes into the
 * views found in setViews.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.wbcapp.android.R;

import java.util.ArrayList;

public class MessageAttachmentImageActivity extends BaseActivity {

    private int selectedPosition = 0;
    private ArrayList<Asset> assets;
    private Node node;
    private ImageView bigImage;
    private TextView imageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        assets = (ArrayList<Asset>) intent.getSerializableExtra("IMAGE_ASSETS");
        // Falls back to the first image when no position is passed.
        selectedPosition = intent.getIntExtra("POSITION", 0);

        setGallery();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_sub_photos);
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide temp node when this screen is destroyed.
        getApp().setTempNode(null);
    }

    @Override
    protected void setViews() {
        super.setViews();
        bigImage = (ImageView) findViewById(R.id.bigImage);
        imageTitle = (TextView) findViewById(R.id.image_title);
    }

    @Override
    protected void setActions() {
        super.setActions();
    }

    private void setGallery() {
        LinearLayout galleriesLL = (LinearLayout) findViewById(R.id.galleries);
        // Clearing first keeps a repeated call from adding a second set of previews.
        galleriesLL.removeAllViews();
        for (int i = 0; i < assets.size(); i++) {
            View photosItem = LayoutInflater.from(this).inflate(R.layout.photos_item, null, false);
            ImageView photo = (ImageView) photosItem.findViewById(R.id.gallery_image);

            loadImage(this, assets.get(i).getPreviewImageUrl(), photo);

            galleriesLL.addView(photosItem);
            // An effectively final copy of the loop index, so each click listener keeps its own
            // position.
            final int finalI = i;
            photosItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoClick(assets.get(finalI));
                }
            });
        }
        // selectedPosition must be a valid index; an empty list or an out-of-range position throws
        // IndexOutOfBoundsException here.
        onPhotoClick(assets.get(selectedPosition));
    }

    public void onPhotoClick(Asset item) {
        // A null asset blanks the large image and the title.
        if (item == null) {
            bigImage.setImageDrawable(null);
            imageTitle.setText("");
        } else {
            String url = getImageUrl(item);
            loadImage(this, url, bigImage);
            imageTitle.setText(item.getTitle());
        }
    }

    private String getImageUrl(Asset asset) {
        String url = "";
        for (AssetFile assetFile: asset.getFiles()) {
            // The loop does not break, so if several files match, the last one wins; the format is
            // compared ignoring case.
            if ("full".equalsIgnoreCase(assetFile.getFormat())) {
                url = assetFile.getUrl();
            }
        }

        // fall back to the retina icon when no full-size file is present
        if (TextUtils.isEmpty(url)) {
            for (AssetFile assetFile: asset.getFiles()) {
                if ("big-icon-retina".equalsIgnoreCase(assetFile.getFormat())) {
                    url = assetFile.getUrl();
                }
            }
        }

        // Stays "" when neither format is present.
        return url;
    }
}
