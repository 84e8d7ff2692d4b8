/*
 * Inflates a comment_item row once, caches its two TextViews in a ViewHolder stored as the view's
 * tag, and fills them from the Comment at each position.
 */
package com.calvalia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvalia.android.model.Comment;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Comment rows: the author line ("<first> <last> added a comment <date>", built by
 * GetCommentsTask) and the comment text.
 */
public class CommentsAdapter extends BaseListAdapter<Comment> {

	private final Context context;

	public CommentsAdapter(Context context, List<Comment> list) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// A null convertView means there is no row to recycle; a recycled row already carries its
		// holder in its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
			holder = new ViewHolder();
			holder.commentUser = (TextView) view.findViewById(R.id.commentUser);
			holder.commentText = (TextView) view.findViewById(R.id.commentText);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Comment item = getItem(position);
		// Both texts are set for every position because a recycled row still shows its previous
		// comment; a null userFormatted shows an empty author line.
		holder.commentUser.setText(item.getUserFormatted());
		holder.commentText.setText(item.getText());
		return view;
	}

	class ViewHolder {
		private TextView commentUser;
		private TextView commentText;
	}
}
