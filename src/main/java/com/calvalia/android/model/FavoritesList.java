/*
 * Adds a list of Node to the base fields; that list has no column.
 */
package com.calvalia.android.model;

import java.util.List;

public class FavoritesList extends FavoritesOrPlayListBase
{

	private List<Node> list;
	
	public List<Node> getList() {
		return list;
	}

	public void setList(List<Node> list) {
		this.list = list;
	}
}
