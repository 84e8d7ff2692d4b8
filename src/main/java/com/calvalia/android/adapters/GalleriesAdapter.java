package com.calvalia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.OnGalleryClickListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class GalleriesAdapter.
 */
public class GalleriesAdapter extends BaseListAdapter<Node> {
	/**
	 * The context.
	 */
	private final Context context;
	/**
	 * The on gallery click listener.
	 */
	private OnGalleryClickListener onGalleryClickListener;

	/**
	 * Instantiates a new galleries adapter.
	 * 
	 * @param context
	 *            - Context
	 * @param list
	 *            - List<Node>
	 * @param onGalleryClickListener
	 *            the on gallery click listener
	 */
	public GalleriesAdapter(Context context, List<Node> list,
			OnGalleryClickListener onGalleryClickListener) {
		super(list);

		this.context = context;
		this.onGalleryClickListener = onGalleryClickListener;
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
	 * @return view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemDataIndex = position;
		final Node item = getList().get(itemDataIndex);

		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			// The item is inflated with a null parent. With no root, the item layout's own layout_
			// attributes are not applied.
			view = LayoutInflater.from(context).inflate(
					R.layout.gallerieslist_item, null, false);
			holder = new ViewHolder();
			holder.galleryImage = (ImageView) view
					.findViewById(R.id.gallery_image);
			holder.galleryTitle = (TextView) view
					.findViewById(R.id.gallery_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final String url = item.getImageUrl();
		BaseActivity.loadImage(context, url, holder.galleryImage);

		holder.galleryTitle.setText(item.getName());
		// The listener is replaced on every bind so a recycled row reports the current item and
		// its index.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets both the node and its position in the list.
				onGalleryClickListener.onGalleryClick(item, itemDataIndex);
			}
		});

		return view;
	}

	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder {
		/** The gallery image. */
		private ImageView galleryImage;
		/** The gallery title. */
		private TextView galleryTitle;
	}
}
