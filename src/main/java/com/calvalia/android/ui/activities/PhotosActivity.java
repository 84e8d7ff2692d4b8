/*
 * Shows a list of photo galleries, a grid of the chosen gallery's photos and a large preview of
 * one photo. onCreate loads from the server when no receive date is stored for the
 * galleries-with-children list. Otherwise it shows the copy stored in the database first and then
 * asks the server for changes since the stored galleries date. handleTaskResult routes each result
 * by the class of the task that produced it into setGalleries. setGalleries picks the gallery
 * whose id matches selectedId, fills in its image urls and builds both adapters. Tapping the
 * preview opens PhotosSubActivity with the gallery node handed over through the app object.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.GalleriesAdapter;
import com.calvalia.android.adapters.PhotosAdapter;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetGalleriesFromDBTask;
import com.calvalia.android.services.tasks.GetGalleriesTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.calvalia.android.ui.OnGalleryClickListener;
import com.calvalia.android.ui.OnPhotoClickListener;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity implements OnPhotoClickListener,
		OnGalleryClickListener {

	private ImageView bigImage;

	private List<Node> list;

	/**
	 * True while a server load started by refresh is pending; only then is a GetGalleriesTask
	 * result shown and saved.
	 */
	private boolean isFillFromserver;

	/**
	 * Position of the chosen gallery in list, or -1 when none is chosen.
	 */
	private int selectedGalleryIndex = -1;
	/**
	 * Id of the photo in the large preview, or -1 when the preview is empty.
	 */
	private long selectedImageId = -1;
	/**
	 * Id of the gallery to select, taken from the intent and kept in step with
	 * selectedGalleryIndex; -1 means none.
	 */
	private long selectedId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedId = getIntent().getLongExtra("com.calvalia.android.intent.action.SELECTED_ID",-1);
		int typeList = Constants.Types.GALLERIES_WITH_CHILDREN;
		String date = getApp().getDateTypeListReceived(typeList);
		// A null date means this list was never received, so there is no stored copy worth showing
		// first.
		isFillFromserver = (date == null);
		if (isFillFromserver) {
			refresh();
		} else {
			// A parentId of 0 is passed to the tasks as -1.
			GetGalleriesFromDBTask task = new GetGalleriesFromDBTask(this,
					parentId == 0 ? -1 : parentId);
			getTaskManager().executeTask(task, this, null);
		}
	}

	@Override
	protected void refresh() {
		isFillFromserver = true;
		GetGalleriesTask task = new GetGalleriesTask(this,
				parentId == 0 ? -1 : parentId, true);
		// Saving is left to the SaveNodeListTask that handleTaskResult starts once the list is
		// shown.
		task.setNoSaveToDB(true);
		getTaskManager().executeTask(task, this, null);
	}

	@Override
	public void handleTaskResult(TaskResult result) {
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if (GetGalleriesTask.class.equals(taskClass)) {
			// On the database path isFillFromserver stays false, so the follow-up server result
			// there only reaches super.handleTaskResult.
			if (isFillFromserver) {
				list = (List<Node>) result.getResult();
				setGalleries();
				// Cleared before the save starts, so later GetGalleriesTask results are not shown
				// or saved again.
				isFillFromserver = false;
				SaveNodeListTask task = new SaveNodeListTask(this, list, Constants.Types.GALLERIES,
						true);
				getTaskManager().executeTask(task, this, null);
			}
		} else if (GetGalleriesFromDBTask.class.equals(taskClass)) {
			list = (List<Node>) result.getResult();
			setGalleries();
			// After the stored copy is on screen, this server request carries the last galleries
			// date via setDate.
			GetGalleriesTask task = new GetGalleriesTask(this,
					parentId == 0 ? -1 : parentId, false);
			String date = getApp().getDateTypeListReceived(Constants.Types.GALLERIES);
			task.setDate(date);
			getTaskManager().executeTask(task, this, null);
		}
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
		if (GetGalleriesTask.class.equals(taskClass)) {

		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_photos);
	}

	@Override
	protected void setViews() {
		super.setViews();
		bigImage = (ImageView) findViewById(R.id.bigImage);

	}

	@Override
	protected void setActions() {
		super.setActions();
		bigImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both a gallery and a photo must be chosen; setGallery and onPhotoClick keep
				// these two fields current.
				if (selectedImageId != -1 && selectedGalleryIndex != -1) {
					Node node = list.get(selectedGalleryIndex);
					// The whole gallery node goes through the app object rather than the intent,
					// and PhotosSubActivity reads it back with getTempNode.
					getApp().setTempNode(node);
					getApp().setTempAnalitycsNode(node);
					Intent intent = new Intent(PhotosActivity.this,
							PhotosSubActivity.class);
					intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.SUB_PHOTOS);
					intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE",
							node.getName() + " - "
									+ node.getShortDescription());
					intent.putExtra("com.calvalia.android.intent.action.ID", selectedImageId);
					intent.putExtra("com.calvalia.android.intent.action.SELECTED_LIST_INDEX",
							selectedGalleryIndex);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Fills the photo grid with the chosen gallery's children and previews the first one. With no
	 * chosen gallery the grid is emptied and the preview is left as it is. A gallery with no
	 * children clears the preview through onPhotoClick(null).
	 */
	private void setGallery() {
		GridView photos = (GridView) findViewById(R.id.photos);
		List<Node> imageList = new ArrayList<Node>();
		if (selectedGalleryIndex != -1) {
			Node node = list.get(selectedGalleryIndex);
			boolean isFirstPhotoSet = false;
			if (node.getChildren() != null) {
				for (Node child : node.getChildren()) {
					imageList.add(child);
					if (!isFirstPhotoSet) {
						isFirstPhotoSet = true;
						onPhotoClick(child);
					}
				}
			}
			if (!isFirstPhotoSet) {
				onPhotoClick(null);
			}
		}
		PhotosAdapter photosAdapter = new PhotosAdapter(this, imageList, this);
		photos.setAdapter(photosAdapter);
	}

	// Fills full and icon image urls of each child from its image assets and
	// returns the url to show for the gallery itself.
	private String setImageUrl(Node nodeParent) {
		String result = null;
		if (nodeParent.getChildren() == null) {
			result = null;
		} else {
			// For each photo, the first image asset that has a file in the given format supplies
			// its url. If one asset holds several such files, the last one is used.
			for (Node node : nodeParent.getChildren()) {

				for (Asset asset : node.getAssets()) {
					boolean isFoundFull = false;
					if (asset.getType() == Constants.AssetTypes.IMAGE) {
						for (AssetFile assetFile : asset.getFiles()) {
							if ("full"
									.equalsIgnoreCase(assetFile.getFormat())) {
								isFoundFull = true;
								node.setImageUrl(assetFile.getUrl());
							}
						}
					}
					if (isFoundFull) {
						break;
					}

				}
				for (Asset asset : node.getAssets()) {
					boolean isFoundFull = false;
					if (asset.getType() == Constants.AssetTypes.IMAGE) {
						for (AssetFile assetFile : asset.getFiles()) {
							if ("big-icon-retina"
									.equalsIgnoreCase(assetFile.getFormat())) {
								isFoundFull = true;
								node.setIconImageUrl(assetFile.getUrl());
							}
						}
					}
					if (isFoundFull) {
						break;
					}

				}
			}
			GetNodeTask.setImageUrl(nodeParent);
			// The icon url is preferred, and the full url is used when there is no icon.
			result = nodeParent.getIconImageUrl() == null ? nodeParent
					.getImageUrl() : nodeParent.getIconImageUrl();
		}
		return result;
	}

	/**
	 * Rebuilds the gallery selection from selectedId and resets selectedGalleryIndex first. For
	 * example, with three galleries where the second has the id in selectedId, the index becomes 1
	 * and nodeReceived gets that node. If no id matches, selectedId drops to -1 and the grid stays
	 * empty. If ids repeat, the last match wins.
	 */
	private void setGalleries() {
		if (list == null) {
			list = new ArrayList<Node>();
		}
		selectedGalleryIndex = -1;
		ListView galleriesLL = (ListView) findViewById(R.id.galleries);

		// The galleries list is shown only when there are two or more galleries to choose from.
		if (list.size() > 1) {
			galleriesLL.setVisibility(View.VISIBLE);
			int i = 0;
			for (Node node : list) {
				if (node.getId() == selectedId) {
					selectedGalleryIndex = i;
					nodeReceived(node);
				}
				// i is bumped after the id check, so selectedGalleryIndex holds the position of
				// the match.
				i++;
				String imageUrl = setImageUrl(node);
				// The gallery's own image url becomes the icon or full url that setImageUrl
				// returns, which may be null.
				node.setImageUrl(imageUrl);
			}
			if (selectedGalleryIndex == -1) {
				selectedId = -1;
			}
			setGallery();
			GalleriesAdapter galleriesAdapter = new GalleriesAdapter(this,
					list, this);
			galleriesLL.setAdapter(galleriesAdapter);
		} else {
			galleriesLL.setVisibility(View.GONE);
			// A single gallery is always passed to nodeReceived and selected, whatever selectedId
			// holds, since the hidden galleries list leaves no other way to its photos. The return
			// value of setImageUrl is not used because the galleries list is hidden.
			if (list.size() == 1) {
				Node node = list.get(0);
				nodeReceived(node);
				selectedGalleryIndex = 0;
				selectedId = node.getId();
				setImageUrl(node);
			}
			if (selectedGalleryIndex == -1) {
				selectedId = -1;
			}
			setGallery();
		}
	}

	@Override
	public void onPhotoClick(Node item) {
		// null clears the preview and marks that no photo is selected, which disables the tap on
		// the preview.
		if (item == null) {
			bigImage.setImageDrawable(null);
			selectedImageId = -1;
		} else {
			String url = item.getImageUrl();
			BaseActivity.loadImage(this, url, bigImage);
			selectedImageId = item.getId();
		}
	}

	@Override
	public void onGalleryClick(Node item, int position) {
		// Rebuilding the grid also previews the new gallery's first photo.
		selectedGalleryIndex = position;
		selectedId = item.getId();
		setGallery();
	}
}
