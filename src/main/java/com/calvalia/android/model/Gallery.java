/*
 * Reuses the list base fields and adds an unstored list of GalleryImage.
 */
package com.calvalia.android.model;

import java.util.List;

public class Gallery extends FavoritesOrPlayListBase 
{
	private List<GalleryImage> list;
	
	public List<GalleryImage> getList() {
		return list;
	}

	public void setList(List<GalleryImage> list) {
		this.list = list;
	}
}
