/*
 * Receives Universal Image Loader callbacks and shows the result in one fixed ImageView. On
 * success it shows the loaded bitmap, and on cancel or failure it shows the no_image drawable. The
 * view passed to each callback is ignored, so the target is always the ImageView given to the
 * constructor. When loading starts, the current image is left as it is.
 */
package com.calvalia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wbcapp.android.R;

public class AppImageLoadingListener implements ImageLoadingListener {

	private ImageView imageView;
	private Context context;

	public AppImageLoadingListener(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		imageView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.no_image));
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		imageView.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		imageView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.no_image));
	}

}
