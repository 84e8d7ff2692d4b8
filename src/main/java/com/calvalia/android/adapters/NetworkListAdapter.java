/*
 * Binds Node items into network rows made of a logo image, sized to the full screen width with a
 * fixed height ratio and filled through an ImageLoader owned by the adapter. The isMyNetworksMode
 * flag, fixed at construction, selects between two modes. In checkbox mode, tapping the checkbox
 * toggles and saves the node's selection and flags the app for a network update. In arrow mode, a
 * row tap records selectedPosition and reports the index to the listener. The fields and
 * updateCheckBoxBackground are protected so HomeListAdapter can reuse them in its own getView.
 */
package com.calvalia.android.adapters;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.SaveSelectNodeTask;
import com.calvalia.android.ui.OnNetworkOrCategoryClickListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.imageloader.ImageLoader;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class NetworkListAdapter.
 */
public class NetworkListAdapter extends BaseListAdapter<Node> {
  /**
   * The context.
   */
  protected final BaseActivity context;
  /**
   * The on network click listener.
   */
  protected OnNetworkOrCategoryClickListener onNetworkClickListener;
  /**
   * The network list image w.
   */
  protected int networkListImageW;
  /**
   * The network list image h.
   */
  protected int networkListImageH;
  /**
   * The selected position.
   */
  protected int selectedPosition = -1;

  /**
   * Image loader
   */
  protected ImageLoader mImageLoader;
  /**
   * The is my networks mode.
   */
  protected boolean isMyNetworksMode;

  /**
   * Instantiates a new network list adapter.
   *
   * @param context                - BaseActivity
   * @param list                   - List<Node>
   * @param onNetworkClickListener - OnNetworkOrCategoryClickListener
   * @param isMyNetworksMode       - boolean
   */
  public NetworkListAdapter(BaseActivity context,
                            List<Node> list,
                            OnNetworkOrCategoryClickListener onNetworkClickListener,
                            boolean isMyNetworksMode) {
    super(list);

    this.context = context;
    this.onNetworkClickListener = onNetworkClickListener;
    this.isMyNetworksMode = isMyNetworksMode;
    // One ImageLoader per adapter, created with the activity as its context.
    mImageLoader = new ImageLoader(context);

    DisplayMetrics displaymetrics = new DisplayMetrics();
    // Metrics come from the activity's default display; only the pixel width is used.
    context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    networkListImageW = displaymetrics.widthPixels;
    // The height keeps a fixed ratio to the width and is truncated by the cast; on a
    // 1080-pixel-wide screen it is (int) 402.99984 = 402.
    networkListImageH = (int) (networkListImageW * 0.373148);
  }

  /**
   * Gets the view.
   *
   * @param position    - int
   * @param convertView - View
   * @param parent      - ViewGroup
   * @return the view
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // position must be within the bounds of the adapter's list.
    final Node item = getList().get(position);
    final int index = position;

    ViewHolder holder;
    View view = convertView;
    // Sizing happens only for a freshly inflated row; a recycled row keeps the params set here.
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.network_list_item, parent, false);
      holder = new ViewHolder();
      holder.logo = (ImageView) view.findViewById(R.id.logo);

  		// The cast assumes the logo sits in a RelativeLayout; its params object is changed in
  		// place.
  		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.logo.getLayoutParams();
  		layoutParams.width = networkListImageW;
  		layoutParams.height = networkListImageH;
  		
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // Resetting to def_networks_thumb first means a recycled row starts from the placeholder
    // rather than the previous node's logo.
    holder.logo.setImageResource(R.drawable.def_networks_thumb);
    mImageLoader.DisplayImage(item.getBackgroundImageUrl(), holder.logo);
    
    final ImageView cbOff = (ImageView) view.findViewById(R.id.cb_off);
    if (isMyNetworksMode) { // Checkbox mode
      cbOff.setVisibility(View.VISIBLE);
      // isOff is the negated selection, so a selected node shows red_check_box_on.
      updateCheckBoxBackground(cbOff, !item.isSelected());
      cbOff.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The node is toggled before the task is built, so the task receives the node already
          // holding its new state.
          item.setSelected(!item.isSelected());
          SaveSelectNodeTask task = new SaveSelectNodeTask(context,
                  item, null);
          context.getTaskManager().executeTask(task, context, null);

          updateCheckBoxBackground(cbOff, !item.isSelected());

          context.getApp().setNetworkUpdateNeeded(true);
        }
      });
    } else { // Arrow mode
      // Visibility and click listeners are set again on every bind, so a recycled row always
      // matches the adapter's mode.
      cbOff.setVisibility(View.GONE);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Records the tapped row before notifying the listener, which receives only the index,
          // not the node.
          selectedPosition = index;
          onNetworkClickListener.onNetworkOrCategoryClick(index);
        }
      });
    }

    return view;
  }

  /**
   * Update check box background.
   *
   * @param cbOff the cb off
   * @param isOff the is off
   */
  protected void updateCheckBoxBackground(ImageView cbOff, boolean isOff) {
    // A true isOff shows the off drawable and false shows the on drawable.
    if (isOff) {
      cbOff.setImageDrawable(context.getResources().getDrawable(
              R.drawable.red_check_box_off));
    } else {
      cbOff.setImageDrawable(context.getResources().getDrawable(
              R.drawable.red_check_box_on));
    }
  }

  /**
   * The Class ViewHolder.
   */
  protected class ViewHolder {
    /**
     * The logo.
     */
    protected ImageView logo;
  }
}
