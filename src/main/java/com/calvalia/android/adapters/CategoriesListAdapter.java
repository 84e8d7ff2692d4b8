/*
 * Binds a list of Node items into category rows, each showing a title, a list image and a
 * background strip sized from the screen width. A flag fixed at construction picks one of two
 * modes. In checkbox mode, each row's checkbox toggles the node's selected state and saves it
 * through a SaveSelectNodeTask. In arrow mode, a tap on the row or on its arrow marks that arrow
 * as the only selected one and reports the index to the click listener. The selection is held in
 * selectedIndex, which survives view recycling, and in selectedListArrow, the view that currently
 * shows the selected drawable.
 */
package com.calvalia.android.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.SaveSelectNodeTask;
import com.calvalia.android.ui.OnNetworkOrCategoryClickListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class CategoriesListAdapter.
 */
public class CategoriesListAdapter extends BaseListAdapter<Node> {
	/**
	 * The context.
	 */
	private final BaseActivity context;
	/**
	 * The on network click listener.
	 */
	private OnNetworkOrCategoryClickListener onNetworkClickListener;
	/**
	 * The is my cats mode.
	 */
	private boolean isMyCatsMode;
	/**
	 * The category list image w.
	 */
	private int categoryListImageW;
	/**
	 * The category list image h.
	 */
	private int categoryListImageH;
	/**
	 * Arrow view that currently shows the selected drawable. A tap resets it to the plain arrow
	 * before taking its place, and binding the row at selectedIndex points it at that row's arrow.
	 */
	private ImageView selectedListArrow;
	/**
	 * The index of the item last tapped in arrow mode, or -1; a bind gives its arrow the selected
	 * drawable and every other arrow the plain one, as views are recycled.
	 */
	private int selectedIndex = -1;

	/**
	 * Instantiates a new categories list adapter.
	 * 
	 * @param context
	 *            - BaseActivity
	 * @param list
	 *            - List<Node>
	 * @param onNetworkClickListener
	 *            - OnNetworkOrCategoryClickListener
	 * @param isMyCatsMode
	 *            - boolean
	 */
	public CategoriesListAdapter(BaseActivity context, List<Node> list,
			OnNetworkOrCategoryClickListener onNetworkClickListener,
			boolean isMyCatsMode) {
		super(list);

		this.context = context;
		this.onNetworkClickListener = onNetworkClickListener;
		this.isMyCatsMode = isMyCatsMode;

		// Reads the size of the activity's default display, so the background strip of every row
		// spans the full screen width.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		categoryListImageW = displaymetrics.widthPixels;
		// The height keeps a fixed ratio to the width and is truncated by the cast; on a
		// 1080-pixel-wide screen it is (int) 168.9984 = 168.
		categoryListImageH = (int) (categoryListImageW * 0.15648);
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            - int
	 * @param convertView
	 *            - View
	 * @param parent
	 *            - ViewGroup
	 * @return the view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the node straight from the adapter's list, so position must be within its bounds.
		final Node item = getList().get(position);
		final int itemIndex = position;
		final ImageView listArrow;
		ViewHolder holder;
		View view = convertView;
		// Only a freshly inflated row looks up its views and sizes its background; a recycled row
		// already carries both in its tag and layout params.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.category_list_item, parent, false);
			holder = new ViewHolder();
			holder.listItemTitle = (TextView) view
					.findViewById(R.id.list_item_title);
			holder.listItemImage = (ImageView) view
					.findViewById(R.id.list_item_image);
			holder.listItemBg = (ImageView) view
					.findViewById(R.id.list_item_bg);

			// The cast assumes list_item_bg sits in a RelativeLayout; the params object is changed
			// in place on each inflated row.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.listItemBg
					.getLayoutParams();
			layoutParams.width = categoryListImageW;
			layoutParams.height = categoryListImageH;

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.listItemTitle.setText(item.getName());
		// Clears the image a recycled row held for its previous node before the new URL is handed
		// to loadImage.
		holder.listItemImage.setImageDrawable(null);
		BaseActivity.loadImage(context, item.getListImageUrl(),
				holder.listItemImage);
		
		// A node with a null or empty background URL gets a plain white strip with no image, so a
		// recycled row never keeps a previous node's background.
		if (TextUtils.isEmpty(item.getBackgroundImageUrl())) {
			holder.listItemBg.setBackgroundColor(Color.WHITE);
			holder.listItemBg.setImageDrawable(null);
		} else {
			BaseActivity.loadImage(context, item.getBackgroundImageUrl(),
					holder.listItemBg, false);
		}

    // The arrow and the checkbox are looked up on every bind rather than kept in the ViewHolder.
    listArrow = (ImageView) view.findViewById(R.id.listArrow);

		final ImageView cbOff = (ImageView) view.findViewById(R.id.cb_off);
		if (isMyCatsMode) { // Checkbox mode
			listArrow.setVisibility(View.GONE);
			cbOff.setVisibility(View.VISIBLE);
			// The second argument means "is off", hence the negation: a selected node shows
			// red_check_box_on.
			updateCheckBoxBackground(cbOff, !item.isSelected());
			cbOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The node is toggled first, so the redraw and the saved state both use the
					// new value.
					item.setSelected(!item.isSelected());
					updateCheckBoxBackground(cbOff, !item.isSelected());
					SaveSelectNodeTask task = new SaveSelectNodeTask(context,
							item, null);
					context.getTaskManager().executeTask(task, context, null);
				}
			});
		} else { // Arrow mode
        listArrow.setVisibility(View.VISIBLE);
      cbOff.setVisibility(View.GONE);
      // Recomputed on every bind because rows are recycled: only the row whose index equals
      // selectedIndex gets the selected drawable.
      listArrow.setImageDrawable(context.getResources().getDrawable(itemIndex == selectedIndex
              ? R.drawable.selected_network_arrow : R.drawable.network_arrow));
      // Rebinding the selected row refreshes selectedListArrow, so the next tap resets the arrow
      // that is actually on screen.
      if (itemIndex == selectedIndex) {
          selectedListArrow = listArrow;
      }
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null until the first tap or until the selected row is bound.
					if (selectedListArrow != null) {
                        selectedListArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.network_arrow));
                    }
                    selectedListArrow = listArrow;
                    selectedIndex = itemIndex;
                    selectedListArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_network_arrow));
					// Row taps go to onNetworkOrCategoryClick and arrow taps go to
					// onNetworkOrCategoryRightButtonClick; both update the selection in the same
					// way first.
					onNetworkClickListener.onNetworkOrCategoryClick(itemIndex);
				}
			});
      listArrow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (selectedListArrow != null) {
                  selectedListArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.network_arrow));
              }
              selectedListArrow = listArrow;
              selectedIndex = itemIndex;
              selectedListArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_network_arrow));
              onNetworkClickListener.onNetworkOrCategoryRightButtonClick(itemIndex);
          }
      });

		}
    return view;
	}

	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder {
		/** The list item bg. */
		private ImageView listItemBg;
		/** The list item image. */
		private ImageView listItemImage;
		/** The list item title. */
		private TextView listItemTitle;
	}

	/**
	 * Update check box background.
	 * 
	 * @param cbOff
	 *            the cb off
	 * @param isOff
	 *            the is off
	 */
	private void updateCheckBoxBackground(ImageView cbOff, boolean isOff) {
		// A true isOff shows the off drawable and false shows the on drawable.
		if (isOff) {
			cbOff.setImageDrawable(context.getResources().getDrawable(
					R.drawable.red_check_box_off));
		} else {
			cbOff.setImageDrawable(context.getResources().getDrawable(
					R.drawable.red_check_box_on));
		}
	}

}
