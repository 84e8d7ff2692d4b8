/*
 * Shows the image at the IMAGE_URL extra in the photo view through BaseActivity's loadImage;
 * onCreate calls refresh once, and each later refresh loads the same URL again into the same view.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.wbcapp.android.R;

/**
 * Full-screen single image of a photo node (the IMAGE_URL extra). Menu index 28 hides the action
 * bar.
 */
public class PhotoActivity extends BaseActivity {

	private ImageView photo;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_activity);
	}

	@Override
	protected void setViews() {
		super.setViews();
		photo = (ImageView) findViewById(R.id.photo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	@Override
	protected void refresh() {
		loadImage(this, getIntent().getStringExtra("com.calvalia.android.intent.action.IMAGE_URL"), photo);
	}
}
