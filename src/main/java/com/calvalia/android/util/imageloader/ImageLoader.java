/*
 * Fetches images by URL on a shared pool of three threads and shows them on the main thread
 * through a Handler on the context's main looper. DisplayImage records the URL as the view's
 * latest request and either serves a cached bitmap at once or queues a download. The download
 * fills the shared LRU cache and then posts the bitmap back, which is applied only if the view's
 * latest request is still that URL.
 */
package com.calvalia.android.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews on background threads, with a memory cache shared by all
 * instances. The view keeps whatever the caller put there (its placeholder) until the image
 * arrives; a view reused for another URL in the meantime is not overwritten.
 */
public class ImageLoader {

	/**
	 * The cap is one eighth of the heap limit in bytes, matching sizeOf: with a 64 MB limit, about
	 * 8 MB of bitmaps stay cached before the least recently used are evicted.
	 */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** The last URL asked for each view. */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Dropping the view's entry means a download still running for it no longer matches, so it
		// cannot overwrite the view.
		if (TextUtils.isEmpty(url)) {
			imageViews.remove(imageView);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = MEMORY_CACHE.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				if (loaded == null) {
					return;
				}
				MEMORY_CACHE.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setInstanceFollowRedirects(true);
			InputStream is = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("ichannelsports", "ImageLoader " + url, e);
			return null;
		}
	}
}
