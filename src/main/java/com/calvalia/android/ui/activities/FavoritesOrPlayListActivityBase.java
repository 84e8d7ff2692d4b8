/*
 * Base activity for screens that show one favorites list or playlist at a time, plus a side panel
 * listing all such lists. Each row's name and active flag can be edited there, and next/previous
 * arrows move between active lists. handleTaskResult dispatches on the task class: a list-of-lists
 * result rebuilds the panel and may load a first list, add tasks trigger that reload, and update
 * or delete tasks become broadcasts. Panel edits stay in temp fields and mEditedFavoritesLists
 * until OK commits them; closing the panel any other way resets them. Drag-and-drop order is saved
 * in SharedPreferences under a key per screen type and user, and userSort applies it later.
 */
package com.calvalia.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.GetId;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.tasks.AddFavoritesListTask;
import com.calvalia.android.services.tasks.AddPlayListTask;
import com.calvalia.android.services.tasks.AddToFavoritesOrPlayListTask;
import com.calvalia.android.services.tasks.DeleteFavoriteTask;
import com.calvalia.android.services.tasks.DeleteNodeFromPlayList;
import com.calvalia.android.services.tasks.GetFavoritesListTask;
import com.calvalia.android.services.tasks.GetFavoritesTask;
import com.calvalia.android.services.tasks.GetPlayListTask;
import com.calvalia.android.services.tasks.GetPlayListWithVideoPackageTask;
import com.calvalia.android.services.tasks.UpdateFavoritesOrPlayListTask;
import com.calvalia.android.ui.Utils;
import com.calvalia.android.util.UiUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FavoritesOrPlayListActivityBase extends VideoActivityBase {
	
	/**
	 * Used as the log tag when a stored sort id cannot be parsed.
	 */
	public static final String TAG = FavoritesOrPlayListActivityBase.class.getSimpleName();

	/**
	 * Separator in the stored sort string. saveUserSort writes it after every id, so ids 5 and 7
	 * become "5, 7, ", and split drops the trailing empty piece.
	 */
	public static final String	SORT_IDS_TOKEN = ", ";
	/**
	 * Lists changed in the panel since the last commit or reset, keyed by id so repeated edits of
	 * one list keep a single entry. This map is what UpdateFavoritesOrPlayListTask receives on OK.
	 */
	private Map<Long, FavoritesOrPlayListBase> mEditedFavoritesLists = new HashMap<Long, FavoritesOrPlayListBase>();
	/**
	 * Lists from the last GetFavoritesListTask or GetPlayListTask result; positions match the
	 * panel rows' string tags.
	 */
	protected List<FavoritesOrPlayListBase>	mMenuListItems;
	/**
	 * Position in mMenuListItems of the list on screen, or -1 while none is shown.
	 * setFavOrPlayListTitle sets it, and it drives the title, arrows and reloads.
	 */
	protected int mFilledFavoritesListIndex = -1;
	/**
	 * Stays null until setHomeBtnAction runs; onOptionsItemSelected ignores the home button until
	 * then.
	 */
	private ViewGroup mFavSubMenu;
	/**
	 * Set true when OK is pressed. The next close keeps the temp values, and the next open resets
	 * the flag and rebuilds the adapter.
	 */
	protected boolean mIsEditMode;
	protected NodeAdapter mAdapter;
	private DragSortListView mDslv;

	@Override
	protected void setViews() {
		// The parent sets up the layout first, so the list view can be found.
		super.setViews();
		
		mDslv = (DragSortListView) findViewById(R.id.list);
		setDragSortListView(onDrop, mDslv);
	}
	
	/**
	 * Static so any DragSortListView can get the same handle-only reordering; one controller
	 * serves as both float-view manager and touch listener.
	 */
	public static void setDragSortListView(DragSortListView.DropListener onDrop, DragSortListView dslv) {
		DragSortController controller = buildController(dslv);
		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		dslv.setDragEnabled(true);
		dslv.setDropListener(onDrop);
	}
	
	private static DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		// Drags start only from the view with this id inside a row; swipe removal is off, so rows
		// can be reordered but not removed.
		controller.setDragHandleId(R.id.icRemove2);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(1);
		return controller;
	}

    /**
     * Moves the dropped item inside the list getListData returns and saves the new order. For
     * [A,B,C,D] with from 0 and to 2, removing A gives [B,C,D], then inserting at 2 gives
     * [B,C,A,D]. Drops out of range, or onto the same place, are ignored.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
            	List<Node> data = getListData();
            	if (data != null && data.size() > from && data.size() > to) {
	                Node item = data.remove(from);
	                data.add(to, item);
	                saveUserSort(FavoritesOrPlayListActivityBase.this, data);
	            }
            }
        }
    };
    
	/**
	 * Reorders data by the stored id order. With "7, 3, " stored and nodes 3, 5 and 7, stored ids
	 * yield [7,3], then the unlisted 5 is appended, giving [7,3,5]. Stored ids with no node are
	 * skipped. Unlisted items follow HashMap order, not their input order. Two nodes with the same
	 * key keep only the later one. When nothing is stored, the input list is returned as is.
	 */
	public static List<Node> userSort(BaseActivity context, List<Node> data) {
		ArrayList<Long> sortIds = getIds(context, data);
		if (sortIds != null) {
			HashMap<Long, Node> map = new HashMap<Long, Node>();
			for (Node node : data) {
				// HD items are keyed with an offset
				Long id = node.isHD() ? node.getId() + Constants.DataBase.START_ID_FOR_HD : node.getId();
				map.put(id, node);
			}
			data = new ArrayList<Node>();
			for (Long id : sortIds) {
				Node node = map.remove(id);
				if (node != null) {
					data.add(node);
				}
			}
			// items without a stored position go to the end
			Collection<Node> values = map.values();
			for (Node node : values) {
				data.add(node);
			}
		}
		return data;
	}

	/**
	 * Same reordering as userSort, applied to assets.
	 */
	public static List<Asset> userAssetSort(BaseActivity context, List<Asset> data) {
		ArrayList<Long> sortIds = getIds(context, data);
		if (sortIds != null) {
			HashMap<Long, Asset> map = new HashMap<Long, Asset>();
			for (Asset asset : data) {
				Long id = asset.isHD() ? asset.getId() + Constants.DataBase.START_ID_FOR_HD : asset.getId();
				map.put(id, asset);
			}
			data = new ArrayList<Asset>();
			for (Long id : sortIds) {
				Asset asset = map.remove(id);
				if (asset != null) {
					data.add(asset);
				}
			}
			Collection<Asset> values = map.values();
			for (Asset asset : values) {
				data.add(asset);
			}
		}
		return data;
	}

	/**
	 * Returns null when data is null, the screen has no sort key, or nothing is stored. An empty
	 * stored string gives an empty list, so callers then keep no stored order. Pieces that fail to
	 * parse are logged and skipped.
	 */
	private static ArrayList<Long> getIds(BaseActivity context, List<? extends GetId> data) {
		ArrayList<Long> sortIds = null;
		if (data != null) {
			String nameInSharedPreferences = getNameInSharedPreferences(context);
			if (nameInSharedPreferences != null) {
				SharedPreferences sp = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
				String str = sp.getString(nameInSharedPreferences, null);
				if (str != null) {
					sortIds = new ArrayList<Long>();
					String[] array = str.split(SORT_IDS_TOKEN);
					for (String id : array) {
						if (!TextUtils.isEmpty(id)) {
							try {
								sortIds.add(Long.parseLong(id));
							} catch (Exception e) {
								UiUtils.exception(TAG, e, "sort id=" + id);
							}
						}
					}
				}
			}
		}
		return sortIds;
	}

	/**
	 * Builds the key from the screen type plus the stored EMAIL value; a missing email is appended
	 * as "null". Checks run in order, so the first matching type wins. Other activity types get
	 * null, which turns sorting and saving off.
	 */
	private static String getNameInSharedPreferences(BaseActivity context) {
		String nameInSharedPreferences = null;
		String user = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE).getString("EMAIL", null);
		if (context instanceof FavoritesActivityBase) {
			nameInSharedPreferences = "FAVORITES_USER_SORT" + user;
		} else if (context instanceof PlayListActivityBase) {
			nameInSharedPreferences = "PLAYLIST_USER_SORT" + user;
		} else if (context instanceof VideoManagerActivityBase) {
			nameInSharedPreferences = "VIDEO_MANAGER_USER_SORT" + user;
		}
		return nameInSharedPreferences;
	}

	/**
	 * Stores the full order of data, commits synchronously, then broadcasts USER_SORT. Null data
	 * stores an empty string, which getIds reads back as an empty list rather than null.
	 */
	public static void saveUserSort(BaseActivity context, List<? extends GetId> data) {
		String nameInSharedPreferences = getNameInSharedPreferences(context);
		if (nameInSharedPreferences != null) {
			StringBuilder str = new StringBuilder();
			if (data != null) {
				for (GetId node : data) {
					str.append(node.getIdToSort());
					str.append(SORT_IDS_TOKEN);
				}
			}
			SharedPreferences sp = context.getSharedPreferences("ichannelsportsSharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(nameInSharedPreferences, str.toString());
			editor.commit();
			Intent intent = new Intent();
			intent.setAction("com.calvalia.android.intent.action.USER_SORT");
			context.sendBroadcast(intent);
		}
	}

	//handle favorites button method start
	@Override
	protected boolean onFavoriteItemSelected(View v) {
		// Only the add-list view is handled here; false lets other handlers take the click.
		boolean result = false;
		int id = v.getId();
		if (id == R.id.addFavoritesList) {
			addFavorite();
			result = true;
		}
		return result;
	}

	/**
	 * Names the new list with the localized label and count plus one. With two lists it becomes
	 * "<label> 3", a name that can repeat after deletions. The add result leads handleTaskResult
	 * to reload the lists.
	 */
	private void addFavorite() {
		int size = 0;
		if (mMenuListItems != null) {
			size = mMenuListItems.size();
		}
		if (isFavorites()) {
			AddFavoritesListTask task = new AddFavoritesListTask(this, getString(R.string.favorites) + " " + (size + 1));
			getTaskManager().executeTask(task, this, null);
		} else {
			AddPlayListTask task = new AddPlayListTask(this, getString(R.string.playlists) + " " + (size + 1));
			getTaskManager().executeTask(task, this, null);
		}

	}

	@Override
	protected void refresh() {

	}
	//handle favorites button method end

	//handle tasks method start
	@Override
	public void handleTaskResult(TaskResult result) {
		// A result without info leaves taskClass null, so no branch runs.
		Object resultObj = result.getResult();
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		if (GetFavoritesListTask.class.equals(taskClass) || GetPlayListTask.class.equals(taskClass)) {
			// Unchecked cast; the list tasks' result must be a list of FavoritesOrPlayListBase.
			mMenuListItems = (List<FavoritesOrPlayListBase>) resultObj;
			fillFavoritesInMenu();
		} else if (AddFavoritesListTask.class.equals(taskClass)) {
			GetFavoritesListTask task = new GetFavoritesListTask(this);
			getTaskManager().executeTask(task, this, null);
		} else if (AddPlayListTask.class.equals(taskClass)) {
			GetPlayListTask task = new GetPlayListTask(this);
			getTaskManager().executeTask(task, this, null);
		} else if (UpdateFavoritesOrPlayListTask.class.equals(taskClass)) {
			// The server now holds the edits, so the pending set is emptied.
			mEditedFavoritesLists.clear();
			Intent intent = new Intent();
			intent.setAction("com.calvalia.android.intent.action.UPDATE_FAVORITES_LIST");
			sendBroadcast(intent);
		} else if (DeleteFavoriteTask.class.equals(taskClass) || AddToFavoritesOrPlayListTask.class.equals(taskClass)) {
			Intent intent = new Intent();
			intent.setAction("com.calvalia.android.intent.action.UPDATE_FAVORITES_ITEMS");
			sendBroadcast(intent);
		} else if (DeleteNodeFromPlayList.class.equals(taskClass)) {
			Intent intent = new Intent();
			intent.setAction("com.calvalia.android.intent.action.UPDATE_PLAYLIST_ITEMS");
			sendBroadcast(intent);
		}
	}
	//handle tasks method end

	@Override
	protected void updateFavoritesItems() {
		// Reloads the items of the shown list; nothing happens while no list is shown.
		if (mFilledFavoritesListIndex != -1) {
			FavoritesOrPlayListBase favoritesList = mMenuListItems.get(mFilledFavoritesListIndex);
			if (isFavorites()) {
				GetFavoritesTask task = new GetFavoritesTask(this, favoritesList.getId());
				getTaskManager().executeTask(task, this, null);
			} else {
				GetPlayListWithVideoPackageTask task = new GetPlayListWithVideoPackageTask(this, favoritesList.getId());
				getTaskManager().executeTask(task, this, null);
			}
		}
	}

	/**
	 * Hook for subclasses to rebuild the list view; it runs after OK and on reopening the panel
	 * when a list is shown.
	 */
	protected void setAdapter() {
	}
	
	/**
	 * Must return the list the drop listener reorders in place.
	 */
	public abstract List<Node> getListData();

	//handle favorites menu 
	private void clearEditedFavoritesLists() {
		// Discards panel edits by copying the committed name and active flag back into the temp
		// fields. Only listed entries need this, since the row listeners add every list whose temp
		// values they change.
		Collection<FavoritesOrPlayListBase> values = mEditedFavoritesLists.values();
		for (final FavoritesOrPlayListBase f : values) {
			f.setTempIsActive(f.isActive());
			f.setTempName(f.getName());
		}
		mEditedFavoritesLists.clear();
	}

	/**
	 * Rebuilds every panel row from mMenuListItems. It seeds the temp fields from committed values
	 * and tags each row with its position for setSelectedFavorite. When no list is shown yet, it
	 * loads the one named by the FAVORITES_LIST_ID extra, else the first active one. If neither
	 * exists, it sets up the home button instead.
	 */
	private void fillFavoritesInMenu() {
		LinearLayout favoritesMenu = (LinearLayout) findViewById(R.id.favoritesMenu);
		favoritesMenu.removeAllViews();
		final TextView btnOk = (TextView) findViewById(R.id.ok);
		final TextView btnCancel = (TextView) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoritesOrPlayListActivityBase.this.onClick(btnCancel);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies temp values into the committed fields before sending the update, so the
				// title and arrows already show the new names and flags.
				if (mEditedFavoritesLists.size() > 0) {
					Collection<FavoritesOrPlayListBase> values = mEditedFavoritesLists.values();
					for (final FavoritesOrPlayListBase f : values) {
						f.setActive(f.isTempIsActive());
						f.setName(f.getTempName());
					}
					UpdateFavoritesOrPlayListTask task = new UpdateFavoritesOrPlayListTask(FavoritesOrPlayListActivityBase.this, mEditedFavoritesLists, isFavorites());
					getTaskManager().executeTask(task, FavoritesOrPlayListActivityBase.this, null);
					if (mFilledFavoritesListIndex != -1) {
						setTitle(mMenuListItems.get(mFilledFavoritesListIndex).getName());
					} else {
						// With no list shown, the panel is rebuilt from the committed values,
						// which may also start loading the first active list.
						fillFavoritesInMenu();
					}
					setNextPrevList();
				}
				// Marks this close as a commit, so openOrCloseFavMenu keeps the temp values.
				mIsEditMode = true;
				if (mFilledFavoritesListIndex != -1) {
					setAdapter();
				}
				FavoritesOrPlayListActivityBase.this.onClick(btnOk);
			}
		});
		int i = 0;
		for (final FavoritesOrPlayListBase favoritesList : mMenuListItems) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.fav_menu_list_item, null);
			final EditText favMenuName = (EditText) view.findViewById(R.id.favMenuName);
			favMenuName.setText(favoritesList.getName());
			favoritesList.setTempName(favoritesList.getName());
			favoritesList.setTempIsActive(favoritesList.isActive());
			// The position tag lets setSelectedFavorite find this row's name field again.
			view.setTag(i + "");
			final int iFinal = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectFavorite(iFinal);
				}
			});
			favMenuName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Shows the soft keyboard while a name field has focus and hides it on
					// leaving.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (hasFocus) {
						imm.showSoftInput(favMenuName, 0);
					} else {
						imm.hideSoftInputFromWindow(favMenuName.getWindowToken(), 0);
					}
				}
			});
			favMenuName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only the temp name changes; getName keeps the committed value until OK.
					favoritesList.setTempName(s.toString());
					mEditedFavoritesLists.put(favoritesList.getId(), favoritesList);
				}

			});
			favoritesMenu.addView(view);
			i++;
		}
		// setText in setSelectedFavorite now fires the watchers just attached, so every list
		// enters mEditedFavoritesLists with its current name.
		setSelectedFavorite();
		if (mFilledFavoritesListIndex == -1 && mMenuListItems.size() > 0) {
			BaseTask task = null;

			Intent intent = getIntent();
			// An explicit list id from the intent wins over the first active list.
			long id = intent.getLongExtra("FAVORITES_LIST_ID", -1L);
			if (id == -1) {
				FavoritesOrPlayListBase favoritesList = null;
				for (FavoritesOrPlayListBase f : mMenuListItems) {
					if (f.isActive()) {
						favoritesList = f;
						break;
					}
				}
				if (favoritesList != null) {
					if (isFavorites()) {
						task = new GetFavoritesTask(this, favoritesList.getId());
					} else {
						task = new GetPlayListWithVideoPackageTask(this, favoritesList.getId());
					}
				} else {
					// no active list
					setHomeBtnAction(true);
				}
			} else {
				if (isFavorites()) {
					task = new GetFavoritesTask(this, id);
				} else {
					task = new GetPlayListWithVideoPackageTask(this, id);
				}
			}
			if (task != null) {
				getTaskManager().executeTask(task, this, null);
			}
		} else if (mFilledFavoritesListIndex != -1) {
			setTitle(mMenuListItems.get(mFilledFavoritesListIndex).getName());
		}
		setNextPrevList();
	}

	/**
	 * Toggles only the temp flag and the row highlight; the committed flag changes on OK.
	 */
	private void selectFavorite(int index) {
		FavoritesOrPlayListBase favoritesList = mMenuListItems.get(index);
		favoritesList.setTempIsActive(!favoritesList.isTempIsActive());
		Utils.selectItemInMenu(this, index, favoritesList.isTempIsActive());
		mEditedFavoritesLists.put(favoritesList.getId(), favoritesList);

	}

	/**
	 * Resets each row's highlight and name field to the committed values. The setText fires the
	 * row's TextWatcher, which records the list as edited.
	 */
	private void setSelectedFavorite() {
		for (int i = 0; i < mMenuListItems.size(); i++) {
			FavoritesOrPlayListBase favoritesList = mMenuListItems.get(i);
			Utils.selectItemInMenu(this, i, favoritesList.isActive());
			LinearLayout favoritesMenu = (LinearLayout) findViewById(R.id.favoritesMenu);
			EditText favMenuName = (EditText) favoritesMenu.findViewWithTag(i + "").findViewById(R.id.favMenuName);
			favMenuName.setText(favoritesList.getName());
		}
	}

	@Override
	protected void preOpenSubMenu() {

	}

	// cycles to the next or previous active list, wrapping around
	private void loadNextOrPrevListFavorites(boolean isNext) {
		FavoritesOrPlayListBase favoritesList;
		int mFilledFavoritesListIndexTemp = mFilledFavoritesListIndex;
		if (isNext) {
			while (true) {
				mFilledFavoritesListIndexTemp++;
				if (mFilledFavoritesListIndexTemp >= mMenuListItems.size()) {
					mFilledFavoritesListIndexTemp = 0;
				}
				favoritesList = mMenuListItems.get(mFilledFavoritesListIndexTemp);
				if (favoritesList.isActive()) {
					break;
				}
				if (mFilledFavoritesListIndexTemp == mFilledFavoritesListIndex) {
					return;
				}
			}
		} else {
			while (true) {
				mFilledFavoritesListIndexTemp--;
				if (mFilledFavoritesListIndexTemp < 0) {
					mFilledFavoritesListIndexTemp = mMenuListItems.size() - 1;
				}
				favoritesList = mMenuListItems.get(mFilledFavoritesListIndexTemp);
				if (favoritesList.isActive()) {
					break;
				}
				if (mFilledFavoritesListIndexTemp == mFilledFavoritesListIndex) {
					return;
				}
			}
		}
		favoritesList = mMenuListItems.get(mFilledFavoritesListIndexTemp);
		// Subclass hook that runs before the new list loads.
		clearActions();
		if (isFavorites()) {
			GetFavoritesTask task = new GetFavoritesTask(this, favoritesList.getId());
			getTaskManager().executeTask(task, this, null);
		} else {
			GetPlayListWithVideoPackageTask task = new GetPlayListWithVideoPackageTask(this, favoritesList.getId());
			getTaskManager().executeTask(task, this, null);
		}
	}

	protected void clearActions() {

	}

	/**
	 * Finds the panel, labels its add and edit entries for favorites or playlists, and routes add
	 * clicks to this activity's click listener.
	 */
	protected void setHomeBtnAction(boolean isFavorites) {
		mFavSubMenu = (ViewGroup) findViewById(R.id.favfeaturedMenuScrollView);
		ViewGroup featuredMenu = (ViewGroup) findViewById(R.id.favfeaturedMenu);
		View addFavoritesList = featuredMenu.findViewById(R.id.addFavoritesList);

		TextView addFavoritesListTV = (TextView) featuredMenu.findViewById(R.id.addFavoritesListTV);
		TextView editFavoritesList = (TextView) featuredMenu.findViewById(R.id.editFavoritesList);

		if (isFavorites) {
			addFavoritesListTV.setText(R.string.add_favorites_list);
			editFavoritesList.setText(R.string.edit_favorites_list);
		} else {
			addFavoritesListTV.setText(R.string.add_playList);
			editFavoritesList.setText(R.string.edit_playList);
		}

		addFavoritesList.setOnClickListener(this);

		// appcompat's action bar has no android.R.id.home view; its home button is the navigation
		// button, whose click reaches onOptionsItemSelected below
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the home button opens the lists panel once setHomeBtnAction has run
		if (item.getItemId() == android.R.id.home && mFavSubMenu != null) {
			openOrCloseFavMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closing without OK resets the temp values. Opening refreshes rows from the committed values;
	 * after an OK it clears edit mode and rebuilds the adapter.
	 */
	private void openOrCloseFavMenu() {
		int visible = mFavSubMenu.getVisibility();
		if (visible == View.VISIBLE) {
			mFavSubMenu.setVisibility(View.GONE);
			getSupportActionBar().setIcon(R.drawable.compat_action_bar_ic);
			if (!mIsEditMode) {
				clearEditedFavoritesLists();
			}

		} else {
			setSelectedFavorite();
			mFavSubMenu.setVisibility(View.VISIBLE);
			getSupportActionBar().setIcon(R.drawable.pressed_compat_action_bar_ic);
			if (mIsEditMode) {
				mIsEditMode = false;
				if (mFilledFavoritesListIndex != -1) {
					setAdapter();
				}
			}
		}
	}

	@Override
	public void handleOnClick(View v) {
		super.handleOnClick(v);
		// Any handled click closes an open panel; mFavSubMenu must already be set.
		if (mFavSubMenu.getVisibility() == View.VISIBLE) {
			openOrCloseFavMenu();
		}
	}

	/**
	 * Falls back to the "add new" string, and to index -1, when no list has this id.
	 */
	protected void setFavOrPlayListTitle(long id) {
		// For lists with ids 10, 20 and 30, id 20 yields that list's name and position 1, and an
		// unknown id keeps the "add new" text and -1.
		String str = getString(isFavorites() ? R.string.add_new_favorites : R.string.add_new_playlist);
		int found = -1;
		int i = -1;
		for (FavoritesOrPlayListBase favoritesListTemp : mMenuListItems) {
			i++;
			if (favoritesListTemp.getId() == id) {
				str = favoritesListTemp.getName();
				found = i;
				break;
			}
		}

		// Replaces the action bar's custom view each call; actionBarTitle is rebound to the new
		// view before setTitle.
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.fav_action_bar_title, null);
		actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionBarTitle);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		setTitle(str);
		mFilledFavoritesListIndex = found;
		setNextPrevList();
	}
	
	/**
	 * Shows both arrows only when some active list other than the shown one exists. For flags
	 * [T,F] with list 0 shown, both are hidden. Only the right arrow is checked for null, and the
	 * left one is used alongside it.
	 */
	protected void setNextPrevList() {
		int i;
		i = -1;
		boolean isSetVisible = false;
		for (FavoritesOrPlayListBase favoritesListTemp : mMenuListItems) {
			i++;
			if (i != mFilledFavoritesListIndex && favoritesListTemp.isActive()) {
				isSetVisible = true;
				break;
			}
		}
		ImageView actionBarRightArrow = (ImageView) findViewById(R.id.actionBarRightArrow);
		ImageView actionBarLeftArrow = (ImageView) findViewById(R.id.actionBarLeftArrow);
		if (actionBarRightArrow != null) {
			if (isSetVisible) {
				actionBarRightArrow.setVisibility(View.VISIBLE);
				actionBarLeftArrow.setVisibility(View.VISIBLE);
				actionBarRightArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadNextOrPrevListFavorites(true);

					}
				});
				actionBarLeftArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadNextOrPrevListFavorites(false);
					}
				});
			} else {
				actionBarRightArrow.setVisibility(View.GONE);
				actionBarLeftArrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Chooses between favorites and playlist tasks, labels and titles across this class.
	 */
	protected abstract boolean isFavorites();

}
