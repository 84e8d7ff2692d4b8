/*
 * On creation it shows the stored video list when a receive date is kept for videos, otherwise it
 * asks the server. A stored load triggers a server request carrying that date; a server load
 * started by refresh is shown and then saved. Each shown list is split into new and other nodes
 * for the tabs, and the image banner is rebuilt from it and paused, resumed and stopped with the
 * activity's lifecycle.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetPackageGalleryAlbumFromDBTask;
import com.calvalia.android.services.tasks.GetPackageGalleryAlbumTask;
import com.calvalia.android.services.tasks.GetVideosFromDBTask;
import com.calvalia.android.services.tasks.GetVideosTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.calvalia.android.ui.MultiImage;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Video list screen. It loads from the stored copy or the server, saves the list, and runs a
 * rotating image banner.
 */
public class VideosActivity extends BaseActivity {

	private MultiImage multiImage;
	private List<Node> list;
	private List<Node> newlist;
	private List<Node> others;
	/**
	 * True only from refresh until its GetVideosTask result arrives; a GetVideosTask started after
	 * the stored copy loads leaves it false, so that result reaches only the superclass.
	 */
	private boolean isFillFromserver;

	@Override
	public void onPause() {
		super.onPause();
		if (multiImage != null) {
			multiImage.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (multiImage != null) {
			multiImage.onResume();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored copy is shown first when a date is kept for videos; else the server is asked.
		if (getApp().getDateTypeListReceived(Constants.Types.VIDEO) == null) {
			refresh();
		} else {
			getTaskManager().executeTask(new GetVideosFromDBTask(this), this, null);
		}
	}

	@Override
	protected void refresh() {
		// Set before the task starts so handleTaskResult accepts the result.
		isFillFromserver = true;
		GetVideosTask task = new GetVideosTask(this, isFillFromserver);
		getTaskManager().executeTask(task, this, null);
	}

	@Override
	protected void setViews() {
		super.setViews();
		findViewById(R.id.categoriesTabs).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (multiImage != null) {
			multiImage.stop();
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_packages);
	}

	/**
	 * Requires list to be set; newlist and others are both derived from it.
	 */
	private void setData() {
		newlist = GetPackageGalleryAlbumFromDBTask.getNewList(list);
		others = GetPackageGalleryAlbumTask.getOthers(list);

		PackageActivityBase.setTab(this, list, newlist, others, false);
		// The old banner is stopped before being replaced, otherwise both would keep running.
		if (multiImage != null) {
			multiImage.stop();
		}
		multiImage = new MultiImage(this,
				list.size() == 0 ? others : list);
		multiImage.start();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleTaskResult(TaskResult result) {
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if (GetVideosFromDBTask.class.equals(taskClass)) {
			list = (List<Node>) result.getResult();
			setData();

			// The request carries the kept date and is created with false, so it does not set
			// isFillFromserver.
			GetVideosTask task = new GetVideosTask(this, false);
			String date = getApp().getDateTypeListReceived(Constants.Types.VIDEO);
			task.setDate(date);
			getTaskManager().executeTask(task, this, null);
		} else if (GetVideosTask.class.equals(taskClass) && isFillFromserver) {
			list = (List<Node>) result.getResult();
			setData();
			// Cleared so later GetVideosTask results are not shown and saved again.
			isFillFromserver = false;
			SaveNodeListTask task = new SaveNodeListTask(this, list,
					Constants.Types.VIDEO, true);
			getTaskManager().executeTask(task, this, null);
		}
		// The superclass sees every result, after the handling above.
		super.handleTaskResult(result);
	}

	@Override
	public void handleErrorTaskResult(TaskResult result) {
		super.handleErrorTaskResult(result);
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if (GetVideosTask.class.equals(taskClass)) {
		}
	}
}
