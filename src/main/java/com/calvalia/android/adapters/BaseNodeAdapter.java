/*
 * Binds a list of Node or Asset items to rows of a chosen layout: title, text, subtitle, image,
 * download controls, a selection checkbox, a share arrow and a remove icon. getView treats each
 * item as a Node if it is one and otherwise as an Asset. It reuses a ViewHolder kept in the row
 * tag and applies the mode flags set by the constructors or setters. Selection state lives in
 * mSelectedPosition and mSelectedListArrow. selectArrow updates it on clicks, and getView
 * re-applies it whenever a recycled row is bound. The download and hide-order flags are read only
 * when a row is first inflated, so they must be set before the list is shown.
 */
package com.calvalia.android.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.bl.SharingManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.SaveSelectNodeTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.DeleteListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

public abstract class BaseNodeAdapter<T> extends BaseListAdapter<T>
{

	/**
	 * Chooses the blue drawables for both the normal and the selected arrow.
	 */
	private boolean mIsBlueArrow = false;

	/**
	 * The two constructors that take no layout keep this default.
	 */
	private int mLayout = R.layout.list_item;

	/**
	 * -1 means no row is selected.
	 */
	private int mSelectedPosition = -1;

	/**
	 * When true, the selected row gets a grey background instead of a highlighted arrow.
	 */
	private boolean mIsGreyBgSelected = false;

	private boolean mIsDownloadNeeded = false;

	private boolean mIsSetTime;
	private boolean mIsHideOrderIcon;
	private boolean mIsSetAssetType;

	/**
	 * 0 means the list_item_bg_color resource is used as the row background. Any other value is
	 * used as the color itself.
	 */
	protected int pColor = 0;

	private final BaseActivity mContext;

	/**
	 * The arrow last marked as selected. It is reset to the normal drawable when another row is
	 * selected.
	 */
	private ImageView mSelectedListArrow;
	
	private DeleteListener mDeleteFavoriteListener;

	/**
	 * Taken from the activity in every constructor. When it is null, arrow clicks do not open the
	 * share dialog.
	 */
	private SharingManager mSharingManager;

	private AppOnClickListener mAppOnClickListener;

	/**
	 * Shows a selection checkbox in place of the arrow on Node rows.
	 */
	private boolean mIsMyNodesMode;

	/**
	 * Delete mode uses grey arrows and leaves my-nodes mode off.
	 */
	public BaseNodeAdapter(BaseActivity context, List<T> list, int layout,
			DeleteListener deleteFavoriteListener, AppOnClickListener appOnClickListener)
	{
		super(list);
		mContext = context;
		mDeleteFavoriteListener = deleteFavoriteListener;
		mLayout = layout;
		mAppOnClickListener = appOnClickListener;
		setSharingManager();
	}

	
	public BaseNodeAdapter(BaseActivity context, List<T> list, int layout, boolean isBlueArrow,
			AppOnClickListener appOnClickListener)
	{
		super(list);

		mContext = context;
		mIsBlueArrow = isBlueArrow;
		mLayout = layout;
		mAppOnClickListener = appOnClickListener;
		setSharingManager();
	}

	/**
	 * Keeps the default list_item layout and grey arrows.
	 */
	public BaseNodeAdapter(BaseActivity context, List<T> list,
			AppOnClickListener appOnClickListener, boolean isMyNodesMode)
	{
		super(list);
		mContext = context;
		mAppOnClickListener = appOnClickListener;
		mIsMyNodesMode = isMyNodesMode;
		setSharingManager();

	}

	public BaseNodeAdapter(BaseActivity context, List<T> list, boolean isBlueArrow,
			AppOnClickListener appOnClickListener)
	{
		super(list);
		mContext = context;
		mIsBlueArrow = isBlueArrow;
		mAppOnClickListener = appOnClickListener;
		mIsMyNodesMode = false;
		setSharingManager();
	}


	private void setSharingManager()
	{
		mSharingManager = mContext.getSharingManager();
	}

	/**
	 * Only the two list_item layouts have a selectable arrow. The view passed may be the row or
	 * the arrow itself, because findViewById returns the view itself when its id matches. The
	 * previous arrow is restored before the new one is marked.
	 */
	public void selectArrow(View view, int position)
	{
		if (mLayout == R.layout.list_item || mLayout == R.layout.list_item_with_subtitle)
		{
			ImageView listArrow = (ImageView) view.findViewById(R.id.listArrow);
			if (mSelectedListArrow != null)
			{
				mSelectedListArrow.setImageDrawable(mContext.getResources()
						.getDrawable(
								mIsBlueArrow ? R.drawable.blue_list_arrow
										: R.drawable.list_arrow));
			}

			mSelectedPosition = position;
			mSelectedListArrow = listArrow;
			mSelectedListArrow.setImageDrawable(mContext.getResources().getDrawable(
					mIsBlueArrow ? R.drawable.blue_list_arrow_selected
							: R.drawable.list_arrow_selected));

		}
	}

	public static class ViewHolder
	{

		private TextView listItemSubTitle;
		private TextView listItemText;
		private TextView listItemTitle;
		private ImageView listItemImage;
		private ImageView btnSmallPlay;
		private ImageView btnDownload;
		private ProgressBar progressBar;
		private View viewForClick;
	}

	/**
	 * When download mode is off at inflation, the download fields stay null.
	 */
	public ViewHolder createViewHolder(View view)
	{
		ViewHolder vh = new ViewHolder();
		vh.listItemTitle = (TextView) view.findViewById(R.id.list_item_title);
		vh.listItemSubTitle = (TextView) view.findViewById(R.id.list_item_subtitle);
		vh.listItemText = (TextView) view.findViewById(R.id.list_item_text);
		vh.listItemImage = (ImageView) view.findViewById(R.id.list_item_image);
		vh.viewForClick = view;
		if (mLayout == R.layout.edit_list_item
				|| mLayout == R.layout.edit_list_item_with_subtitle)
		{
			// Edit layouts take clicks on the inner list_item view instead of the whole row.
			vh.viewForClick = view.findViewById(R.id.list_item);
			if (mLayout == R.layout.edit_list_item_with_subtitle && mIsHideOrderIcon)
			{
				view.findViewById(R.id.icRemove2).setVisibility(View.GONE);
			}
		}

		if (mIsDownloadNeeded)
		{
			vh.btnDownload = (ImageView) view.findViewById(R.id.btnDownload);
			vh.btnSmallPlay = (ImageView) view.findViewById(R.id.btnSmallPlay);
			vh.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		}

		return vh;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		final int index = position;
		ViewHolder vh;
		Node nodeTemp = null;
		Asset assetTemp = null;
		// Any item that is not a Node is cast to Asset, so a list of another type fails here.
		T item = getList().get(position);
		if (item instanceof Node)
		{
			nodeTemp = (Node) item;
		}
		else
		{
			assetTemp = (Asset) item;
		}
		final Node node = nodeTemp;
		final Asset asset = assetTemp;

		// Inflation and holder lookup happen only for a new row. Recycled rows reuse the holder
		// from the tag.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);

			view = inflater.inflate(mLayout, parent, false);
			ImageView listArrow = (ImageView) view.findViewById(R.id.listArrow);
			if (mIsBlueArrow) // change grey arrow to blue arrow
			{
				listArrow.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.blue_list_arrow));
			}

			// In delete mode the arrow is hidden when the row is created.
			if(mDeleteFavoriteListener != null)
			{
				view.findViewById(R.id.listArrow).setVisibility(View.GONE);
			}
			vh = createViewHolder(view);
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) view.getTag();
		}

		vh.listItemTitle.setText(node != null ? node.getName() : asset.getTitle());
		if (node != null)
		{

			// With no short description, the text shows the full description and the subtitle is
			// left as it is.
			if (TextUtils.isEmpty(node.getShortDescription()))
			{
				vh.listItemText.setText(node.getDescription());
			}
			else
			{
				vh.listItemText.setText(node.getShortDescription());
				if (vh.listItemSubTitle != null)
				{
					// The subtitle shows the music time or the description. The asset-type branch
					// below can then replace it with HD or SD.
					if (mIsSetTime)
					{
						vh.listItemSubTitle.setText(node.getMusicTime());
					}
					else
					{
						vh.listItemSubTitle.setText(node.getDescription());
					}

					// node type 10 carries a video asset
					if (mIsSetAssetType && node.getType() == Constants.Types.VIDEO)
					{
						if (node.getVideoAsset() != null)
						{
							String typeFormat = "";
							if (node.getVideoAsset().isHD())
							{
								typeFormat = mContext.getString(R.string.hd);
							}
							else
							{
								typeFormat = mContext.getString(R.string.sd);
							}
							vh.listItemSubTitle.setText(typeFormat);
						}
					}
				}
			}
			BaseActivity.loadImage(mContext, node.getListImageUrl(), vh.listItemImage);

			// Three download states map to three controls: downloaded shows play, not downloaded
			// shows the download button, and any other state shows the progress bar with its
			// progress.
			if (mIsDownloadNeeded)
			{
				Asset nodeAsset = node.getVideoAsset();

				if (nodeAsset.getDownloadState() == Constants.Downloads.DownloadStates.DOWNLOAD_STATE)
				{
					vh.btnSmallPlay.setVisibility(View.VISIBLE);
					vh.btnDownload.setVisibility(View.GONE);
					vh.progressBar.setVisibility(View.GONE);
				}
				else if (nodeAsset.getDownloadState() == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE)
				{
					vh.btnSmallPlay.setVisibility(View.GONE);
					vh.btnDownload.setVisibility(View.VISIBLE);
					vh.progressBar.setVisibility(View.GONE);
				}
				else
				{
					vh.btnSmallPlay.setVisibility(View.GONE);
					vh.btnDownload.setVisibility(View.GONE);
					vh.progressBar.setVisibility(View.VISIBLE);
					vh.progressBar.setProgress(nodeAsset.getDownloadProgress());
				}
			}
		}
		else if (asset != null)
		{
			// The image tag is compared with the asset image. loadImage runs only when the image
			// is null or differs from the tag.
			String url = (String) vh.listItemImage.getTag();
			if (asset.getVideoImage() == null
					|| !asset.getVideoImage().equals(url))
			{
				BaseActivity.loadImage(mContext, asset.getVideoImage(),
						vh.listItemImage);
				vh.listItemImage.setTag(url);
			}
			vh.listItemText.setText(asset.getDescription());
			if (mIsSetAssetType)
			{
				String typeText = "";
				if (asset.isHD())
				{
					typeText = mContext.getString(R.string.hd);
				}
				else
				{
					typeText = mContext.getString(R.string.sd);
				}
				vh.listItemSubTitle.setText(typeText);
			}

			if (mIsDownloadNeeded)
			{
				updateDownload(vh, asset.getDownloadState(), asset.getDownloadProgress());
			}
		}

		// Set on every bind, so a recycled row drops any earlier grey selection background.
		if (pColor == 0)
		{ 
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.list_item_bg_color));
		}
		else
		{ 
			view.setBackgroundColor(pColor);
		}
		final ImageView listArrow = (ImageView) view.findViewById(R.id.listArrow);
		final ImageView cbOff = (ImageView) view.findViewById(R.id.cb_off);

		// In my-nodes mode, a Node row shows the checkbox and hides the arrow. Asset rows fall
		// through to the normal branch.
		if (mIsMyNodesMode && node != null)
		{
			cbOff.setVisibility(View.VISIBLE);
			listArrow.setVisibility(View.GONE);
			// The flag passed is the inverse of the selection. For example, a selected node passes
			// false, which draws red_check_box_on.
			updateCheckBoxBackground(cbOff, node.isSelected() ? false : true);
			cbOff.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The node is toggled and redrawn first, then its new state is saved by a
					// task.
					node.setSelected(node.isSelected() ? false : true);
					updateCheckBoxBackground(cbOff, node.isSelected() ? false : true);
					SaveSelectNodeTask task = new SaveSelectNodeTask(mContext, node,
							null);
					mContext.getTaskManager().executeTask(task, mContext, null);
				}
			});
		}
		else
		{
			if (cbOff != null)
			{
				cbOff.setVisibility(View.GONE);
			}
			// The arrow is shown again on reuse unless the adapter is in delete mode.
			if (listArrow != null && mDeleteFavoriteListener ==null)
			{
				listArrow.setVisibility(View.VISIBLE);
			}

			// Sharing needs a Node, so Asset rows get no arrow click.
			if (listArrow != null && mSharingManager != null && node != null)
			{ // set click
				listArrow.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						selectArrow(view, position);

						mSharingManager.showShareDialog(node);
					}
				});
			}

			if (mAppOnClickListener != null)
			{
				// If this row is the listener's selected index, the listener is given the current
				// view, which may be a different recycled view.
				if (mAppOnClickListener.getSelectedViewIndex() == index)
				{
					mAppOnClickListener.setSelectedViewIndex(index, view);
				}

				if (mIsGreyBgSelected && mSelectedPosition == position)
				{
					view.setBackgroundColor(mContext.getResources().getColor(
							R.color.bg_playlist_selected_item_color));
				}

				if (!mIsGreyBgSelected
						&& (mLayout == R.layout.list_item || mLayout == R.layout.list_item_with_subtitle))
				{
					// The drawable is chosen by position on every bind. For example, with
					// mSelectedPosition 2, row 2 gets the selected arrow and rows 0 and 1 get the
					// normal one.
					listArrow.setImageDrawable(mContext.getResources().getDrawable(
							mSelectedPosition == position ? (mIsBlueArrow ? R.drawable.blue_list_arrow_selected
									: R.drawable.list_arrow_selected)
									: (mIsBlueArrow ? R.drawable.blue_list_arrow
											: R.drawable.list_arrow)));

				}
				vh.viewForClick.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						// Selection is updated before the listener is told of the click.
						selectArrow(view, position);
						mAppOnClickListener.appOnClick(index, view);
					}
				});

			}

			if (mDeleteFavoriteListener != null)
			{
				ImageView removeImg = (ImageView) view
						.findViewById(R.id.icRemove);
				if (removeImg != null)
				{

					removeImg.setOnClickListener(new OnClickListener()
					{
						public void onClick(View view)
						{
							// The second argument is true when the item is not HD. For example, an
							// HD node sends false.
							mDeleteFavoriteListener
									.delete(
											node != null ? node.getId() : asset.getId(),
											(node != null) ? (node.isHD() ? false : true)
													: (asset.isHD() ? false : true));
						}
					});
				}
			}
		}

		return view;
	}

	/**
	 * true draws the empty box and false draws the checked one.
	 */
	private void updateCheckBoxBackground(ImageView cbOff, boolean selected)
	{
		cbOff.setImageDrawable((selected)?mContext.getResources().getDrawable(R.drawable.red_check_box_off):mContext.getResources().getDrawable(R.drawable.red_check_box_on));
	}

	/**
	 * Needs the download views, so it is only valid on rows inflated while download mode was on.
	 */
	public void updateDownload(ViewHolder vh, int downloadSatate, int progress)
	{
		if (downloadSatate == Constants.Downloads.DownloadStates.DOWNLOAD_STATE)
		{
			vh.btnSmallPlay.setVisibility(View.VISIBLE);
			vh.btnDownload.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.GONE);
		}
		else if (downloadSatate == Constants.Downloads.DownloadStates.NOT_DOWNLOAD_STATE)
		{
			vh.btnSmallPlay.setVisibility(View.GONE);
			vh.btnDownload.setVisibility(View.VISIBLE);
			vh.progressBar.setVisibility(View.GONE);
		}
		else
		{
			vh.btnSmallPlay.setVisibility(View.GONE);
			vh.btnDownload.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.VISIBLE);
			vh.progressBar.setProgress(progress);
		}
	}

	/**
	 * @return the mIsGreyBgSelected
	 */
	public boolean isGreyBgSelected()
	{
		return mIsGreyBgSelected;
	}

	/**
	 * @param isGreyBgSelected
	 *            the mIsGreyBgSelected to set
	 */
	public void setGreyBgSelected(boolean isGreyBgSelected)
	{
		mIsGreyBgSelected = isGreyBgSelected;
	}

	/**
	 * @return the mSelectedPosition
	 */
	public int getSelectedPosition()
	{
		return mSelectedPosition;
	}

	/**
	 * @param selectedPosition
	 *            the mSelectedPosition to set
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		mSelectedPosition = selectedPosition;
	}

	public boolean isDownloadNeeded()
	{
		return mIsDownloadNeeded;
	}

	/**
	 * Takes effect only for rows inflated after this call, because createViewHolder reads it then.
	 */
	public void setDownloadNeeded(boolean isDownloadNeeded)
	{
		this.mIsDownloadNeeded = isDownloadNeeded;
	}

	public boolean isSetTime()
	{
		return mIsSetTime;
	}

	/**
	 * Read on every bind and used only for Node rows that have a short description.
	 */
	public void setSetTime(boolean isSetTime)
	{
		this.mIsSetTime = isSetTime;
	}

	public boolean isHideOrderIcon()
	{
		return mIsHideOrderIcon;
	}

	/**
	 * Read only when a row is created, and only for the edit layout with subtitle.
	 */
	public void setHideOrderIcon(boolean isHideOrderIcon)
	{
		this.mIsHideOrderIcon = isHideOrderIcon;
	}

	public boolean isSetAssetType()
	{
		return mIsSetAssetType;
	}

	/**
	 * Replaces the subtitle with HD or SD. Node rows also need type VIDEO and a video asset.
	 */
	public void setSetAssetType(boolean isSetAssetType)
	{
		this.mIsSetAssetType = isSetAssetType;
	}

}
