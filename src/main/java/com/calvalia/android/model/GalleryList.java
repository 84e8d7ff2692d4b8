/*
 * Plain holder for a list of GalleryImageList, with no database mapping.
 */
package com.calvalia.android.model;

import java.util.List;

public class GalleryList 
{

	private List<GalleryImageList> list;

	public List<GalleryImageList> getList() 
	{
		return list;
	}

	public void setList(List<GalleryImageList> list)
	{
		this.list = list;
	} 

}
