/*
 * Uses the same recycle pattern as the comment rows: the layout is inflated once, its views are
 * cached in a ViewHolder tag, and every bind rewrites image, title, typeface, date and marker from
 * the Message at that position.
 */
package com.calvalia.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalia.android.model.Message;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Inbox rows: list image, title and created date. A message not viewed yet has a bold title and
 * the unviewed marker.
 */
public class MessageListAdapter extends BaseListAdapter<Message> {

	private final Context context;

	public MessageListAdapter(List<Message> list, Context context) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
			holder = new ViewHolder();
			holder.messageImage = (ImageView) view.findViewById(R.id.messageImage);
			holder.messageTitle = (TextView) view.findViewById(R.id.messageTitle);
			holder.messageDate = (TextView) view.findViewById(R.id.messageDate);
			holder.messageUnviewed = view.findViewById(R.id.messageUnviewed);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Message item = getItem(position);
		// The image is requested on every bind, recycled rows included.
		BaseActivity.loadImage(context, item.getListImageUrl(), holder.messageImage);
		holder.messageTitle.setText(item.getTitle());
		// Typeface and marker are set in both states, because a recycled row may come from a
		// message in the other state; viewed gives normal weight and unviewed gives bold.
		holder.messageTitle.setTypeface(null, item.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
		holder.messageDate.setText(item.getCreated());
		// INVISIBLE rather than GONE keeps the marker's space, so the row layout is the same for
		// viewed and unviewed messages.
		holder.messageUnviewed.setVisibility(item.isViewed() ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	class ViewHolder {
		private ImageView messageImage;
		private TextView messageTitle;
		private TextView messageDate;
		private View messageUnviewed;
	}
}
