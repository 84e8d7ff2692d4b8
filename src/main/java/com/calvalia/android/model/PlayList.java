/*
 * Adds a list of nodes, stored and returned by reference, to FavoritesOrPlayListBase.
 */
package com.calvalia.android.model;

import java.util.List;

public class PlayList extends FavoritesOrPlayListBase {

	private List<Node> mList;

	public List<Node> getList() {
		return mList;
	}

	public void setList(List<Node> list) {
		this.mList = list;
	}

}
