/*
 * Named category entry carrying a list of CategoriesListItem; the name is handed to
 * ChannelAndCategoryTypeBase.
 */
package com.calvalia.android.model;

import java.util.List;

public class CategoryType extends ChannelAndCategoryTypeBase
{
	private List<CategoriesListItem> categoriesList;

	public CategoryType(String name, List<CategoriesListItem> itemsList) 
	{
		super(name);
		categoriesList = itemsList;
	}
	
	/**
	 * Leaves categoriesList null until setCategoriesList is called.
	 */
	public CategoryType()
	{
		super();
	}

	public List<CategoriesListItem> getCategoriesList() 
	{
		return categoriesList;
	}

	public void setCategoriesList(List<CategoriesListItem> categoriesList) 
	{
		this.categoriesList = categoriesList;
	} 
	
}
