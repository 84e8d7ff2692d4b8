package com.calvalia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class PackageAdapter.
 */
public class PackageAdapter extends BaseListAdapter<Node> {
  /**
   * The context.
   */
  private final BaseActivity context;

  /**
   * The selected position.
   */
  private int selectedPosition = -1;

  /**
   * The item width.
   */
  private int itemWidth;

  /**
   * The item height.
   */
  private int itemHeight;

  /**
   * Instantiates a new package adapter.
   *
   * @param context    - BaseActivity
   * @param list       - List<Node>
   * @param itemWidth  - int
   * @param itemHeight - int
   */
  public PackageAdapter(BaseActivity context, List<Node> list, int itemWidth,
                        int itemHeight) {
    // selectedPosition starts at -1, which matches no row, so nothing is highlighted until it is
    // set.
    super(list);

    this.context = context;
    this.itemWidth = itemWidth;
    this.itemHeight = itemHeight;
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    final Node item = getList().get(position);
    ViewHolder holder;
    View view = convertView;
    if (view == null) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      view = layoutInflater.inflate(R.layout.package_section_item, parent,
              false);

      holder = new ViewHolder();
      holder.packageTitle = (TextView) view.findViewById(R.id.packageTitle);
      holder.packageBottomTitle = (TextView) view
              .findViewById(R.id.packageBottomTitle);
      holder.packageSectionImage = (ImageView) view
              .findViewById(R.id.packageSectionImage);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    final LinearLayout selectedLayout = (LinearLayout) view
            .findViewById(R.id.selectedLayout);
    // Visibility is set both ways because recycled views may still show a previous row's
    // selection.
    if (selectedPosition == position) {
      selectedLayout.setVisibility(View.VISIBLE);
    } else {
      selectedLayout.setVisibility(View.GONE);
    }

    View packageItem = view.findViewById(R.id.packageItem);
    int marginLert = 0;
    int marginRight = 0;

    RelativeLayout.LayoutParams lp = null;
    int margin = context.getResources().getDimensionPixelSize(
            R.dimen.Layout_Padding_VerySmall);
    // Only the first item has no left gap. Later items get twice the VerySmall padding on the
    // left, one padding top and bottom, and none on the right.
    if (position > 0) {
      marginLert = margin * 2;
    }

    // New params are built on every bind so a recycled view picks up the left margin for its new
    // position.
    lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
    lp.setMargins(marginLert, margin, marginRight, margin);

    packageItem.setLayoutParams(lp);

    String imageUrl = item.getBigListImageUrl();
    // The code falls back to the list image only when the big image URL is null. An empty string
    // is still used as is.
    if (imageUrl == null) {
      imageUrl = item.getListImageUrl();
    }

    BaseActivity.loadImage(context, imageUrl, holder.packageSectionImage);

    holder.packageTitle.setText(item.getName());

    holder.packageBottomTitle.setText(item.getShortDescription());

    return view;
  }

  /**
   * Gets the selected position.
   *
   * @return the selected position
   */
  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * Sets the selected position.
   *
   * @param selectedPosition void
   */
  public void setSelectedPosition(int selectedPosition) {
    // Setting the position doesn't redraw anything. Rows pick up the change on their next getView.
    this.selectedPosition = selectedPosition;
  }

  /**
   * The Class ViewHolder.
   */
  class ViewHolder {
    /**
     * The package bottom title.
     */
    private TextView packageBottomTitle;

    /**
     * The package section image.
     */
    private ImageView packageSectionImage;

    /**
     * The package title.
     */
    private TextView packageTitle;
  }
}
