/*
 * Shows every photo of one gallery as a row of thumbnails above a large image with its title. The
 * gallery node is the one PhotosActivity stored in the app object, and the photo to show first is
 * the id in the intent. Tapping a thumbnail previews it through onPhotoClick. Tapping the large
 * image opens the selected child with openActivity.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.OnPhotoClickListener;
import com.wbcapp.android.R;

public class PhotosSubActivity extends BaseActivity implements
		OnPhotoClickListener {

	private ImageView bigImage;
	private TextView imageTitle;
	private Node node;
	/**
	 * Id of the photo in the large image, or -1 when none is shown. The intent value is replaced
	 * by whatever onPhotoClick selects.
	 */
	private long selectedImageId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		selectedImageId = intent.getLongExtra("com.calvalia.android.intent.action.ID", -1);
		intent.getIntExtra("com.calvalia.android.intent.action.SELECTED_LIST_INDEX", -1);
		// The node is handed over through the app rather than the intent. onDestroy clears it,
		// except when the screen is recreated for a configuration change such as a rotation.
		node = getApp().getTempNode();
		if (node != null) {
			// parentId becomes the gallery's own id.
			parentId = node.getId();
			setGallery();
		}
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
		// Clears the handed-over node so that a later screen does not pick it up; the screen
		// recreated after a configuration change still needs it.
		if (!isChangingConfigurations()) {
			getApp().setTempNode(null);
		}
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
		bigImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing opens while the large image is empty.
				if (selectedImageId == -1) {
					return;
				}
				for (Node child : node.getChildren()) {
					if (selectedImageId == child.getId()) {
						openActivity(child);
						break;
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the thumbnail row from scratch; removeAllViews keeps repeated calls from stacking
	 * rows. The child whose id equals selectedImageId is previewed at the end. If no child
	 * matches, onPhotoClick(null) clears the image and title and resets the id to -1.
	 */
	private void setGallery() {

		LinearLayout galleriesLL = (LinearLayout) findViewById(R.id.galleries);
		galleriesLL.removeAllViews();
		Node selectedNode = null;
		for (final Node child : node.getChildren()) {
			if (child.getId() == selectedImageId) {
				selectedNode = child;
			}
			View photosItem = LayoutInflater.from(this).inflate(
					R.layout.photos_item, null, false);
			ImageView photo = (ImageView) photosItem
					.findViewById(R.id.gallery_image);
			loadImage(this, child.getImageUrl(), photo);
			galleriesLL.addView(photosItem);

			photosItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPhotoClick(child);

				}
			});
		}
		onPhotoClick(selectedNode);
	}

	@Override
	public void onPhotoClick(Node item) {
		// A null item empties the large image and title and leaves no photo selected.
		if (item == null) {
			bigImage.setImageDrawable(null);
			selectedImageId = -1;
			imageTitle.setText("");
		} else {
			BaseActivity.loadImage(this, item.getImageUrl(), bigImage);
			imageTitle.setText(item.getName());
			selectedImageId = item.getId();
		}

	}
}
