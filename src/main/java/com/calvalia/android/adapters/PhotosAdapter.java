/*
 * Binds Node items into photo rows and passes a tap on any row to an OnPhotoClickListener,
 * together with that row's node. Each bind picks the icon URL, or the full image URL when the icon
 * is null, and hands it to BaseActivity.loadImage.
 */
package com.calvalia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvalia.android.model.Node;
import com.calvalia.android.ui.OnPhotoClickListener;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.List;

/**
 * Class PhotosAdapter.
 */
public class PhotosAdapter extends BaseListAdapter<Node> {
  /**
   * The context.
   */
  private final Context context;
  /**
   * Receives the tapped node; it is called on every row tap, so it must not be null.
   */
  private OnPhotoClickListener onPhotoClickListener;

  /**
   * Instantiates a new photos adapter.
   *
   * @param context             - Context
   * @param list                - List<Node>
   * @param onPhotoClickListener - OnPhotoClickListener
   */
  public PhotosAdapter(Context context, List<Node> list,
                       OnPhotoClickListener onPhotoClickListener) {
    super(list);
    this.context = context;
    this.onPhotoClickListener = onPhotoClickListener;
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
    ViewHolder holder;
    View view = convertView;
    // Only a fresh row inflates photos_item and looks up its image; a recycled row reuses the
    // holder stored in its tag.
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.photos_item, parent, false);
      holder = new ViewHolder();
      holder.galleryImage = (ImageView) view.findViewById(R.id.gallery_image);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    String url = item.getIconImageUrl();
    // Only a null icon URL falls back to the image URL; an empty string is passed on as it is.
    if (url == null) {
      url = item.getImageUrl();
    }
    BaseActivity.loadImage(context, url, holder.galleryImage);

    // The listener is replaced on every bind, so a recycled row reports its current node rather
    // than the one it last showed.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPhotoClickListener.onPhotoClick(item);
      }
    });

    return view;
  }

  /**
   * The Class ViewHolder.
   */
  class ViewHolder {
    /**
     * The gallery image.
     */
    private ImageView galleryImage;
  }
}
