/*
 * Acts as the shared base for the app's screens. In onCreate it reads the launch extras into
 * fields, builds the action bar and the drawer menu, registers one receiver that turns app-wide
 * broadcasts into overridable hook calls, and starts a menu fetch. Task results come back through
 * onTaskComplete, which routes errors, permission denials and successes to hooks, the menu cache
 * and the sharing manager. onStart/onStop wrap an analytics session around a node that screens
 * pass to each other through App's temporary slot. openActivity and the menu handlers turn nodes
 * and menu ids into intents for the other screens.
 */
package com.calvalia.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.calvalia.android.Analytics;
import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.PrivacyPolicyActivity;
import com.calvalia.android.bl.AnalitycsBl;
import com.calvalia.android.bl.SharingManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.AsyncTaskManager;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.GetMenuTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.services.tasks.LogoutTask;
import com.calvalia.android.util.AppDialogManager;
import com.calvalia.android.util.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.wbcapp.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Base class of the application screens. Sets up the action bar, the drawer
 * menu with the "back" action bar button, analytics tracking and handling of
 * the common broadcasts and task results.
 */
public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener,
		OnTaskCompleteListener {

	/**
	 * Request code used by openComments with startActivityForResult; onActivityResult here only
	 * forwards results to the Facebook session.
	 */
	protected final int REQUEST_CODE_COMMENTS = 1;
	/**
	 * Search level override: when a subclass sets this to anything but -1, openSearch uses it in
	 * place of mSelectedMenuIndex.
	 */
	protected int mSelectedMenuIndexTemp = -1;
	/**
	 * Read from the SELECTED_MENU_INDEX extra, defaulting to SPLASH; it decides the options menu,
	 * whether the action bar is hidden, drawer highlighting and the analytics page index.
	 */
	private int mSelectedMenuIndex;
	/**
	 * Drawer view that handleOnClick closes after a click; it is set only by
	 * prepareVideoManagerActionBar or prepareFeaturedMenu and stays null otherwise.
	 */
	private ViewGroup mSubMenu;
	// The menu item, not its view, so that no finished screen is kept in memory.
	private static com.calvalia.android.model.MenuItem selectedMenuItem = null;
	/**
	 * Set only when prepareActionBar finds a drawer layout and the screen was not opened from
	 * settings; it gates every use of mDrawerToggle.
	 */
	private boolean isDrawerToggle;

	/**
	 * Copied from the FINISH_ALL_ACTIVITY extra by getIntentData and read once by
	 * checkFinishPrevActivity during onCreate.
	 */
	private boolean isFinishPrevActivities;

	/**
	 * Called when the refresh action bar item is chosen.
	 */
	protected abstract void refresh();

	/**
	 * Filled from SCREEN_TITLE, else MENU_NAME; setSelectedMenu fills it from the drawer only
	 * while it is still null.
	 */
	protected String screenTitle;

	/**
	 * Custom action bar view created in prepareActionBar; setTitle writes into it, so setTitle
	 * needs prepareActionBar to have run first.
	 */
	protected TextView actionBarTitle;

	/**
	 * Defaults to 0, which onCreate treats as "no item" when picking the node for view tracking.
	 */
	protected long itemId;
	/**
	 * Defaults to -1 when the PARENT_ID extra is missing.
	 */
	protected long parentId;
	/**
	 * Defaults to -1 when the NETWORK_ID extra is missing.
	 */
	protected long networkId;
	/**
	 * Set in every onStart so onStop can report the seconds spent since the screen became visible.
	 */
	private long viewStartTime;
	/**
	 * Holds the result of AnalitycsBl.startFlurry so that stopFlurry is only called for a session
	 * that started.
	 */
	private boolean isFlurryStarted;
	/**
	 * Node whose analytics session is restarted on every onStart; set by nodeReceived.
	 */
	private Node mNodeToSendAnalytics;
	/**
	 * Value returned by viewPage and handed back to endViewPage in onStop; it is cleared there so
	 * a page view is ended only once.
	 */
	private String viewPageStarted;

	/**
	 * One receiver instance per screen. Every screen alive between onCreate and onDestroy gets
	 * each broadcast, and each action is mapped to a hook that is empty in this class.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored; the ID, IS_SD and progress extras below fall back to -1,
			// true and 0 when absent.
			if (intent != null) {
				String action = intent.getAction();
				if ("com.calvalia.android.intent.action.UPDATE_FAVORITES_LIST".equals(action)) {
					updateFavoritesList();
				} else if ("com.calvalia.android.intent.action.USER_SORT".equals(action)) {
					userSort();
				} else if ("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY".equals(action)) {
					finishAllActivity();
				} else if ("com.calvalia.android.intent.action.UPDATE_FAVORITES_ITEMS".equals(action)
						|| "com.calvalia.android.intent.action.UPDATE_PLAYLIST_ITEMS".equals(action)) {
					updateFavoritesItems();
				} else if ("com.calvalia.android.intent.action.ASSET_DOWNLOADED_REMOVED".equals(action)) {
					handleAssetDownloadedRemoved(
							intent.getLongExtra("com.calvalia.android.intent.action.ID", -1),
							intent.getBooleanExtra("com.calvalia.android.intent.action.IS_SD", true));
				} else if ("com.calvalia.android.intent.action.ASSETS_DOWNLOADED_CHANGED".equals(action)) {
					handleAssetsDownloadedChanged();
				} else if ("com.calvalia.android.intent.action.OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE_IS_CHANGED"
						.equals(action)) {
					overwriteVideosToStayInSpecifiedSpaceIsChanged();
				} else if ("com.calvalia.android.intent.action.ALLOCATE_SPACE_FOR_VIDEO_CHANGED".equals(action)) {
					allocateSpaceForVideosIsChanged();
				} else if ("com.calvalia.android.intent.action.ALL_ASSETS_DOWNLOADED_REMOVED".equals(action)) {
					handleAllAssetsDownloadedRemoved();
				} else if ("com.calvalia.android.intent.action.SHOW_LOADING_VIDEO_DIALOG".equals(action)) {
					// Every live screen receives this broadcast, but only the one App last
					// recorded as current (in onResume or onCreate) shows the dialog; hiding is
					// sent to all of them.
					if (((App) getApplication()).getCurrentActivity() == BaseActivity.this) {
						showLoadingVideoDialog();
					}
				} else if ("com.calvalia.android.intent.action.HIDE_LOADING_VIDEO_DIALOG".equals(action)) {
					hideLoadingVideoDialog();
				} else if ("com.calvalia.android.intent.action.NODE_IS_NOT_DOWNLOADED".equals(action)) {
					handleNodeIsNotDownloaded(intent.getLongExtra("com.calvalia.android.intent.action.ID", -1));
				} else if ("com.calvalia.android.intent.action.NODE_DOWNLOADED".equals(action)) {
					handleNodeDownloaded(intent.getLongExtra("com.calvalia.android.intent.action.ID", -1));
				} else if ("com.calvalia.android.intent.action.ASSET_IS_NOT_DOWNLOADED".equals(action)) {
					handleAssetIsNotDownloaded(
							intent.getLongExtra("com.calvalia.android.intent.action.ID", -1),
							intent.getBooleanExtra("com.calvalia.android.intent.action.IS_SD", true));
				} else if ("com.calvalia.android.intent.action.ASSET_DOWNLOADED".equals(action)) {
					handleAssetDownloaded(
							intent.getLongExtra("com.calvalia.android.intent.action.ID", -1),
							intent.getBooleanExtra("com.calvalia.android.intent.action.IS_SD", true));
				} else if ("com.calvalia.android.intent.action.ASSET_DOWNLOAD_PROGRESS".equals(action)) {
					handleAssetDownloadProgress(
							intent.getLongExtra("com.calvalia.android.intent.action.ID", -1),
							intent.getIntExtra("com.calvalia.android.intent.action.ASSET_DOWNLOAD_PROGRESS_VALUE",
									0),
							intent.getBooleanExtra("com.calvalia.android.intent.action.IS_SD", true));
				} else if ("com.calvalia.android.intent.action.SURFACE_LAYOUT_SIZE_IS_CHANGED".equals(action)) {
					handleSurfaceLayoutSizeIsChanged();
				} else if ("com.calvalia.android.intent.action.FINISH_LOGIN_ACTIVITY".equals(action)) {
					// Only LoginActivity instances close themselves on this action; other screens
					// ignore it.
					if (BaseActivity.this instanceof LoginActivity) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Shorthand that always shows the thumbnail placeholder.
	 */
	public static void loadImage(Context context, String imageUrl, ImageView imageView) {
		loadImage(context, imageUrl, imageView, true);
	}

	/**
	 * Uses the Universal Image Loader singleton, which must already be initialised by
	 * initImageLoader. With a placeholder, the thumbnail appears for an empty URL, on failure and
	 * while loading; without one, the view is left as it is. Both variants cache in memory and on
	 * disc.
	 */
	public static void loadImage(Context context, String imageUrl, ImageView imageView,
			boolean usePlaceholder) {
		DisplayImageOptions options;
		if (usePlaceholder) {
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.thumbnail)
					.showImageOnFail(R.drawable.thumbnail)
					.showStubImage(R.drawable.thumbnail)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		} else {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,
				imageView, options);
	}

	/**
	 * Keeps the screen that App reports as current and finishes every other live screen that
	 * receives the broadcast.
	 */
	protected void finishAllActivity() {
		if (BaseActivity.this != getApp().getCurrentActivity()) {
			finish();
		}
	}

	protected void handleSurfaceLayoutSizeIsChanged() {
	}

	protected void userSort() {
	}

	private ListView listView;

	/**
	 * Empty receiver hooks from here on; subclasses override the ones they need, and the receiver
	 * passes id -1 when the extra was missing.
	 */
	protected void handleAssetDownloadedRemoved(long id, boolean isSd) {
	}

	protected void updateFavoritesItems() {
	}

	protected void allocateSpaceForVideosIsChanged() {
	}

	protected void overwriteVideosToStayInSpecifiedSpaceIsChanged() {
	}

	protected void handleAssetsDownloadedChanged() {
	}

	protected void handleAllAssetsDownloadedRemoved() {
	}

	protected void handleAssetDownloadProgress(long id, int progress, boolean isSd) {
	}

	protected void handleNodeIsNotDownloaded(long id) {
	}

	protected void handleNodeDownloaded(long id) {
	}

	protected void handleAssetIsNotDownloaded(long id, boolean isSd) {
	}

	protected void handleAssetDownloaded(long id, boolean isSd) {
	}

	protected void showLoadingVideoDialog() {
	}

	protected void hideLoadingVideoDialog() {
	}

	protected void updateFavoritesList() {
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The clock starts on every onStart, so time in the background between onStop and onStart
		// is not counted.
		viewStartTime = System.currentTimeMillis();
		if (mNodeToSendAnalytics != null) {
			isFlurryStarted = AnalitycsBl.startFlurry(this, mNodeToSendAnalytics);
		} else {
			// If this screen has no node yet, it takes the one the previous screen left in App's
			// temporary slot. The slot is cleared so that a later screen does not pick it up
			// again.
			if (getApp().getTempAnalitycsNode() != null) {
				nodeReceived(getApp().getTempAnalitycsNode());
				getApp().setTempAnalitycsNode(null);
			}

		}

	}

	/**
	 * Stops any running session before starting one for the new node, so at most one session is
	 * open per screen. A page view is recorded only when the start succeeded, keyed by the current
	 * menu index.
	 */
	public void nodeReceived(Node node) {
		this.mNodeToSendAnalytics = node;
		if (isFlurryStarted) {
			AnalitycsBl.stopFlurry(this);
		}

		isFlurryStarted = AnalitycsBl.startFlurry(this, mNodeToSendAnalytics);
		if (isFlurryStarted) {
			viewPageStarted = AnalitycsBl.viewPage(node, this, mSelectedMenuIndex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The page view is ended before the session stops, because endViewPage needs the running
		// session.
		if (isFlurryStarted) {
			if (viewPageStarted != null) {
				AnalitycsBl.endViewPage(this, mSelectedMenuIndex, viewPageStarted);
				viewPageStarted = null;
			}
			AnalitycsBl.stopFlurry(this);
			isFlurryStarted = false;

		}

		// Whole seconds, truncated: 95400 ms gives 95. The time is reported against a throwaway
		// Node carrying only getId(), which is itemId.
		int time = (int) ((System.currentTimeMillis() - viewStartTime) / 1000);
		Node tmpNode = new Node();
		tmpNode.setId(getId());
		Analytics.trackSpentTime(this, tmpNode, time);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results to the active Facebook session so that its login or permission flow can
		// finish.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false shows no options menu; that happens for the listed screens and for any
		// screen opened with OPENED_FROM_SETTINGS.
		boolean result = false;

		if (mSelectedMenuIndex != Constants.Menu.Ids.SETTINGS
				&& mSelectedMenuIndex != Constants.Menu.Ids.SEARCH
				&& mSelectedMenuIndex != Constants.Menu.Ids.COMMENTS
				&& mSelectedMenuIndex != Constants.Menu.Ids.SPLASH
				&& mSelectedMenuIndex != Constants.Menu.Ids.LOGIN
				&& mSelectedMenuIndex != Constants.Menu.Ids.PRIVACY_POLICY
				&& mSelectedMenuIndex != Constants.Menu.Ids.TERMS_OF_USE
				&& mSelectedMenuIndex != Constants.Menu.Ids.MESSAGES) {
			boolean isOpenedFromSettings = getIntent().getBooleanExtra(
					"OPENED_FROM_SETTINGS", false);
			if (!isOpenedFromSettings) {

				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu, menu);

				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		// The drawer toggle first gets the home button press; the switch runs only when there is
		// no toggle or the toggle did not consume the press.
		if (!isDrawerToggle || mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_search:
				openSearch();
				break;
			case R.id.action_refresh:
				refresh();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}

		return handled;
	}

	protected void openSearch() {

		// The search level is the current menu index unless mSelectedMenuIndexTemp overrides it.
		int levelType = mSelectedMenuIndex;
		long parentId = this.parentId;
		if (mSelectedMenuIndexTemp != -1) {
			levelType = mSelectedMenuIndexTemp;
		}
		// For channel-like levels (including the literal 32), the search is scoped under this
		// screen's own item: on a CHANNEL screen with itemId 42 and parentId 7, PARENT_ID becomes
		// 42. Video package and player levels send -1, and all other levels keep this.parentId.
		if (levelType == Constants.Menu.Ids.CHANNEL
				|| levelType == Constants.Menu.Ids.SUB_CHANNEL
				|| levelType == 32
				|| levelType == Constants.Menu.Ids.MUSIC
				|| levelType == Constants.Menu.Ids.SUB_PHOTOS) {
			parentId = itemId;
		} else if (levelType == Constants.Menu.Ids.VIDEO_PACKAGE
				|| levelType == Constants.Menu.Ids.VIDEO_PLAYER) {
			parentId = -1;
		}

		String title = screenTitle;
		if (levelType == Constants.Menu.Ids.FAVORITES) {
			title = getString(R.string.favorites);
		} else if (levelType == Constants.Menu.Ids.PLAYLISTS) {
			title = getString(R.string.playlists);
		}
		// Hands the current analytics node to SearchActivity, whose onStart picks it up through
		// App's temporary slot.
		app.setTempAnalitycsNode(mNodeToSendAnalytics);
		Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.SEARCH);
		intent.putExtra("com.calvalia.android.intent.action.SEARCH_LEVEL", levelType);
		intent.putExtra("com.calvalia.android.intent.action.PARENT_ID", parentId);

		intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", title);
		startActivity(intent);
	}

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Needs setContentView to have run, since it looks up drawer_layout and activity_layout;
	 * activity_layout must exist or the click wiring below fails. Favorites and playlists get a
	 * drawer without the home/up button, and other drawer screens get a toggle that swaps the
	 * action bar icon as the drawer opens and closes.
	 */
	protected void prepareActionBar() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		boolean isOpenedFromSettings = getIntent().getBooleanExtra("OPENED_FROM_SETTINGS",
				false);

		if (!isOpenedFromSettings && mDrawerLayout != null) {
			isDrawerToggle = true;
			if (mSelectedMenuIndex == Constants.Menu.Ids.FAVORITES
					|| mSelectedMenuIndex == Constants.Menu.Ids.PLAYLISTS) {
				ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(false);
			} else {

				mDrawerToggle = new ActionBarDrawerToggle(this /* host Activity */,
						mDrawerLayout, R.drawable.compat_action_bar_back_btn, // nav drawer image to replace
																							// 'Up' caret
						R.string.open_or_close_driver_description, // "open/close driver" description for
																					// accessibility
						R.string.open_or_close_driver_description
				) {
					@Override
					public void onDrawerClosed(View view) {

						getSupportActionBar().setIcon(R.drawable.compat_action_bar_ic);

					}

					@Override
					public void onDrawerOpened(View drawerView) {
						getSupportActionBar().setIcon(R.drawable.pressed_compat_action_bar_ic);
						// Hook run each time the drawer finishes opening.
						preOpenSubMenu();
					}
				};

				// Registers the toggle as the drawer listener so that the icon swap above happens.
				mDrawerLayout.setDrawerListener(mDrawerToggle);

				ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}
		View activityLayout = findViewById(R.id.activity_layout);

		// Clicks on the root layout reach handleOnClick; an untagged view only closes the drawer
		// there.
		activityLayout.setOnClickListener(this);
		// Splash and single-photo screens hide the action bar and skip building the drawer menu,
		// but the custom title view is still created below so that setTitle works on them too.
		if (mSelectedMenuIndex == Constants.Menu.Ids.SPLASH
				|| mSelectedMenuIndex == Constants.Menu.Ids.PHOTO) {
			hideActionBar();
		} else {
			prepareMenu();
		}

		// Inflated with no parent, so the layout params given to setCustomView are the ones in
		// effect.
		actionBarTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.action_bar_title,
				null);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setCustomView(actionBarTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setBackgroundDrawable(new ColorDrawable(App.actionbarColor));

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		// Resolves to the String overload below, which writes into the custom title view.
		setTitle(screenTitle);
	}

	private void hideActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
	}

	/**
	 * Writes to the custom action bar view, so calling it before prepareActionBar has run throws
	 * on the null field.
	 */
	public void setTitle(String title) {
		actionBarTitle.setText(title);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (isDrawerToggle && mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

	}

	/**
	 * Wires the delete-all and overwrite entries of the featured menu to this activity's onClick,
	 * then lets subclasses add their space allocation entry.
	 */
	private void prepareVideoManagerActionBar() {
		mSubMenu = (ViewGroup) findViewById(R.id.featuredMenuScrollView);

		ViewGroup featuredMenu = (ViewGroup) findViewById(R.id.featuredMenu);

		View deleteAllVideoManager = featuredMenu.findViewById(R.id.deleteAllVideoManager);
		View overwriteVideos = featuredMenu.findViewById(R.id.overwriteVideos);
		overwriteVideos.setOnClickListener(this);
		deleteAllVideoManager.setOnClickListener(this);
		insertAllocateSpaceForVideosInMenu();
	}

	protected void insertAllocateSpaceForVideosInMenu() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle exists only on drawer screens, so the configuration change is forwarded only
		// when one was created.
		if (isDrawerToggle && mDrawerToggle != null) {
			// Pass any configuration change to the drawer toggle
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

	}

	/**
	 * Runs only on drawer screens. It inserts one row per feature at positions 0..n-1, ahead of
	 * the layout's own rows, and tags each with feature id plus FEATUREDSTART so that clicks can
	 * be routed: feature id 3 gives FEATUREDSTART + 3. The row whose tag equals mSelectedMenuIndex
	 * is highlighted.
	 */
	private void prepareFeaturedMenu() {
		if (isDrawerToggle) {
			mSubMenu = (ViewGroup) findViewById(R.id.featuredMenuScrollView);

			ViewGroup featuredMenu = (ViewGroup) findViewById(R.id.featuredMenu);

			View child;

			View view;
			List<Feature> features = getApp().getFeatures();
			for (int i = 0; i < features.size(); i++) {
				Feature feature = features.get(i);
				view = LayoutInflater.from(this).inflate(R.layout.featured_menu_item, null, false);

				view.setTag(R.string.featured_tag, (int) (feature.getId() + Constants.Menu.Ids.FEATUREDSTART));

				TextView featured = (TextView) view.findViewById(R.id.featured);
				featured.setText(feature.getName());
				if (feature.getId() + Constants.Menu.Ids.FEATUREDSTART == mSelectedMenuIndex) {
					setSelectedMenu(featured, feature.getName());
				}

				featuredMenu.addView(view, i);

			}
			// Only TextView or RelativeLayout children get the click listener; other child types
			// stay inert.
			for (int i = 0; i < featuredMenu.getChildCount(); i++) {
				child = featuredMenu.getChildAt(i);
				if (child instanceof TextView || child instanceof RelativeLayout) {
					child.setOnClickListener(this);
				}
			}

			// Built-in menu ids sit below FEATUREDSTART. Each relation row holds layout view id,
			// menu id and title string resource; the first row matching the current index is
			// highlighted and the method returns.
			if (mSelectedMenuIndex < Constants.Menu.Ids.FEATUREDSTART) {
				for (int i = 0; i < Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION.length; i++) {
					if (mSelectedMenuIndex == Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION[i][1]) {
						TextView selectedItem = (TextView) featuredMenu
								.findViewById(Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION[i][0]);

						setSelectedMenu(selectedItem,
								getString(Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION[i][2]));
						return;
					}
				}

			}

		}

	}

	/**
	 * Rebuilds the drawer from App.menuTaskResult, a list of groups of items, removing old rows
	 * first so that repeated calls do not duplicate them. Each item is followed by a small
	 * separator, and groups are divided by a larger one, with none after the last: groups of 2 and
	 * 1 give item, sep, item, sep, group sep, item, sep.
	 */
	private void prepareMenu() {
		ViewGroup featuredMenu = (ViewGroup) findViewById(R.id.featuredMenu);
		if (featuredMenu != null) {
			TextView item;
			View view;
			featuredMenu.removeAllViews();
			// Items whose type is the literal 32 start the logout flow. Other types are mapped to
			// an activity class; the new screen is started and this one finishes, and a type with
			// no mapping starts nothing.
			View.OnClickListener menuClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof com.calvalia.android.model.MenuItem) {
						com.calvalia.android.model.MenuItem menuItem = (com.calvalia.android.model.MenuItem) v.getTag();
						if (menuItem.getType() == 32) {
							handlePedmissionDenied();

						} else {
							Class<?> activityClass = Constants.MENU_ITEMS_MAP.get(menuItem.getType());
							if (activityClass != null) {
								Intent intent = new Intent(BaseActivity.this, activityClass);
								intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
										Constants.MENU_IDS_MAP.get(activityClass));

								intent.putExtra("com.calvalia.android.intent.action.MENU_ITEM", menuItem);
								intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", menuItem.getTitle());
								startActivity(intent);

								finish();
							}

							if (v instanceof TextView) {
								// The static field keeps this choice across screens, so the next
								// screen's prepareMenu highlights the same item.
								selectedMenuItem = menuItem;
							}
						}

					}

				}
			};
			// Nothing is built until a menu result is cached. A fetch that finishes later updates
			// the cache for screens created afterwards; the drawer already on screen is not
			// rebuilt.
			if (App.menuTaskResult != null) {
				List<List<com.calvalia.android.model.MenuItem>> menuList = App.menuTaskResult;
				com.calvalia.android.model.MenuItem menuItem;
				for (int i = 0; i < menuList.size(); i++) {

					for (int j = 0; j < menuList.get(i).size(); j++) {
						menuItem = menuList.get(i).get(j);

						view = getLayoutInflater().inflate(R.layout.featured_menu_item, null);

						item = (TextView) view.findViewById(R.id.featured);
						item.setText(menuItem.getTitle());
						item.setTag(menuItem);
						item.setOnClickListener(menuClickListener);

						featuredMenu.addView(view);
						// set badge to item
						if (menuItem.getBadge() > 0) {

							// The badge is drawn only for positive counts, attached to the item's
							// text view.
							BadgeView badge = new BadgeView(this, item);
							badge.setText(menuItem.getBadge() + "");
							badge.setBadgePosition(1);
							badge.show();
						}

						// With nothing chosen yet, the first item of the first group becomes the
						// selection.
						if (selectedMenuItem == null && i == 0 && j == 0) {
							selectedMenuItem = menuItem;
						}
						// Items are matched by id with equals, so a MenuItem object received
						// through an intent still matches its counterpart in the cached list.
						if (menuItem.getId().equals(selectedMenuItem.getId())) {
							item.setSelected(true);
						} else {
							item.setSelected(false);
						}
						view = getLayoutInflater().inflate(R.layout.featured_menu_small_separator, null);

						featuredMenu.addView(view, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, getResources()
										.getDimensionPixelSize(R.dimen.Layout_Padding_VeryTiny)));

					}
					if (i != menuList.size() - 1) {
						view = getLayoutInflater().inflate(R.layout.featured_menu_separator, null);

						featuredMenu.addView(view, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, getResources()
										.getDimensionPixelSize(R.dimen.Layout_Padding_Small)));
					}
				}
			}
		}
	}

	/**
	 * Highlights the row's text; a title from the menu is used only when the intent supplied none.
	 */
	private void setSelectedMenu(TextView child, String title) {
		child.setTextColor(getResources().getColor(R.color.selected_menu_item_color));
		if (screenTitle == null) {
			screenTitle = title;
		}
	}

	protected void preOpenSubMenu() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		((App) getApplication()).setCurrentActivity(this);
		// Paired with the decrement in onPause, so App's count tracks how many screens are in the
		// resumed state.
		App.increaseActivityResumedCount();
	}

	@Override
	protected void onPause() {
		super.onPause();

		App.decreaseActivityResumedCount();
	}

	public AsyncTaskManager getTaskManager() {
		return taskManager;
	}

	private AsyncTaskManager taskManager;

	private AppDialogManager appDialogManager;
	private SharingManager sharingManager;
	private App app;

	protected ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		app = (App) getApplication();
		// Intent data is read before the layout and action bar are built, because prepareActionBar
		// and subclasses read the index, title and ids.
		getIntentData();

		((App) getApplication()).setCurrentActivity(this);

		// The finish-all broadcast goes out before this screen registers its receiver, so only the
		// older screens receive it and close.
		checkFinishPrevActivity();
		setContentView();
		mImageLoader = new ImageLoader(this);
		taskManager = new AsyncTaskManager(this);
		appDialogManager = new AppDialogManager(this);
		sharingManager = new SharingManager(this);
		// The task, dialog and sharing managers are created before prepareActionBar and the hooks
		// that may use them.
		prepareActionBar();

		IntentFilter categoryIntentFilter = new IntentFilter();
		// No receiver branch handles this action, so it arrives and is ignored.
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.TEMP");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.UPDATE_FAVORITES_LIST");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.USER_SORT");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.UPDATE_FAVORITES_ITEMS");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.UPDATE_PLAYLIST_ITEMS");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.SHOW_LOADING_VIDEO_DIALOG");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.HIDE_LOADING_VIDEO_DIALOG");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.FINISH_LOGIN_ACTIVITY");

		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ASSET_IS_NOT_DOWNLOADED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ASSET_DOWNLOADED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ASSET_DOWNLOAD_PROGRESS");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ALL_ASSETS_DOWNLOADED_REMOVED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ASSET_DOWNLOADED_REMOVED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ASSETS_DOWNLOADED_CHANGED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.OVERWRITE_VIDEOS_TO_STAY_IN_SPECIFIED_SPACE_IS_CHANGED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.ALLOCATE_SPACE_FOR_VIDEO_CHANGED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.SURFACE_LAYOUT_SIZE_IS_CHANGED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.NODE_DOWNLOADED");
		categoryIntentFilter.addAction("com.calvalia.android.intent.action.NODE_IS_NOT_DOWNLOADED");

		// Unregistered in onDestroy.
		registerReceiver(mReceiver, categoryIntentFilter);

		// Initialises the global image loader once per process, guarded by the flag kept on App.
		initImageLoader();

		// setViews finds the list before setActions attaches its click listener.
		setViews();
		setActions();
		App.increaseActivityCount();

		// Video player screens skip view tracking here; for other screens a non-zero itemId is
		// preferred over networkId.
		if (!(this instanceof VideoPlayerNowPlayingActivity)) {
			if (0 != itemId) {

				final Node node = new Node();
				node.setId(itemId);
				Analytics.trackView(this, node);
			} else if (this.networkId != 0) {
				final Node node = new Node();
				node.setId(networkId);
				Analytics.trackView(this, node);
			}
		}

		// Queued analytics events are flushed on every screen creation; failures are only printed.
		try {
			Analytics.sendQueuedEvents(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		GetMenuTask task = new GetMenuTask();
		// On success the menu is cached and persisted, then the task is passed to onTaskComplete
		// so that subclass hooks and the sharing manager also see it. Cancelled tasks are dropped,
		// and errors skip caching but are still forwarded.
		getTaskManager().executeTask(task, new OnTaskCompleteListener() {

			@Override
			public void onTaskComplete(BaseTask task) {
				try {
					if (!task.isCancelled()) {
						if (!((GetMenuTask) task).get().isError()) {
							App.menuTaskResult = ((GetMenuTask) task)
									.get().getResult();
							GetMenuTask.saveMenu(App.menuTaskResult, BaseActivity.this);
						}
						BaseActivity.this.onTaskComplete(task);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

			}
		}, null);
	}

	/**
	 * Missing extras give SPLASH as the index, itemId 0, and -1 for parentId and networkId.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		mSelectedMenuIndex = intent.getIntExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
				Constants.Menu.Ids.SPLASH);
		screenTitle = intent.getStringExtra("com.calvalia.android.intent.action.SCREEN_TITLE");

		this.isFinishPrevActivities = intent.getBooleanExtra("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY",
				false);

		if (screenTitle == null) {
			screenTitle = intent.getStringExtra("com.calvalia.android.intent.action.MENU_NAME");
		}

		itemId = intent.getLongExtra("com.calvalia.android.intent.action.ID", 0);
		parentId = intent.getLongExtra("com.calvalia.android.intent.action.PARENT_ID", -1);
		networkId = intent.getLongExtra("com.calvalia.android.intent.action.NETWORK_ID", -1);
	}

	/**
	 * Must set the layout; onCreate calls it before prepareActionBar, which needs activity_layout
	 * to exist.
	 */
	protected abstract void setContentView();

	private AppBroadcastReceiver mReceiver = new AppBroadcastReceiver();

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver registered in onCreate is released here, pending tasks are ended and the
		// activity count is decremented to balance onCreate.
		unregisterReceiver(mReceiver);
		taskManager.finishAll();
		appDialogManager.onDestroy();
		App.decreaseActivityCount();
	}

	/**
	 * Does nothing when menuId is already the current screen. Ids at or above FEATUREDSTART
	 * default to MainActivity unless the switch matches. Playlists and favorites build their own
	 * intents with titles and return early, and the literal 32 starts the logout flow. Every
	 * launch carries FINISH_ALL_ACTIVITY, so the new screen closes the rest of the stack; an
	 * unmapped id below FEATUREDSTART opens nothing.
	 */
	private void openActivityFromMenu(int menuId) {

		if (menuId != mSelectedMenuIndex) {
			Intent intent;
			Class activityClass = null;

			// feature menu items
			if (menuId >= Constants.Menu.Ids.FEATUREDSTART) {
				activityClass = MainActivity.class;
			}

			switch (menuId) {
			case Constants.Menu.Ids.ALBUMS:
				activityClass = AlbumsActivity.class;
				break;
			case Constants.Menu.Ids.VIDEOS:
				activityClass = VideosActivity.class;
				break;
			case Constants.Menu.Ids.NETWORKS:
				activityClass = NetworkActivity.class;
				break;
			case Constants.Menu.Ids.CHANNELS:
				activityClass = MainChannelActivity.class;
				break;
			case Constants.Menu.Ids.CATEGORIES:
				activityClass = CategoriesActivity.class;
				break;
			case Constants.Menu.Ids.PACKAGES:
				activityClass = PackagesActivity.class;
				break;
			case Constants.Menu.Ids.GALLERIES:
				activityClass = GaleriesActivity.class;
				break;
			case Constants.Menu.Ids.PLAYLISTS:
				intent = new Intent(BaseActivity.this, PlayListActivity.class);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.PLAYLISTS);
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.add_new_playlist));
				intent.putExtra("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY", true);
				startActivity(intent);

				return;
			case Constants.Menu.Ids.FAVORITES:
				intent = new Intent(BaseActivity.this, FavoritesActivity.class);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.FAVORITES);
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE",
						getString(R.string.add_new_favorites));
				intent.putExtra("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY", true);
				startActivity(intent);

				return;
			case Constants.Menu.Ids.SETTINGS:
				activityClass = SettingsActivity.class;
				break;
			case 32:
				handlePedmissionDenied();
				break;
			default:
				break;
			}

			if (activityClass != null) {
				intent = new Intent(BaseActivity.this, activityClass);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", menuId);
				intent.putExtra("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY", true);

				startActivity(intent);

			}
		}
	}

	/**
	 * Broadcasts the finish-all action so that every other live screen runs finishAllActivity.
	 */
	private void checkFinishPrevActivity() {
		if (this.isFinishPrevActivities) {
			Intent finishAllIntent = new Intent();
			finishAllIntent.setAction("com.calvalia.android.intent.action.FINISH_ALL_ACTIVITY");
			sendBroadcast(finishAllIntent);
		}
	}

	/**
	 * A featured_tag set by prepareFeaturedMenu wins; otherwise the view id is looked up in the
	 * relation table, and the first match is opened.
	 */
	private void onOptionsItemSelected(View v) {
		int viewId = v.getId();

		Integer tag = (Integer) v.getTag(R.string.featured_tag);
		if (tag == null) {
			for (int i = 0; i < Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION.length; i++) {
				if (viewId == Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION[i][0]) {
					openActivityFromMenu(Constants.Menu.MENU_ID_IN_LAYOUT_AND_ID_IN_CODE_RELATION[i][1]);
					break;
				}
			}

		} else {
			openActivityFromMenu(tag);
		}

	}

	protected boolean onFavoriteItemSelected(View v) {
		return false;
	}

	protected void onVideoManagerMenuItemSelected(View v) {
	}

	/**
	 * Dispatches on the view's String tag to the drawer menu, favorites or video manager handlers.
	 * After any click, tagged or not, an open drawer is closed when mSubMenu is set.
	 */
	public void handleOnClick(View v) {

		if (v != null) {

			Object tag = v.getTag();
			if (tag instanceof String && tag.equals(getString(R.string.menu_tag))) {
				onOptionsItemSelected(v);
			} else if (tag instanceof String && tag.equals(getString(R.string.fav_menu_tag))) {
				onFavoriteItemSelected(v);
			} else if (tag instanceof String
					&& tag.equals(getString(R.string.video_manager_menu_tag))) {
				onVideoManagerMenuItemSelected(v);
			}
		}
		if (mSubMenu != null) {

			if (mDrawerLayout.isDrawerOpen(mSubMenu)) {
				mDrawerLayout.closeDrawer(mSubMenu);
			}
		}

	}

	protected void onSubMenuClosed() {

	}

	public void onClick(View v) {

		handleOnClick(v);

	}

	/**
	 * Cancelled tasks are ignored. An error result triggers the logout flow when permission was
	 * denied and handleErrorTaskResult otherwise. A success goes to handleTaskResult, is cached
	 * when it is a menu, and is handed to the sharing manager with the producing task class, or
	 * null when the result has no info. Any exception, including a failed cast of get(), is only
	 * logged.
	 */
	public void onTaskComplete(BaseTask task) {
		boolean cancelled = task.isCancelled();
		try {
			if (!cancelled) {
				TaskResult result = (TaskResult) task.get();
				if (result.isError()) {
					if (result.isPermissionDenied(this)) {
						handlePedmissionDenied();
					} else {

						handleErrorTaskResult(result);
					}
					Log.e("ichannelsports", "error onTaskComplete" + task);
				} else {
					handleTaskResult(result);
					if (task instanceof GetMenuTask) {
						saveMenu(result);
					}
					Class taskClass = null;
					TaskResultInfo taskResultInfo = result.getInfo();
					if (taskResultInfo != null) {
						taskClass = taskResultInfo.getTaskClass();
					}
					sharingManager.handleTaskResult(this, result, taskClass);
				}
			}
		} catch (Exception e) {
			Log.e("ichannelsports", "onTaskComplete task:" + task, e);
		}
	}

	private void saveMenu(TaskResult result) {
		// Assumes a menu task's result is the list of groups of items; the cast is unchecked.
		App.menuTaskResult = (List<List<com.calvalia.android.model.MenuItem>>) result.getResult();
		GetMenuTask.saveMenu(App.menuTaskResult, this);
	}

	/**
	 * Logs the user out and, once the logout task completes, opens the login screen whatever the
	 * logout result was. CLEAR_TOP and NEW_TASK, plus CLEAR_TASK on Honeycomb and later, empty the
	 * back stack before this screen finishes.
	 */
	private void handlePedmissionDenied() {

		// logout user, then show login page
		LogoutTask task = new LogoutTask(this);
		getTaskManager().executeTask(task, new OnTaskCompleteListener() {

			@Override
			public void onTaskComplete(BaseTask task) {
				Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.sign_in));
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LOGIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(intent);

				finish();
			}
		}, null);

	}

	public void handleTaskResult(TaskResult result) {

	}

	/**
	 * Reacts only to an error whose main message contains the privacy-policy text, by opening the
	 * policy screen and finishing this one. All other errors are left to subclass overrides.
	 */
	public void handleErrorTaskResult(TaskResult result) {
		if (result.isError()) {
			TaskResultInfo info = result.getInfo();
			if (info != null) {
				if (info.getMainMessage() != null
						&& info.getMainMessage().contains("Privacy policy accept required")) {
					startActivity(new Intent(this, PrivacyPolicyActivity.class));
					finish();
				}
			}
		}
	}

	private void initImageLoader() {

		if (!app.isImageLoaderSet()) {
			ImageLoaderConfiguration imageLoaderConfiguration = getImageLoaderConfigurationDefault()
					.build();

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfiguration);
			app.setImageLoaderSet(true);
		}
	}

	/**
	 * Both variants reset the view before loading, sample by powers of two and show the thumbnail
	 * for empty URLs; only the true variant also shows it on failure.
	 */
	public DisplayImageOptions getDisplayImageOptionsDefault(final boolean isShowImageOnFail) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (isShowImageOnFail) {
			builder = builder.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
					.showImageOnFail(R.drawable.thumbnail)
					.showImageForEmptyUri(R.drawable.thumbnail)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		} else {
			builder = builder.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
					.showImageForEmptyUri(R.drawable.thumbnail)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}
		return builder.build();
	}

	public ImageLoaderConfiguration.Builder getImageLoaderConfigurationDefault() {
		DisplayImageOptions options = getDisplayImageOptionsDefault(true);
		// One download thread, a 1 MiB memory cache (1048576 bytes), and a downloader with a 20000
		// ms connect timeout and a 60000 ms read timeout. The builder is returned unbuilt so that
		// callers can change it before build().
		return new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.threadPoolSize(1).memoryCacheSize(1048576 * 1)
				.imageDownloader(new BaseImageDownloader(app, 20000, 60000));
	}

	protected void setViews() {
		// Null when the layout has no R.id.list, in which case setListActions attaches nothing.
		listView = (ListView) findViewById(R.id.list);
	}

	protected void setActions() {
		setListActions();
	}

	/**
	 * Sends item clicks to onListItemClick with the adapter position.
	 */
	private void setListActions() {

		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BaseActivity.this.onListItemClick(position);
				}
			});
		}
	}

	protected void onListItemClick(int position) {

	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Replacing the list rewires the click listener onto the new view.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;

		setListActions();
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	public AppDialogManager getAppDialogManager() {
		return appDialogManager;
	}

	public void setAppDialogManager(AppDialogManager appDialogManager) {
		this.appDialogManager = appDialogManager;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The menu key runs the hook, and the event still goes to super afterwards.
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			onMenuKeyClick();
			break;
		}

		return super.onKeyDown(keycode, event);
	}

	protected void onMenuKeyClick() {
	}

	public int getSelectedMenuIndex() {
		return mSelectedMenuIndex;
	}

	public void setSelectedMenuIndex(int selectedMenuIndex) {
		this.mSelectedMenuIndex = selectedMenuIndex;
	}

	public String getScreenTitle() {
		return screenTitle;
	}

	public void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle;
	}

	public long getId() {
		return itemId;
	}

	public void setId(long id) {
		this.itemId = id;
	}

	/**
	 * A non-empty URL takes precedence over the node type: openInBrowser == 1 opens an external
	 * viewer, anything else opens the in-app link screen. Video and audio nodes start their
	 * players directly, and a node that matches no branch opens nothing. Every intent built here
	 * then gets the node id, the node name as title (galleries excepted), and a network id taken
	 * from the lineage.
	 */
	public void openActivity(Node node) {

		Intent intent = null;
		boolean isSetTitle = true;
		if (!TextUtils.isEmpty(node.getUrl())) {

			if (node.getOpenInBrowser() == 1) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getUrl()));
			} else {
				intent = new Intent(BaseActivity.this, LinkNodeActivity.class);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LINK);
				intent.putExtra("com.calvalia.android.intent.action.URL", node.getUrl());
				getApp().setTempAnalitycsNode(node);
				// An AppmenuNodeActivity closes itself when it hands off to the link screen.
				if (this instanceof AppmenuNodeActivity) {
					finish();
				}
			}
		} else if (node.getType() == Constants.Types.PACKAGE) {

			intent = new Intent(this, VideoPackageInfoActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_PACKAGE);

		} else if (node.getType() == Constants.Types.CHANNEL) {
			intent = new Intent(this, ChannelOrCategoryActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.CHANNEL);

		} else if (node.getType() == Constants.Types.SUB_CHANNEL) {
			intent = new Intent(this, ChannelOrCategoryActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.SUB_CHANNEL);
		} else if (node.getType() == Constants.Types.CATEGORY) {
			intent = new Intent(this, ChannelOrCategoryActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 32);
		} else if (node.getType() == Constants.Types.GALLERIES) {

			intent = new Intent(this, PhotosActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.PHOTOS);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", getString(R.string.photos));

			intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", node.getId());

			// Keeps the photos title put on the intent above instead of the node name.
			isSetTitle = false;
		} else if (node.getType() == Constants.Types.ALBUMS) {

			intent = new Intent(this, MusicActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.MUSIC);
		} else if (node.getType() == Constants.Types.VIDEO) {

			openVideo(node, false, true);

		} else if (node.getType() == Constants.Types.AUDIO) {

			openAudio(node, true, true);
		} else if (node.getType() == Constants.Types.IMAGE) {
			intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.PHOTO);
			intent.putExtra("com.calvalia.android.intent.action.IMAGE_URL",
					node.getImageUrl() == null ? node.getListImageUrl() : node.getImageUrl());
			getApp().setTempAnalitycsNode(node);
		} else if (node.getType() == Constants.Types.LINK) {
			if (node.getOpenInBrowser() == 1) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getUrl()));
			} else {
				intent = new Intent(BaseActivity.this, LinkNodeActivity.class);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LINK);
				intent.putExtra("com.calvalia.android.intent.action.URL", node.getUrl());
				getApp().setTempAnalitycsNode(node);
			}
		} else if (node.getType() == Constants.Types.BANNER_OR_FEATURED
				|| node.getType() == Constants.Types.GALLERIES_WITH_CHILDREN) {

			// A non-zero ads node id is fetched asynchronously and the fetched node is opened
			// through this same method. The intent stays null here, so nothing else starts on this
			// path.
			if (node.getAdsNodeId() != 0) {
				GetNodeTask task = new GetNodeTask(this, node.getAdsNodeId(), -1, false, false,
						false, true);
				getTaskManager().executeTask(task, new OnTaskCompleteListener() {

					@Override
					public void onTaskComplete(BaseTask task) {

						try {
							final TaskResult result = ((TaskResult) task.get());
							if (!result.isError()) {
								Node node = (Node) result.getResult();
								openActivity(node);
								if (BaseActivity.this instanceof AppmenuNodeActivity) {
									finish();
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}, null);

			} else if (!TextUtils.isEmpty(node.getUrl())) {
				intent = new Intent(BaseActivity.this, LinkNodeActivity.class);
				intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.LINK);
				intent.putExtra("com.calvalia.android.intent.action.URL", node.getUrl());

			}
			// The node is stored for analytics in both branches, including the asynchronous one.
			getApp().setTempAnalitycsNode(node);
		} else if (node.getType() == Constants.Types.NETWORK) {
			intent = new Intent(this, CategoriesActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.CATEGORIES);
			intent.putExtra("com.calvalia.android.intent.action.PARENT_ID", node.getId());
			intent.putExtra("com.calvalia.android.intent.action.MENU_NAME", node.getName());
			intent.putExtra("IS_NETWORK", true);
			intent.putExtra("com.calvalia.android.intent.action.NETWORK_ID", node.getId());
			getApp().setTempAnalitycsNode(node);
		} else if (node.getType() == Constants.Types.INFO_SCREEN) {
			intent = new Intent(this, InfoScreenActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", 16);
		} else if (node.getType() == Constants.Types.FILE) {

			// open the first pdf file found among the node assets
			for (Asset asset : node.getAssets()) {
				boolean opened = false;
				for (AssetFile f : asset.getFiles()) {

					if (!TextUtils.isEmpty(f.getUrl()) && f.getUrl().endsWith(".pdf")) {

						intent = new Intent(BaseActivity.this, MyPdfViewActivity.class);
						intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
								Constants.Menu.Ids.LINK);
						intent.putExtra("com.calvalia.android.intent.action.URL", f.getUrl());
						opened = true;
						break;
					}

				}
				if (opened) {
					break;
				}
			}

		}

		if (intent != null) {

			intent.putExtra("com.calvalia.android.intent.action.ID", node.getId());
			if (isSetTitle) {
				intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", node.getName());
			}

			ArrayList<Long> lineage = node.getLineage();
			// Uses the first lineage entry unless a network id is already set (the NETWORK branch
			// sets one): lineage [5, 12, 40] gives NETWORK_ID 5.
			if (lineage != null && lineage.size() > 0
					&& !intent.hasExtra("com.calvalia.android.intent.action.NETWORK_ID")) {

				intent.putExtra("com.calvalia.android.intent.action.NETWORK_ID", lineage.get(0));
			}
			startActivity(intent);
		}
	}

	public void openVideo(Node node, boolean isSd, boolean isSingleVideo) {
		// play single video or play all video
		Intent intent = new Intent(this, VideoPlayerNowPlayingActivity.class);
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_PLAYER);
		// For a single video, ID is the node itself; for play-all, it is the parent, and
		// SELECTED_ID still names the node to start from.
		intent.putExtra("com.calvalia.android.intent.action.ID", isSingleVideo ? node.getId() : node.getParentId());
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", node.getId());
		intent.putExtra("com.calvalia.android.intent.action.IS_SD", isSd);
		intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", isSingleVideo);
		intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", node.getName());

		startActivity(intent);
	}

	public void openAudio(Node node, boolean isSd, boolean isSingleVideo) {
		// play single audio or play all audio
		Intent intent = new Intent(this, MusicActivity.class);
		// Audio opens MusicActivity with the same extras as openVideo, including the VIDEO_PLAYER
		// menu index.
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.VIDEO_PLAYER);
		intent.putExtra("com.calvalia.android.intent.action.ID", isSingleVideo ? node.getId() : node.getParentId());
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_ID", node.getId());
		intent.putExtra("com.calvalia.android.intent.action.IS_SD", isSd);
		intent.putExtra("com.calvalia.android.intent.action.IS_SINGLE_VIDEO", isSingleVideo);
		intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", node.getName());

		startActivity(intent);
	}

	public void openComments(Node node) {
		Intent intent = new Intent(this, CommentsActivity.class);
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.COMMENTS);
		intent.putExtra("com.calvalia.android.intent.action.ID", node.getId());
		intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", node.getName());
		ArrayList<Long> lineage = node.getLineage();
		// The comments screen gets a network id only when the node has a non-empty lineage.
		if (lineage != null && lineage.size() > 0) {

			intent.putExtra("com.calvalia.android.intent.action.NETWORK_ID", lineage.get(0));
		}

		getApp().setTempAnalitycsNode(node);
		startActivityForResult(intent, REQUEST_CODE_COMMENTS);
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public SharingManager getSharingManager() {
		return sharingManager;
	}

	public void setSharingManager(SharingManager sharingManager) {
		this.sharingManager = sharingManager;
	}

	/**
	 * Base answer is true; subclasses may override it.
	 */
	public boolean isShowSharingDialog(Node node) {
		return true;
	}

	public long getParentId() {
		return parentId;
	}

	public long getNetworkId() {
		return networkId;
	}

	public boolean isFlurryStarted() {
		return isFlurryStarted;
	}

	public void setFlurryStarted(boolean isFlurryStarted) {
		this.isFlurryStarted = isFlurryStarted;
	}

}
