package com.calvalia.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a slideshow of image URLs in one ImageView, with a row of dots marking the current image.
 * The URLs are either given directly or taken from nodes, at most one per node. start asks
 * ImageLoader for the next image, and each arrival reaches setImage through the listener. setImage
 * advances the index, moves the white dot, shows the image and, when there is more than one URL,
 * schedules the next load five seconds later on the handler. stop clears isStarted and all pending
 * posts; onPause and onResume map to stop and start. PicassoRunnable is another load path: it
 * fetches a bitmap synchronously and hands it to setImage on the UI thread.
 */
public class MultiImage {

    private static final int IMAGE_TIME_IN_MILLIS = 5000;

    /**
     * The urls of the images to show in turn.
     */
    private List<String> urls;

    private ImageView logo;

    private LinearLayout dotLayout;

    private Activity activity;

    private Drawable whiteDot;

    private Drawable greyDot;

    /**
     * Starts at -1 so that the first nextCurrentImageIndex call returns 0.
     */
    private int currentImageIndex = -1;

    /**
     * Volatile because it is written under the lock and also read from loader callbacks.
     */
    private volatile boolean isStarted;

    /**
     * Set while a load handed to ImageLoader has not arrived, so that a start after a pause lets
     * that load go on with the slideshow instead of running a second one beside it.
     */
    private volatile boolean isLoading;

    private Handler handler = new Handler();

    private MultiImageLoadingListener multiImageLoadingListener = new MultiImageLoadingListener();

    /**
     * For each node, the URL is the first "full" file of an IMAGE asset; failing that, the node
     * thumbnail; failing that, the first asset with a non-null image URL; otherwise the node adds
     * nothing, so the dots follow the URL count, not the node count.
     */
    public MultiImage(Activity activity, List<Node> list) {
        List<String> urls = new ArrayList<String>();
        for (Node item : list) {
            boolean isFound = false;
            for (Asset asset : item.getAssets()) {
                if (asset.getType() == Constants.AssetTypes.IMAGE) {
                    for (AssetFile assetFile : asset.getFiles()) {
                        if ("full".equalsIgnoreCase(assetFile.getFormat())) {
                            urls.add(assetFile.getUrl());
                            isFound = true;
                            break;
                        }
                    }
                }

                if (isFound) {
                    break;
                }
            }

            if (!isFound) {
                String thunbnail = GetNodeTask.getThumbnail(item);
                if (thunbnail != null) {
                    urls.add(thunbnail);
                    isFound = true;
                }
            }

            if (!isFound) {
                for (Asset asset : item.getAssets()) {
                    String imgUrl = GetNodeTask.getAssetsImageUrlToNode(asset);
                    if (imgUrl != null) {
                        urls.add(imgUrl);
                        break;
                    }
                }
            }
        }

        init(activity, urls);
    }

    public MultiImage(Activity activity, List<String> images, boolean imgUrls) {
        // The given image list is used directly as the URL list.
        init(activity, images);
    }

    public void onPause() {
        stop();
    }

    public void onResume() {
        start();
    }

    /**
     * Initialize UI elements.
     * 
     * @param activity
     *            The parent activity.
     */
    private void init(Activity activity, List<String> urls) {
        this.activity = activity;
        this.urls = urls;
        dotLayout = (LinearLayout) activity.findViewById(R.id.dotLayout);
        dotLayout.setVisibility(View.VISIBLE);
        logo = (ImageView) activity.findViewById(R.id.logo);
        greyDot = activity.getResources().getDrawable(R.drawable.grey_dot);
        whiteDot = activity.getResources().getDrawable(R.drawable.white_dot);
        dotLayout.removeAllViews();
        // Dots appear only for two or more images; each dot's tag is its index as a string, and
        // setImage looks dots up by that tag. With a single image no dots exist, so those lookups
        // return null.
        if (urls.size() > 1) {
            int dotPadding = activity.getResources().getDimensionPixelSize(R.dimen.Layout_Padding_Tiny);
            for (int i = 0; i < urls.size(); i++) {
                ImageView dot = new ImageView(activity);
                dot.setTag("" + i);
                dot.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
                dot.setImageDrawable(greyDot);
                dotLayout.addView(dot);
            }
        }
    }

    private class PicassoRunnable implements Runnable {

        private String url;

        PicassoRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // get() blocks until the bitmap arrives, so this must run off the UI thread; the
                // result is posted back to the UI thread, and any exception shows the no_image
                // drawable instead.
                Bitmap bitmap = Picasso.with(activity).load(url).placeholder(R.drawable.thumbnail)
                        .error(R.drawable.thumbnail).get();
                final Drawable drawable = new BitmapDrawable(bitmap);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setImage(drawable);
                    }
                });

            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setImage(activity.getResources().getDrawable(R.drawable.no_image));
                    }
                });
            }
        }

    }

    /**
     * Wraps to 0 past the end: with 3 URLs, index 2 gives 3, which is at least 3, so 0 is
     * returned. It needs a non-empty list, which start checks.
     */
    private int nextCurrentImageIndex() {
        int nextCurrentImageIndex = currentImageIndex + 1;
        if (nextCurrentImageIndex >= urls.size()) {
            nextCurrentImageIndex = 0;
        }
        return nextCurrentImageIndex;
    }

    private class MultiImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Cancelled and failed loads still go through setImage with the placeholder, so the
            // slideshow advances and keeps its timer running.
            setImage(activity.getResources().getDrawable(R.drawable.thumbnail));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Drawable drawable = new BitmapDrawable(loadedImage);
            setImage(drawable);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            setImage(activity.getResources().getDrawable(R.drawable.thumbnail));
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

    };

    private synchronized void setImage(Drawable drawable) {
        // Cleared even while stopped, so that a later start issues a fresh load instead of waiting
        // for one that has already arrived.
        isLoading = false;
        // While stopped, an arriving image is dropped and the index does not advance.
        if (isStarted) {
            ImageView dot = (ImageView) dotLayout.findViewWithTag("" + currentImageIndex);
            if (dot != null) {
                dot.setImageDrawable(greyDot);
            }
            currentImageIndex = nextCurrentImageIndex();

            dot = (ImageView) dotLayout.findViewWithTag("" + currentImageIndex);
            if (dot != null) {
                dot.setImageDrawable(whiteDot);
            }

            logo.setImageDrawable(drawable);

            // A single image is shown once and never reloaded.
            if (urls.size() > 1) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The index is computed when the delayed task runs, so it picks the image
                        // after the one now shown.
                        isLoading = true;
                        ImageLoader.getInstance().loadImage(urls.get(nextCurrentImageIndex()),
                                multiImageLoadingListener);
                    }
                }, IMAGE_TIME_IN_MILLIS);
            }
        }
    }

    public synchronized void start() {
        // An empty list leaves the slideshow stopped and shows the thumbnail placeholder.
        if (urls.size() > 0) {
            isStarted = true;
            // If a load is still outstanding, no second one is started; its arrival continues the
            // slideshow.
            if (!isLoading) {
                isLoading = true;
                ImageLoader.getInstance().loadImage(urls.get(nextCurrentImageIndex()), multiImageLoadingListener);
            }
        } else {
            isStarted = false;
            logo.setImageResource(R.drawable.thumbnail);
        }
    }

    public synchronized void stop() {
        isStarted = false;
        // Drops every pending delayed request. A load already handed to ImageLoader still arrives;
        // setImage ignores it while stopped, and a start before then lets it go on.
        handler.removeCallbacksAndMessages(null);
    }
}
