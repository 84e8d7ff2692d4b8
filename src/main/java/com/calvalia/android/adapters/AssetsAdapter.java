/*
 * An Asset-typed list adapter that passes everything to BaseNodeAdapter, which does all the row
 * binding.
 */
package com.calvalia.android.adapters;

import com.calvalia.android.model.Asset;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.DeleteListener;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

public class AssetsAdapter extends BaseNodeAdapter<Asset>
{

	/**
	 * Arrow mode: rows show an arrow, blue when isBlueArrow is true.
	 */
	public AssetsAdapter(BaseActivity context, List<Asset> list, int layout, boolean isBlueArrow,
			AppOnClickListener appOnClickListener)
	{
		super(context, list, layout, isBlueArrow, appOnClickListener);
	}

	/**
	 * Delete mode: the base class hides the arrow and sends clicks on the remove icon to the
	 * listener.
	 */
	public AssetsAdapter(BaseActivity context, List<Asset> list, int layout,
			DeleteListener deleteFavoriteListener, AppOnClickListener appOnClickListener)
	{
		super(context, list, layout, deleteFavoriteListener, appOnClickListener);
	}

}
