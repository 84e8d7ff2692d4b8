package com.calvalia.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.AssetsAdapter;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.DeleteAllVideoTask;
import com.calvalia.android.services.tasks.GetDownloadedVideosTask;
import com.calvalia.android.services.tasks.OverwriteVideosToStayInSpecifiedSpaceAllocatedTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.AppTabs;
import com.calvalia.android.ui.DeleteListener;
import com.calvalia.android.ui.TabsImplementor;
import com.calvalia.android.util.Utils;
import com.mobeta.android.dslv.DragSortListView;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoManagerActivityBase extends BaseActivity implements AppOnClickListener, TabsImplementor {
	/**
	 * 2^20 bytes, used to turn byte counts into binary megabytes.
	 */
	public static final int BINARY_MEGABYTE = 1048576; // 2^20
	public static final int PERCENT_90 = 90;
	public static final int PERCENT_100 = 100;
	protected static final int PERCENT_25 = 25;
	protected static final int PERCENT_50 = 50;
	protected static final int PERCENT_75 = 75;
	protected static final int PERCENT_25_INDEX = 0;
	protected static final int PERCENT_50_INDEX = 1;
	protected static final int PERCENT_75_INDEX = 2;
	protected static final int PERCENT_100_INDEX = 3;
	protected static final int PERCENT_INDEX_COUNT = 4;

	
	protected int allocateSpaceForVideos = 0;
	private long videosSize;
	protected boolean isOverwriteVideosToStayInSpecifiedSpaceAllocated;
	private DragSortListView mDslv;
	protected List<Asset> allListItems;
	protected List<Asset> currentListItems;
	protected AppTabs appTabs;
	protected AssetsAdapter adapter;
	
	/**
	 * 
	 * Setups activity
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}
	
	/**
	 * 
	 * This method is called to refresh the UI of the activity
	 * 
	 */
	@Override
	protected void refresh() {
		GetDownloadedVideosTask task = new GetDownloadedVideosTask(this);
		this.getTaskManager().executeTask(task, this, null);
	}

	/**
	 * 
	 * Is called on destroy
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApp().setTempAssetList(null);
	}

	/**
	 * 
	 * Is called to initialise the sub tabs names
	 * and setup drag and drop support
	 * 
	 */
	@Override
	protected void setViews() {
		super.setViews();
		appTabs = new AppTabs(this, this);
		appTabs.setViews();
		mDslv = (DragSortListView) findViewById(R.id.list);
		FavoritesOrPlayListActivityBase.setDragSortListView(onDrop, mDslv);
	}

	/**
	 * 
	 * Is called for updating view with changed allocated space for videos
	 * 
	 */
	@Override
	protected void allocateSpaceForVideosIsChanged() {
		// The local variable shadows the field. selectAllocateSpaceForVideos updates the field
		// itself.
		int allocateSpaceForVideos = getAllocateSpaceForVideos(this);
		selectAllocateSpaceForVideos(allocateSpaceForVideos, false, false);
	}
	
	/**
	 * 
	 * Is called for changing the state of check box
	 * Overwrite videos to stay in specified space
	 * 
	 */
	@Override
	protected void overwriteVideosToStayInSpecifiedSpaceIsChanged() {
		RelativeLayout overwriteVideos = (RelativeLayout)this.findViewById(R.id.overwriteVideos);
		overwriteVideos(overwriteVideos);
	}
	
	/**
	 * 
	 * Is called when the downloaded asset is changed
	 * 
	 */
	@Override
	protected void handleAssetsDownloadedChanged() {
		// This saves the current index again but does not start overwriting.
		selectAllocateSpaceForVideos(allocateSpaceForVideos, true, false);
		GetDownloadedVideosTask task = new GetDownloadedVideosTask(this);
		this.getTaskManager().executeTask(task, this, null);
	}

	/**
	 * 
	 * Is called to set video manager layout
	 * 
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_video_manager);
	}
	
	/**
	 * 
	 * Is called to save settings whether to overwrite
	 * the videos to stay in specified space
	 * 
	 */
	private void saveOverwriteVideosToStayInSpecifiedSpaceAllocated() {
		SharedPreferences sp = getSharedPreferences(
				"ichannelsportsSharedPreferences", MODE_PRIVATE);
		String user = sp.getString("EMAIL",
				null);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE" + user,
				isOverwriteVideosToStayInSpecifiedSpaceAllocated);
		editor.commit();
	}
	
	/**
	 * 
	 * Is called to the save setting
	 * for allocated space for videos
	 * 
	 * @param allocateSpaceForVideos
	 */
	protected void saveAllocateSpaceForVideos(int allocateSpaceForVideos) {
		SharedPreferences sp = getSharedPreferences(
				"ichannelsportsSharedPreferences", MODE_PRIVATE);
		String user = sp.getString("EMAIL",
				null);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ALLOCATE_SPACE_FOR_VIDEOS" + user,
				allocateSpaceForVideos);
		editor.commit();
	}

	/**
	 * 
	 * Is called after a downloaded asset is removed
	 * Threated video and audio as one storage
	 * 
	 * @param assetId
	 * @param isSd
	 */
	@Override
	protected void handleAssetDownloadedRemoved(long assetId, boolean isSd) {
		for (Asset assetTemp : allListItems) {
			// Matches the copy whose HD flag is the opposite of isSd, so removing the SD copy
			// keeps a downloaded HD copy of the same id, and the reverse.
			if (assetTemp.getId() == assetId && assetTemp.isHD() != isSd) {
				allListItems.remove(assetTemp);
				// On the All tab currentListItems is the same list object as allListItems.
				currentListItems.remove(assetTemp);
				adapter.notifyDataSetChanged();
				// The break is required: removing from allListItems inside its for-each loop would
				// throw ConcurrentModificationException on the next iteration.
				break;
			}
		}
		calcVideosSize();
		setInfo();
	}
	
	/**
	 * 
	 * Is called after all downloaded assets are removed
	 * 
	 */
	@Override
	protected void handleAllAssetsDownloadedRemoved() {
		allListItems.clear();
		currentListItems.clear();
		adapter.notifyDataSetChanged();
		calcVideosSize();
		setInfo();
	}

	/**
	 * 
	 * Is called to calculate the size of video files
	 * 
	 */
	private void calcVideosSize() {
		videosSize = 0;
		for (Asset asset : allListItems) {
			videosSize += asset.getSize();
		}
	}

	/**
	 * 
	 * Is called to handle the application task result
	 * at the end of the task execution
	 * 
	 * @param result
	 */
	@Override
	public void handleTaskResult(TaskResult result) {
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		if (GetDownloadedVideosTask.class.equals(taskClass)) {
			// Sorted into the user's saved order before the tab and the app-wide list receive it.
			// Results whose info is null never match any task class and are ignored.
			allListItems = (List<Asset>) result.getResult();
			allListItems = FavoritesOrPlayListActivityBase.userAssetSort(this, allListItems);
			findViewById(R.id.video_package_info_tab).setVisibility(View.VISIBLE);
			onTabChanged(this.appTabs.getCurrentTab());
			// Cleared again in onDestroy.
			getApp().setTempAssetList(allListItems);
		}
	}

	/**
	 * 
	 * Is called to fill the all tab
	 * which contains all the videos and audio downloaded by the user
	 * 
	 */
	private void fillAllTab() {
		// This shares the list rather than copying it, so reordering or removing in the All tab
		// changes allListItems directly.
		currentListItems = allListItems;
		fillTab();
	}

	/**
	 * 
	 * Is called to fill the videos tab
	 * which contains all the videos downloaded by the user
	 * 
	 */
	private void fillVideosTab() {
		currentListItems = new ArrayList<Asset>();
		for (Asset asset : allListItems) {
			// type 1 is video
			if (asset.getType() == Constants.AssetTypes.VIDEO) {
				currentListItems.add(asset);
			}
		}
		fillTab();
	}
	
	/**
	 * 
	 * Is called to fill the audio tab
	 * which contains all the audio downloaded by the user
	 * 
	 */
	private void fillAudioTab() {
		currentListItems = new ArrayList<Asset>();
		for (Asset asset : allListItems) {
			// type 3 is audio
			if (asset.getType() == Constants.AssetTypes.AUDIO) {
				currentListItems.add(asset);
			}
		}
		fillTab();
	}

	/**
	 * 
	 * Is called to fill the tab with the 
	 * videos and audio downloaded by the user
	 * 
	 */
	private void fillTab() {
		calcVideosSize();
		setInfo();
		DeleteListener deleteFavoriteListener = null;
		if (this instanceof DeleteListener) {
			deleteFavoriteListener = (DeleteListener) this;
		}
		// A new adapter is built on every tab fill, and the row layout follows the current edit
		// mode.
		adapter = new AssetsAdapter(this, currentListItems, isEditMode() ? R.layout.edit_list_item_with_subtitle : R.layout.list_item_with_subtitle,
				deleteFavoriteListener, this);
		adapter.setDownloadNeeded(true);
		adapter.setSetAssetType(true);
		getListView().setAdapter(adapter);
	}
	
	/**
	 * 
	 * Is called to get the percent of storage allocated for storing videos
	 * 
	 * @param allocateSpaceForVideos
	 * @return
	 */
	public static int getPercent(int allocateSpaceForVideos) {
		// Index 0 and any value outside 1 to 3 fall back to 25 percent.
		int persent = PERCENT_25;
		if (allocateSpaceForVideos == PERCENT_50_INDEX) {
			persent = PERCENT_50;
		} else if (allocateSpaceForVideos == PERCENT_75_INDEX) {
			persent = PERCENT_75;
		} else if (allocateSpaceForVideos == PERCENT_100_INDEX) {
			persent = PERCENT_100;
		}
		return persent;
	}

	/**
	 * 
	 * Is called to get the index of the selected fixed value of memory allocated to store videos 
	 * 
	 * @param context
	 * @return
	 */
	public static int getAllocateSpaceForVideos(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"ichannelsportsSharedPreferences", MODE_PRIVATE);
		String user = sp.getString("EMAIL",
				null);
		// The key is suffixed with the stored email. With no email, string concatenation turns
		// null into "null", so all such users share one key. With nothing stored, the default is
		// the 75% index.
		return sp.getInt("ALLOCATE_SPACE_FOR_VIDEOS" + user,
				PERCENT_75_INDEX);
	}

	/**
	 * 
	 * Is called to get the user's choice of overwriting
	 * the videos which exceed the specified memory allocated store videos
	 * 
	 */
	protected void setOverwriteVideosToStayInSpecifiedSpaceAllocated() {
		SharedPreferences sp = getSharedPreferences(
				"ichannelsportsSharedPreferences", MODE_PRIVATE);
		String user = sp.getString("EMAIL",
				null);
		// Defaults to true when nothing is stored for this user.
		this.isOverwriteVideosToStayInSpecifiedSpaceAllocated = sp.getBoolean("OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE" + user,
				true);
	}
	
	/**
	 * 
	 * Is called to show the description about the storage
	 * 
	 */
	protected void setInfo() {
		// currentListItems stays null until the first GetDownloadedVideosTask result arrives, and
		// the menu setup can reach this earlier.
		if (currentListItems == null) {
			return;
		}
		int countVideoDownloaded = currentListItems.size();
		// Whole binary megabytes, truncated: 3,670,016 bytes gives 3.
		final long used = videosSize / BINARY_MEGABYTE;
		int persent = getPercent(allocateSpaceForVideos);
		int sDcardSize = Utils.getStorageSize(this);
		// Example: storage 16000 at 75% gives 12000; with used 3000, free is 9000 and the bar is
		// 25.0% full.
		int sDcardSizeAllocated = sDcardSize * persent / PERCENT_100;
		long free = sDcardSizeAllocated - used;
		double percentW = ((double) used * PERCENT_100) / sDcardSizeAllocated;
		// When the allocation is 0 or already exceeded, free is clamped to 0 and the bar is drawn
		// full. This also replaces the Infinity or NaN that the division above gives when the
		// allocation is 0.
		if (free <= 0) {
			free = 0;
			percentW = PERCENT_100;
		}
		final Resources res = getResources();
		int resString;
		if (getString(R.string.videos).equals(appTabs.getCurrentTab())) {
			resString = R.string.videos_downloaded;
		} else if (getString(R.string.audio).equals(appTabs.getCurrentTab())) {
			resString = R.string.audio_downloaded;
		} else {
			resString = R.string.all_downloaded;
		}
		String videoDownloadedText = String.format(res.getString(resString), countVideoDownloaded);
		TextView videoDownloaded = (TextView) findViewById(R.id.video_downloaded);
		videoDownloaded.setText(videoDownloadedText);
		String usedText = String.format(res.getString(R.string.used), used, free, persent);
		TextView usedTV = (TextView) findViewById(R.id.used);
		usedTV.setText(usedText);
		LinearLayout bgVideoManagerIndicator = (LinearLayout)findViewById(R.id.bgVideoManagerIndicator);
		final double percentWFinal = percentW;
		// The bar's width is 0 until layout has run, so the fill width is set from the first
		// layout pass. The listener then removes itself, so each setInfo call resizes the bar
		// once.
		ViewTreeObserver vto = bgVideoManagerIndicator.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			
		    @Override 
		    public void onGlobalLayout() { 
		    	int w = (int) (bgVideoManagerIndicator.getWidth() * percentWFinal / PERCENT_100);
		    	LinearLayout videoManagerIndicator = (LinearLayout)findViewById(R.id.video_manager_indicator);
		    	RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(w, res.getDimensionPixelSize(R.dimen.video_manager_indicator_h));
		    	llp.width = w;
		    	videoManagerIndicator.setLayoutParams(llp);
		    	bgVideoManagerIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		    } 
		});
	}
	
	/**
	 * 
	 * Is called if one item from video manager menu is selected
	 * 
	 * @param v
	 */
	@Override
	protected void onVideoManagerMenuItemSelected(View v) {
		int viewId = v.getId();
		// When the Overwrite Videos to stay in specified space option is selected
		if (viewId == R.id.overwriteVideos) {
			Intent intent = new Intent();
			intent.setAction("com.calvalia.android.intent.action.OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE_IS_CHANGED");
			sendBroadcast(intent);
		// When the Delete option is selected
		} else if (viewId == R.id.deleteAllVideoManager) {
			deleteAll();
		}
	}
	
	/**
	 * 
	 * Is called when delete mode is active 
	 * or calls edit screen
	 * 
	 */
	private void deleteAll() {
		if (isEditMode()) {
			// Deletes every downloaded asset, whatever tab is showing.
			DeleteAllVideoTask task = new DeleteAllVideoTask(this, allListItems);
			this.getTaskManager().executeTask(task, this, null);
		} else {
			Intent intent = new Intent(this, EditVideoManagerActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.EDIT_VIDEO_MANAGER);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.video_manager));
			startActivity(intent);
		}
	}
	
	/**
	 * 
	 * Setups the view as per the user's choice of
	 * keeping the videos in the specified storage memory allocated
	 * 
	 * @param view
	 */
	protected void setUIToOverwriteVideos(View view) {
		ImageView favMenuImage = (ImageView)view.findViewById(R.id.ic_fav_roundOnImage);
		favMenuImage.setImageDrawable(getResources().getDrawable(
				isOverwriteVideosToStayInSpecifiedSpaceAllocated ? R.drawable.ic_fav_round_on : R.drawable.ic_fav_round_off));
		
		TextView overwriteVideosTV = (TextView) view.findViewById(R.id.overwriteVideosTV);
		overwriteVideosTV.setTextColor(getResources().getColor(
				isOverwriteVideosToStayInSpecifiedSpaceAllocated ? R.color.orange_color : R.color.dark_orange_color));
	}
	
	/**
	 * 
	 * Sets/Unsets option to keep the videos in specified storage memory allocated
	 * 
	 * @param view
	 */
	protected void overwriteVideos(View view) {
		// Flip, then persist, then redraw, so the stored value and the icon always agree.
		isOverwriteVideosToStayInSpecifiedSpaceAllocated = !isOverwriteVideosToStayInSpecifiedSpaceAllocated;
		saveOverwriteVideosToStayInSpecifiedSpaceAllocated();
		setUIToOverwriteVideos(view);
	}
	
	/**
	 * 
	 * Is called to setup the video manager menu
	 * 
	 */
	@Override
	protected void insertAllocateSpaceForVideosInMenu() {
		if (!isEditMode()) {
			((TextView)findViewById(R.id.deleteAllVideoManagerTV)).setText(R.string.delete);
		}
		LinearLayout favoritesMenu = (LinearLayout) findViewById(R.id.favoritesMenu);
		favoritesMenu.removeAllViews();
		// The loop index equals the PERCENT_*_INDEX constants, and it is also stored as the row's
		// String tag.
		for (int i = 0; i < PERCENT_INDEX_COUNT; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.fav_menu_list_item, null);
			EditText favMenuName = (EditText) view.findViewById(R.id.favMenuName);
			switch (i) {
			case PERCENT_25_INDEX:
				favMenuName.setText(R.string.percent25);
				break;
			case PERCENT_50_INDEX:
				favMenuName.setText(R.string.percent50);
				break;
			case PERCENT_75_INDEX:
				favMenuName.setText(R.string.percent75);
				break;
			case PERCENT_100_INDEX:
				favMenuName.setText(R.string.percent100);
				break;
			default:
			}
			view.setTag("" + i);
			final int iFinal = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAllocateSpaceForVideos(iFinal, true, true);
				}
			});
			// The EditText is used only as a label. With focus disabled it cannot be edited, and
			// its own click listener makes taps on the text select the row too.
			favMenuName.setFocusable(false);
			favMenuName.setCursorVisible(false);
			favMenuName.setFocusableInTouchMode(false);
			favMenuName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAllocateSpaceForVideos(iFinal, true, true);
				}
			});
			favoritesMenu.addView(view);
		}
		// The stored choice is read back after the rows exist, so that its row can be marked
		// selected.
		allocateSpaceForVideos = getAllocateSpaceForVideos(this);
		selectAllocateSpaceForVideos(allocateSpaceForVideos, false, false);
		setOverwriteVideosToStayInSpecifiedSpaceAllocated();
		RelativeLayout overwriteVideos = (RelativeLayout) findViewById(R.id.overwriteVideos);
		setUIToOverwriteVideos(overwriteVideos);
	}
	
	/**
	 * 
	 * Is called to change/select memory storage allocated for videos
	 * 
	 * @param tag
	 * @param isSave
	 * @param isOverwrite
	 */
	protected void selectAllocateSpaceForVideos(int tag, boolean isSave, boolean isOverwrite) {
		// This receives the previous index, so it must run before the field is overwritten.
		com.calvalia.android.ui.Utils.selectItemInMenu(this, tag, allocateSpaceForVideos, false);
		allocateSpaceForVideos = tag;
		// The load paths pass isSave false so they do not rewrite the stored value. Only taps on a
		// menu row pass isOverwrite true, which starts the overwrite task or, when overwriting is
		// off, broadcasts the change instead.
		if (isSave) {
			saveAllocateSpaceForVideos(tag);
			if (isOverwrite) {
				if (isOverwriteVideosToStayInSpecifiedSpaceAllocated) {
					OverwriteVideosToStayInSpecifiedSpaceAllocatedTask task = new OverwriteVideosToStayInSpecifiedSpaceAllocatedTask(
							this, 0L);
					this.getTaskManager().executeTask(task, this, null);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.calvalia.android.intent.action.ALLOCATE_SPACE_FOR_VIDEO_CHANGED");
					sendBroadcast(intent);
				}
			}
		}
		setInfo();
		handleOnClick(null);
	}

	@Override
	public void appOnClick(int position, View view) {
		// position indexes currentListItems because that list backs the adapter.
		Asset asset = this.currentListItems.get(position);
		openAsset(this, asset);
	}

	/**
	 * 
	 * Is called if one asset from downloaded videos list is selected
	 * 
	 * @param asset
	 */
	public static void openAsset(BaseActivity  activity, Asset asset) {
		// type 3 is audio
		boolean isAudio = asset.getType() == Constants.AssetTypes.AUDIO;
		// Type 3 opens the music screen. Every other type goes to the video player.
		if (isAudio) {
			Intent intent = new Intent(activity, MusicActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.MUSIC);
			intent.putExtra("com.calvalia.android.intent.action.ID", asset.getVideoId());
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", asset.getTitle());
			intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, VideoPlayerNowPlayingActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_PLAYER);
			intent.putExtra("com.calvalia.android.intent.action.ID", asset.getVideoId());
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", asset.getId());
			intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", true);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", asset.getTitle());
			// The player expects an SD flag, the inverse of isHD.
			intent.putExtra("com.calvalia.android.intent.action.IS_SD", !asset.isHD());
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 
	 * Listens to the drop events on changing list item sorting
	 * 
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				List<Asset> data = currentListItems;
				// Both indices must be found before the move. On the All tab data and allListItems
				// are one list, so the move above already reorders it. On a filtered tab the same
				// move is repeated on the full list, placing the item where the drop target stood.
				if (data != null && data.size() > from && data.size() > to) {
					Asset item = data.get(from);
					Asset itemto = data.get(to);
					int allfrom = allListItems.indexOf(item);
					int allto = allListItems.indexOf(itemto);
					data.remove(from);
					data.add(to, item);
					if (!getString(R.string.all).equals(appTabs.getCurrentTab())) {
						allListItems.remove(allfrom);
						allListItems.add(allto, item);
					}
					FavoritesOrPlayListActivityBase.saveUserSort(VideoManagerActivityBase.this, allListItems);
				}
			}
		}
	};

	@Override
	public int getSelectedViewIndex() {
		// -1 means no view is selected.
		return -1;
	}

	@Override
	public void setSelectedViewIndex(int position, View view) {
	}

	@Override
	public List<String> getTabsNames() {
		ArrayList<String> sectionNames = new ArrayList<String>();
		sectionNames.add(this.getString(R.string.all));
		sectionNames.add(this.getString(R.string.videos));
		sectionNames.add(this.getString(R.string.audio));
		return sectionNames;
	}
	
	/**
	 * 
	 * Is called to return the tabs name which are selected at the start
	 * 
	 */
	@Override
	public String getStartCurrentTabName() {
		return this.getString(R.string.all);
	}

	/**
	 * 
	 * Is called to get the specified the layout
	 * 
	 */
	@Override
	public int getPageLayoutId() {
		return R.layout.tav_video_manager;
	}

	/**
	 * 
	 * Is called to tab change event
	 * 
	 */
	@Override
	public void onTabChanged(String currentTab) {
		if (this.getString(R.string.all).equals(currentTab)) {
			fillAllTab();
		} else if (this.getString(R.string.videos).equals(currentTab)) {
			fillVideosTab();
		} else if (this.getString(R.string.audio).equals(currentTab)) {
			fillAudioTab();
		}
	}
	
	/**
	 * 
	 * Is called to whether screen is in edit mode or not
	 * 
	 * @return
	 */
	protected abstract boolean isEditMode();
}
