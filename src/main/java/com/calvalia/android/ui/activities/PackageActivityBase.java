/*
 * Shows packages, galleries and albums as tabs of horizontally scrolling tile sections, with a
 * MultiImage running over the current tab's nodes. onCreate loads from the server when any of the
 * three received dates is missing, and from the database otherwise. A database result fills the
 * tabs and then asks the server for updates using the three dates. A server result is saved, and
 * when the save completes the lists are read back from the database and the tabs are filled again.
 * The server result fills the tabs directly only during a full server load. The static helpers
 * build sections into any activity that has a packageLayout.
 */
package com.calvalia.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.calvalia.android.Constants;
import com.calvalia.android.adapters.PackageAdapter;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.PackageGalleryAlbumLists;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.GetPackageGalleryAlbumFromDBTask;
import com.calvalia.android.services.tasks.GetPackageGalleryAlbumTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.calvalia.android.ui.MultiImage;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PackageActivityBase extends CategoriesAndChannelActivityBase {
	/**
	 * Replaced by every load result. fillTab reads it, so it must be set before the tabs are
	 * filled.
	 */
	private PackageGalleryAlbumLists packageGalleryAlbumLists;


	/**
	 * Tile height as a fraction of tile width. A 500 px wide tile is (int) 428.5 = 428 px high.
	 */
	public static final float SECTION_H_TO_W = 0.857f;
	/**
	 * The screen width is split into this many tile columns before the margin is taken off.
	 */
	private static final int COLUMN_COUNT = 2;
	
	private LinearLayout selectedLayout;
	private MultiImage multiImage;

	/**
	 * True while a full server load is pending, so that its result fills the tabs at once.
	 */
	private boolean isFillFromserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A LinkedHashMap keeps the insertion order, packages, galleries, albums. The keys are the
		// localized labels, and each starts with an empty list.
		categoryTypes = new LinkedHashMap<String, List<Node>>();
		categoryTypes.put(getString(R.string.packages), new ArrayList<Node>());
		categoryTypes.put(getString(R.string.galleries), new ArrayList<Node>());
		categoryTypes.put(getString(R.string.albums), new ArrayList<Node>());

		isFillTabsByW = true;

		String albumDate = getApp().getDateTypeListReceived(Constants.Types.ALBUMS);
		String galleryDate = getApp().getDateTypeListReceived(Constants.Types.GALLERIES);
		String packageDate = getApp().getDateTypeListReceived(Constants.Types.PACKAGE);

        // A single missing date is enough to force a full server load.
        isFillFromserver = packageDate == null || galleryDate == null || albumDate == null;
		
		if (isFillFromserver) {
			refresh();
		} else {

			GetPackageGalleryAlbumFromDBTask task = new GetPackageGalleryAlbumFromDBTask(this);
			getTaskManager().executeTask(task, this, null);
		}
	}

	public void onPause() {
		super.onPause();
		// multiImage stays null until the first fillTab, so every lifecycle forward checks for it.
		if (multiImage != null) {
			multiImage.onPause();
		}

	}

	public void onResume() {
		super.onResume();
		if (multiImage != null) {
			multiImage.onResume();
		}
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
	
	@Override
	protected void fillTab() {
		LinearLayout packageLayout = (LinearLayout) findViewById(R.id.packageLayout);
		packageLayout.removeAllViews();


		List<Node> nodes = null;
			List<Node> nodesNew = null;
			List<Node> nodesOther = null;

        // The current item's type is compared with the type mapped from each localized label. Any
        // type that is neither packages nor galleries falls through to albums.
        if(currentMenuItem.getType() == Constants.PACKAGES_GALLERIES_ALBUMS.get(getString(R.string.packages))) {
			mSelectedMenuIndexTemp = Constants.Menu.Ids.PACKAGES;
			screenTitle = currentMenuItem.getTitle();
			nodes = packageGalleryAlbumLists.getPackages();
			nodesNew = packageGalleryAlbumLists.getPackagesNew();
			nodesOther = packageGalleryAlbumLists.getPackagesOther();

		}
		else if (currentMenuItem.getType() == Constants.PACKAGES_GALLERIES_ALBUMS
				.get(getString(R.string.galleries))) {
			mSelectedMenuIndexTemp = Constants.Menu.Ids.GALLERIES;
			screenTitle = currentMenuItem.getTitle();
			nodes = packageGalleryAlbumLists.getGallerys();
			nodesNew = packageGalleryAlbumLists.getGallerysNew();
			nodesOther = packageGalleryAlbumLists.getGallerysOther();
		} else {
			mSelectedMenuIndexTemp = Constants.Menu.Ids.ALBUMS;
			screenTitle = currentMenuItem.getTitle();
			nodes = packageGalleryAlbumLists.getAlbums();
			nodesNew = packageGalleryAlbumLists.getAlbumsNew();
			nodesOther = packageGalleryAlbumLists.getAlbumsOther();
		}
		// The last argument is true only on the galleries tab, which setTab reduces to its "new"
		// section.
		setTab(this, nodes, nodesNew, nodesOther, currentMenuItem.getType() == Constants.PACKAGES_GALLERIES_ALBUMS
				.get(getString(R.string.galleries)));

		// The previous MultiImage is stopped before it is replaced, so only the current tab's
		// images keep running.
		if (multiImage != null) {
			multiImage.stop();
		}
		// Uses the popular list when it has items and falls back to the other list. nodes must not
		// be null here.
		multiImage = new MultiImage(this, nodes.size() !=0 ? nodes: nodesOther);
		multiImage.start();
	}
	
	@Override
	protected void refresh() 
	{
        // Makes the coming server result fill the tabs directly in handleTaskResult.
        isFillFromserver = true;

		GetPackageGalleryAlbumTask task = new GetPackageGalleryAlbumTask(this,true);
		task.setNoSaveToDB(true);
		getTaskManager().executeTask(task, this, null);
	}
	
	/**
	 * Rebuilds packageLayout from scratch. A section is added only for a non-empty list, in the
	 * order new, popular, other, and galleries get only the new section. Each section is one tile
	 * high plus a margin above and below.
	 */
	public static void setTab(final BaseActivity context, final List<Node> nodes, final List<Node> nodesNew,
			final List<Node> nodesOther, final boolean isGallery) {
		final LinearLayout packageLayout = (LinearLayout) context.findViewById(R.id.packageLayout);
		packageLayout.removeAllViews();
String newStr = context.getString(R.string.lbl_new);
String popularStr = context.getString(R.string.popular);
String otherStr = context.getString(R.string.other);
final HorizontalListView sectionNew;
		if (nodesNew != null && nodesNew.size() > 0) {
			sectionNew = addSection(context, newStr);
		} else {
			sectionNew = null;
		}

		final HorizontalListView sectionPackeges;
		if (!isGallery && nodes != null && nodes.size() > 0) {
			sectionPackeges = addSection(context, popularStr);
		} else {
			sectionPackeges = null;
		}
		final HorizontalListView sectionPackaegesOther;
		if (!isGallery && nodesOther != null && nodesOther.size() > 0) {
			sectionPackaegesOther = addSection(context, otherStr);
		} else {
			sectionPackaegesOther = null;
		}

		final int margin = context.getResources().getDimensionPixelSize(R.dimen.Layout_Padding_VerySmall);
		// For example, on a 1080 px screen with an 8 px margin, itemW = 1080 / 2 - 8 = 532, itemH
		// = 455 and the section height is 471.
		final int itemW = getItemW(context);

		final int itemH = (int) (itemW * SECTION_H_TO_W);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				itemH + (margin * 2));
		LinearLayout.LayoutParams lpLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0);

		if (sectionNew != null) {
			sectionNew.setLayoutParams(lp);
		}
		if (!isGallery && sectionPackeges != null) {
			sectionPackeges.setLayoutParams(lp);
		}
		if (!isGallery && nodesOther.size() != 0 && sectionPackaegesOther != null) {
			sectionPackaegesOther.setLayoutParams(lp);
		}
		if (!isGallery && sectionPackeges != null) {

			final PackageAdapter packageAdapter = new PackageAdapter(context, nodes, itemW, itemH);
			sectionPackeges.setAdapter(packageAdapter);
			// Each listener captures its own section's list and adapter, so the position indexes
			// that list.
			sectionPackeges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					onNodeClick(isGallery, context, nodes, postion, packageAdapter);

				}
			});
		}
		if (sectionNew != null) {
			final PackageAdapter newpackageAdapter = new PackageAdapter(context, nodesNew, itemW, itemH);
			sectionNew.setAdapter(newpackageAdapter);
			sectionNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					onNodeClick(isGallery, context, nodesNew, postion, newpackageAdapter);

				}
			});
		}
		if (!isGallery && sectionPackaegesOther != null) {
			final PackageAdapter otherpackageAdapter = new PackageAdapter(context, nodesOther, itemW, itemH);
			sectionPackaegesOther.setAdapter(otherpackageAdapter);
			sectionPackaegesOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					onNodeClick(isGallery, context, nodesOther, postion, otherpackageAdapter);

				}
			});
		}
	}

	private static void onNodeClick(final boolean isGallery, final BaseActivity context, final List<Node> nodes, int postion,
			final PackageAdapter adapter) {
		// A gallery opens PhotosActivity with its id. Any other node goes to context.openActivity.
		if (isGallery) {
			Intent intent = new Intent(context, PhotosActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.PHOTOS);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", context.getString(R.string.photos));
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", nodes.get(postion).getId());
			context.startActivity(intent);
		} else {
			context.openActivity(nodes.get(postion));
		}

		// Marks the tapped tile as selected and redraws the section to show it.
		adapter.setSelectedPosition(postion);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends a tile to a section. The first child gets no left margin and later children get
	 * twice the margin, with one margin above and below. The tile size matches getItemW and
	 * SECTION_H_TO_W.
	 */
	public static void addPackage(Activity ctx, LinearLayout section, View view) {
		int margin = ctx.getResources().getDimensionPixelSize(R.dimen.Layout_Padding_VerySmall);
		int marginLert =0;
		int marginRight =0;
		if (section.getChildCount() != 0) {
			marginLert = margin * 2;
		}
		
		section.addView(view);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int itemW = width / COLUMN_COUNT - margin;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemW,
				(int) (itemW * SECTION_H_TO_W));
		layoutParams.setMargins(marginLert, margin, marginRight, margin);
		view.setLayoutParams(layoutParams);
	}
	@Override
	public void handleTaskResult(TaskResult result) 
	{
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if(GetPackageGalleryAlbumFromDBTask.class.equals(taskClass))
		{
			// Cached lists are shown first, then a server request follows carrying the three
			// stored dates.
			packageGalleryAlbumLists = (PackageGalleryAlbumLists) result.getResult();
			fillTabs();


			GetPackageGalleryAlbumTask task = new GetPackageGalleryAlbumTask(this, false);

			String albumDate = getApp().getDateTypeListReceived(Constants.Types.ALBUMS);
			String galleryDate = getApp().getDateTypeListReceived(Constants.Types.GALLERIES);
			String packageDate = getApp().getDateTypeListReceived(Constants.Types.PACKAGE);

			task.setDateAlbum(albumDate);
			task.setDateGallery(galleryDate);
			task.setDatePackage(packageDate);
			getTaskManager().executeTask(task, this, null);

		}
		else  if (GetPackageGalleryAlbumTask.class.equals(taskClass)) {
			packageGalleryAlbumLists = (PackageGalleryAlbumLists) result.getResult();

			// allNodes and nodeTypes are parallel: index i of one holds the type for the list at
			// index i of the other. That gives three album lists, three gallery lists and three
			// package lists, and both must keep the same order.
			List<List<Node>> allNodes = new ArrayList<List<Node>>();
			List<Integer> nodeTypes = new ArrayList<Integer>();
			
			allNodes.add(packageGalleryAlbumLists.getAlbums());
			allNodes.add(packageGalleryAlbumLists.getAlbumsNew());
			allNodes.add(packageGalleryAlbumLists.getAlbumsOther());

			allNodes.add(packageGalleryAlbumLists.getGallerys());
			allNodes.add(packageGalleryAlbumLists.getGallerysNew());
			allNodes.add(packageGalleryAlbumLists.getGallerysOther());

			allNodes.add(packageGalleryAlbumLists.getPackages());
			allNodes.add(packageGalleryAlbumLists.getPackagesNew());
			allNodes.add(packageGalleryAlbumLists.getPackagesOther());
			
			nodeTypes.add(Constants.Types.ALBUMS);
			nodeTypes.add(Constants.Types.ALBUMS);
			nodeTypes.add(Constants.Types.ALBUMS);

			nodeTypes.add(Constants.Types.GALLERIES);
			nodeTypes.add(Constants.Types.GALLERIES);
			nodeTypes.add(Constants.Types.GALLERIES);

			nodeTypes.add(Constants.Types.PACKAGE);
			nodeTypes.add(Constants.Types.PACKAGE);
			nodeTypes.add(Constants.Types.PACKAGE);


			SaveNodeListTask task = new SaveNodeListTask(this, allNodes, nodeTypes, true);
            getTaskManager().executeTask(task, this, null);

			// During a full load the server result fills the tabs now. Otherwise the tabs are
			// refilled after the save, from the database.
			if(isFillFromserver){
                fillTabs();
                isFillFromserver = false;
            }
		}
		else if(SaveNodeListTask.class.equals(taskClass)){

            // This uses its own listener, so the database result goes to onTaskComplete and not
            // back to handleTaskResult. The round trip shows the lists exactly as they were saved.
            GetPackageGalleryAlbumFromDBTask getDbTask = new GetPackageGalleryAlbumFromDBTask(this);
            getTaskManager().executeTask(getDbTask, new OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(BaseTask task) {
                    try
                    {
                        // get() returns the completed task's result. Its checked exceptions are
                        // only printed, and an error result leaves the tabs as they are.
                        TaskResult<PackageGalleryAlbumLists> taskResult = ((GetPackageGalleryAlbumFromDBTask) task).get();
                        if(!taskResult.isError()) {
                            packageGalleryAlbumLists = taskResult.getResult();
                            fillTabs();
                        }
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        }
		// Every result, handled above or not, is also passed to the superclass.
		super.handleTaskResult(result);
	}
	
	@Override
	public void handleErrorTaskResult(TaskResult result) 
	{
		super.handleErrorTaskResult(result);
	}
	/**
	 * Half the screen width minus one margin. For example, 720 px with an 8 px margin gives 352
	 * px.
	 */
	public static int getItemW(Activity context) {
		int margin = context.getResources().getDimensionPixelSize(R.dimen.Layout_Padding_VerySmall);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width / COLUMN_COUNT - margin;
	}

	/**
	 * Appends a titled section to packageLayout, so sections appear in the order they are added,
	 * and returns its horizontal list for the caller to fill.
	 */
	public static HorizontalListView addSection(final Activity ctx, final String name) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View section = inflater.inflate(R.layout.package_section, null, false);
		LinearLayout packageLayout = (LinearLayout) ctx.findViewById(R.id.packageLayout);
		packageLayout.addView(section);
		TextView packageSectionTitle = (TextView) section.findViewById(R.id.packageSectionTitle);
		packageSectionTitle.setText(name);
		return (HorizontalListView) section.findViewById(R.id.horizontiallistview);

	}

	
}
