package com.calvalia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvalia.android.model.Asset;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class MessageAttachmentsListAdapter.
 */
public class MessageAttachmentsListAdapter extends BaseListAdapter<Asset> {

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {

		/** The image. */
		ImageView image;

		/** The package item. */
		View packageItem;
	}

	/**
	 * The context.
	 */
	private final Context context;

	/**
	 * The layout inflater.
	 */
	private final LayoutInflater layoutInflater;

	/**
	 * The item w.
	 */
	private int itemW;

	/**
	 * The item h.
	 */
	private int itemH;

	/**
	 * Instantiates a new message attachments list adapter.
	 * 
	 * @param context
	 *            - Context
	 * @param list
	 *            - List<Asset>
	 * @param itemW
	 *            - int
	 * @param itemH
	 *            - int
	 */
	public MessageAttachmentsListAdapter(Context context, List<Asset> list,
			int itemW, int itemH) {
		super(list);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.itemW = itemW;
		this.itemH = itemH;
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
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = layoutInflater.inflate(
					R.layout.message_attachments_list_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.messageAttachmentImage);

			holder.packageItem = convertView.findViewById(R.id.packageItem);

			convertView.setTag(holder);
		}

		// The holder is read from the tag for both freshly inflated and recycled views.
		holder = (ViewHolder) convertView.getTag();
		BaseActivity.loadImage(context, getItem(position).getPreviewImageUrl(),
				holder.image);

		// Only the first item has no left gap. Later items get twice the VerySmall padding on the
		// left, one padding top and bottom, and none on the right. With a 4 px padding, item 1
		// gets margins of 8, 4, 0, 4.
		int marginLert = 0;
		int marginRight = 0;

		RelativeLayout.LayoutParams lp = null;
		int margin = context.getResources().getDimensionPixelSize(
				R.dimen.Layout_Padding_VerySmall);
		if (position > 0) {
			marginLert = margin * 2;
		}

		// New params are built on every bind so a recycled view picks up the left margin for its
		// new position.
		lp = new RelativeLayout.LayoutParams(itemW, itemH);
		lp.setMargins(marginLert, margin, marginRight, margin);

		holder.packageItem.setLayoutParams(lp);

		return convertView;
	}

	/**
	 * Gets the list.
	 * 
	 * @return ArrayList<Asset>
	 */
	@Override
	public ArrayList<Asset> getList() {
		// A new shallow copy is returned on each call. Adding or removing entries in it doesn't
		// change the adapter's list, but the Asset objects are shared.
		return new ArrayList<Asset>(super.getList());
	}
}
