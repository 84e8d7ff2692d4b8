/*
 * Downloads a PDF to a temporary cache file on a background thread, opens it with PdfRenderer and
 * lists one bitmap per page. refresh, run once from onCreate, starts the download. onPostExecute
 * releases any earlier document through closeDocument before taking the new file, so at most one
 * renderer and one temp file are held at a time, and onDestroy releases them again. PagesAdapter
 * reads the renderer field on every call, so it is attached only while a renderer is open.
 */
package com.calvalia.android.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvalia.android.util.pdf.PdfRenderer;
import com.telly.groundy.util.DownloadUtils;
import com.wbcapp.android.R;

import java.io.File;

/**
 * Downloads the PDF at the URL extra into the cache folder and shows its pages one under another,
 * each rendered at the screen width when its row is shown.
 */
public class MyPdfViewActivity extends BaseActivity {

	private ListView pages;
	private ProgressBar progressBar;
	private File pdfFile;
	private PdfRenderer renderer;

	@Override
	protected void setContentView() {
		setContentView(R.layout.pdf_view_activity);
	}

	@Override
	protected void setViews() {
		super.setViews();
		pages = (ListView) findViewById(R.id.pdf_pages);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	@Override
	protected void refresh() {
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<String, Void, File>() {
			@Override
			protected File doInBackground(String... urls) {
				try {
					File file = File.createTempFile("document", ".pdf", getCacheDir());
					DownloadUtils.downloadFile(MyPdfViewActivity.this, urls[0], file, null);
					return file;
				} catch (Exception e) {
					Log.e("ichannelsports", "MyPdfViewActivity download " + urls[0], e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				progressBar.setVisibility(View.GONE);
				// A download that finishes after the screen began closing is dropped, so no
				// renderer is opened for a finished activity.
				if (isFinishing()) {
					return;
				}
				closeDocument();
				pdfFile = file;
				try {
					// When the download failed, file is null, the open step throws, and the catch
					// shows the load-error toast instead of pages.
					renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
					pages.setAdapter(new PagesAdapter());
				} catch (Exception e) {
					Log.e("ichannelsports", "MyPdfViewActivity open " + file, e);
					Toast.makeText(MyPdfViewActivity.this, R.string.pdf_load_error, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(getIntent().getStringExtra("com.calvalia.android.intent.action.URL"));
	}

	private void closeDocument() {
		// The adapter is detached first because it calls the renderer, which is closed and nulled
		// next.
		pages.setAdapter(null);
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
		if (pdfFile != null) {
			pdfFile.delete();
			pdfFile = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDocument();
	}

	private class PagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return renderer.getPageCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(MyPdfViewActivity.this);
				view.setAdjustViewBounds(true);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			PdfRenderer.Page page = renderer.openPage(position);
			int width = getResources().getDisplayMetrics().widthPixels;
			// The height keeps the page's aspect ratio at full screen width, truncated by integer
			// division: a 1080-pixel screen and a 612 x 792 page give 1080 * 792 / 612 = 1397
			// pixels.
			Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
					Bitmap.Config.ARGB_8888);
			// A new bitmap starts transparent, so it is filled white before the page is drawn on
			// it.
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			page.close();
			view.setImageBitmap(bitmap);
			return view;
		}
	}
}
