/*
 * Shows Node items as network rows that hold only a logo. It reuses the parent's checkbox mode,
 * but in arrow mode a tap opens the node's activity instead of calling a listener. Unlike the
 * parent, it leaves the logo at its layout size and uses def_banner_thumb as the placeholder.
 */
package com.calvalia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.SaveSelectNodeTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class HomeListAdapter.
 */
public class HomeListAdapter extends NetworkListAdapter {

	/**
	 * Instantiates a new home list adapter.
	 * 
	 * @param context
	 *            - BaseActivity
	 * @param list
	 *            - List<Node>
	 * @param isMyNetworksMode
	 *            - boolean
	 */
	public HomeListAdapter(BaseActivity context, List<Node> list,
			boolean isMyNetworksMode) {
		// Passes a null click listener, which works because this getView never calls
		// onNetworkClickListener.
		super(context, list, null, isMyNetworksMode);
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
		final Node item = getList().get(position);
		final int index = position;

		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.network_list_item, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) view.findViewById(R.id.logo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The placeholder is set first so a recycled row starts from the default banner rather
		// than the previous node's logo.
		holder.logo.setImageResource(R.drawable.def_banner_thumb);
		mImageLoader.DisplayImage(item.getBackgroundImageUrl(), holder.logo);
		
		final ImageView cbOff = (ImageView) view.findViewById(R.id.cb_off);
		if (isMyNetworksMode) { // Checkbox mode
			cbOff.setVisibility(View.VISIBLE);
			updateCheckBoxBackground(cbOff, !item.isSelected());
			cbOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setSelected(!item.isSelected());
					SaveSelectNodeTask task = new SaveSelectNodeTask(context,
							item, null);
					context.getTaskManager().executeTask(task, context, null);

					// The redraw comes after the toggle, so the negated state picks the drawable
					// for the new value.
					updateCheckBoxBackground(cbOff, !item.isSelected());

					// After any checkbox change, flags on the app that network data needs a
					// refresh.
					context.getApp().setNetworkUpdateNeeded(true);
				}
			});
		} else { // Arrow mode
			cbOff.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the node's activity and then records the tapped position in
					// selectedPosition.
					context.openActivity(item);
					selectedPosition = index;
				}
			});
		}

		return view;
	}
}
