/*
 * Count and items are read straight from the held list, so every call sees its current contents;
 * the list must not be null.
 */
package com.calvalia.android.adapters;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters. It keeps the caller's list instance, so a caller that changes its list
 * and calls notifyDataSetChanged() sees the change. Subclasses supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private final List<T> list;

	public BaseListAdapter(List<T> list) {
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are positions, so an item's id changes when items before it are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
