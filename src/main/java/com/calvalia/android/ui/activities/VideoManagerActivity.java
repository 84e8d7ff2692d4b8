package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.services.tasks.OverwriteVideosToStayInSpecifiedSpaceAllocatedTask;
import com.wbcapp.android.R;

public class VideoManagerActivity extends VideoManagerActivityBase {
	private PopupWindow popupMenu;

	private boolean isPopupShowing = false;

	@Override
	protected boolean isEditMode() {
		// Because this is always false, the delete label is replaced and the selected name never
		// gets the white edit background.
		return false;
	}

	/**
	 * Overridden for sorting the user's assets.
	 */
	@Override
	protected void userSort() {
		// The base sort runs first, and the user's asset order is then applied on top of it.
		super.userSort();

		/* Then sorting the user's assets. */
		allListItems = FavoritesOrPlayListActivityBase.userAssetSort(this, allListItems);

		/* Refresh the current tab. */
		onTabChanged(appTabs.getCurrentTab());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preparePopupMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing would outlive the screen.
		popupMenu.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The popup is shown only once until the dismiss listener clears the flag.
		if(!isPopupShowing) {
			popupMenu.showAtLocation(findViewById(R.id.activity_layout), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			isPopupShowing = true;
		}
		// This always returns false, whichever item was selected.
		return false;
	}

	private void preparePopupMenu() {
		/** Create pop-up menu. **/
		View popupView = LayoutInflater.from(this).inflate(R.layout.video_manager_menu, null);
		// This must be assigned before the menu items are inserted below, because that step and
		// selectItemInMenu read popupMenu.
		popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ViewGroup featuredMenu = (ViewGroup) popupView.findViewById(R.id.featuredMenu);

		/** Get delete and overwriteVideos buttons. **/
		View deleteAllVideoManager = featuredMenu.findViewById(R.id.deleteAllVideoManager);
		View overwriteVideos = featuredMenu.findViewById(R.id.overwriteVideos);

		/** Set the connections with delete and overwriteVideos buttons. **/
		overwriteVideos.setOnClickListener(this);
		deleteAllVideoManager.setOnClickListener(this);

		/**
		 * Inserting the items for allocating space for videos.
		 */
		insertAllocateSpaceForVideosInMenu();

		View.OnClickListener closeDialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
				}
			}
		};

		popupView.findViewById(R.id.popup_ok).setOnClickListener(closeDialogListener);
		popupView.findViewById(R.id.popup_cancel).setOnClickListener(closeDialogListener);

		/** Settings pop-up menu. **/
		popupMenu.setAnimationStyle(R.style.PopupAnimation);
		// PopupWindow only closes on an outside touch or Back when it has a background, so an
		// empty drawable is set here to make setOutsideTouchable take effect.
		BitmapDrawable popupMenuDrawable = new BitmapDrawable();
		popupMenu.setBackgroundDrawable(popupMenuDrawable);
		popupMenu.setOutsideTouchable(true);

		/** Add OnDismissListener to popupMenu (to prevent show popupMenu again if not done yet). **/
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The flag is cleared 100 ms after dismissal rather than at once, so an
				// options-menu selection arriving within that window does not reopen the popup
				// that was just closed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isPopupShowing = false;
					}
				}, 100);
			}
		});
	}

	@Override
	protected void selectAllocateSpaceForVideos(int tag, boolean isSave, boolean isOverwrite) {
		/** Deselect the previous item and select the item that contains the tag. **/
		selectItemInMenu(tag, allocateSpaceForVideos, false);

		/** Remember the selected item. **/
		allocateSpaceForVideos = tag;

		if(isSave) {
			/** Saving the result. **/
			saveAllocateSpaceForVideos(tag);
			/**
			 * If "Allocate space for videos" has changed, the videos have to be fitted
			 * into the allocated space.
			 **/
			if(isOverwrite) {
				// When overwriting is enabled, the background task fits the videos into the new
				// space. Otherwise only the change is announced.
				if(isOverwriteVideosToStayInSpecifiedSpaceAllocated) {
					/** Creating task that will run in the background. **/
					OverwriteVideosToStayInSpecifiedSpaceAllocatedTask task = new OverwriteVideosToStayInSpecifiedSpaceAllocatedTask(this, 0L);
					getTaskManager().executeTask(task, this, null);
				} else {
					/** In other case, then just need to fire the intent. **/
					Intent intent = new Intent();
					intent.setAction("com.calvalia.android.intent.action.ALLOCATE_SPACE_FOR_VIDEO_CHANGED");
					sendBroadcast(intent);
				}
			}
		}

		/** Updating the info. **/
		setInfo();

		/** Update actual view. **/
		handleOnClick(null);
	}

	/**
	 * Deselecting runs before selecting, so when both indices are equal the item ends up selected.
	 * Each index must be -1 (none) or one of the string tags "0" to "3" inserted by
	 * insertAllocateSpaceForVideosInMenu.
	 */
	public void selectItemInMenu(int index, int currentFavoritesListIndex, boolean isEditMode) {
		/** Deselect the previous item. **/
		if(currentFavoritesListIndex != -1) {
			LinearLayout favoritesMenu = (LinearLayout) popupMenu.getContentView().findViewById(R.id.favoritesMenu);

			// Tags are Strings, so the lookup key must be built the same way as in view.setTag(""
			// + i).
			View view = favoritesMenu.findViewWithTag("" + currentFavoritesListIndex);
			view.setBackgroundDrawable(null);
			ImageView favMenuImage = (ImageView) view.findViewById(R.id.favMenuImage);
			favMenuImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_round_off));
			EditText favMenuName = (EditText) view.findViewById(R.id.favMenuName);
			favMenuName.setTextColor(getResources().getColor(R.color.dark_orange_color));
			favMenuName.setBackgroundColor(getResources().getColor(R.color.transparent_color));

		}

		if(index != -1) {
			LinearLayout favoritesMenu = (LinearLayout) popupMenu.getContentView().findViewById(R.id.favoritesMenu);

			View view = favoritesMenu.findViewWithTag("" + index);
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_fav_menu_item));
			ImageView favMenuImage = (ImageView) view.findViewById(R.id.favMenuImage);
			favMenuImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_round_on));
			EditText favMenuName = (EditText) view.findViewById(R.id.favMenuName);
			favMenuName.setTextColor(getResources().getColor(R.color.orange_color));
			if(isEditMode) favMenuName.setBackgroundColor(getResources().getColor(R.color.white_color));
		}
	}

	/**
	 * Updates the button that toggles overwriting videos to stay in the allocated space.
	 */
	@Override
	protected void overwriteVideosToStayInSpecifiedSpaceIsChanged() {
		RelativeLayout overwriteVideos = (RelativeLayout) popupMenu.getContentView().findViewById(
				R.id.overwriteVideos);
		overwriteVideos(overwriteVideos);
	}

	/**
	 * Inserted the items for allocating space for videos.
	 */
	@Override
	protected void insertAllocateSpaceForVideosInMenu() {
		/** Change text for delete button. **/
		if(!isEditMode()) {
			TextView deleteAllVideoManagerTV = (TextView) popupMenu.getContentView().findViewById(
					R.id.deleteAllVideoManagerTV);
			deleteAllVideoManagerTV.setText(R.string.delete);
		}

		/** Getting the menu. **/
		LinearLayout favoritesMenu = (LinearLayout) popupMenu.getContentView().findViewById(R.id.favoritesMenu);

		/** Removing old views from menu. **/
		favoritesMenu.removeAllViews();

		/** Inserting the items for allocating space for videos. **/
		for(int i = 0; i < PERCENT_INDEX_COUNT; i++) {
			/** Creating each menu item. **/
			View view = LayoutInflater.from(this).inflate(R.layout.fav_menu_list_item, null);
			EditText favMenuName = (EditText) view.findViewById(R.id.favMenuName);

			/** Setting the name of specific item. **/
			switch(i){
				// Item i gets tag i, so index 0 means 25 percent, 1 means 50, 2 means 75 and 3
				// means 100.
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
				default: break;
			}

			/** Setting the tag and onClickListener. **/
			view.setTag("" + i);
			final int iFinal = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAllocateSpaceForVideos(iFinal, true, true);
				}
			});

			// The name field cannot take focus, so a tap selects the item instead of opening text
			// editing.
			favMenuName.setFocusable(false);
			favMenuName.setCursorVisible(false);
			favMenuName.setFocusableInTouchMode(false);
			// The field gets its own listener, so a tap on the text selects the same item as a tap
			// on the row.
			favMenuName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAllocateSpaceForVideos(iFinal, true, true);
				}
			});

			/** Adding the item to menu. **/
			favoritesMenu.addView(view);
		}

		/** Getting selected allocate space for videos and selecting this value. **/
		allocateSpaceForVideos = getAllocateSpaceForVideos(this);
		// Neither saving nor overwriting happens here, so restoring the stored value starts no
		// task and sends no broadcast.
		selectAllocateSpaceForVideos(allocateSpaceForVideos, false, false);
		setOverwriteVideosToStayInSpecifiedSpaceAllocated();

		RelativeLayout overwriteVideos = (RelativeLayout) popupMenu.getContentView().findViewById(R.id.overwriteVideos);
		setUIToOverwriteVideos(overwriteVideos);
	}
}
