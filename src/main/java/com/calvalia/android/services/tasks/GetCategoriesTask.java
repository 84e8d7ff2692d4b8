/*
 * Builds a fixed category map in memory, with no network or database access, and returns it
 * through the task result. Four categories are inserted in a LinkedHashMap. A loop then makes
 * COUNT items, each with one section of five section items, and appends every item to every
 * category's list. Any exception marks the result as an error and sets no map.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.model.CategoriesListItem;
import com.calvalia.android.model.CategoriesOrNetworkListItemSection;
import com.calvalia.android.model.CategoriesOrNetworkListItemSectionItem;
import com.calvalia.android.model.CategoryType;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class GetCategoriesTask extends BaseTask<Map<String, CategoryType>> {

	/**
	 * Number of items the loop makes, so each category ends up holding this many entries.
	 */
	private static final int COUNT = 5;

	public GetCategoriesTask() {
		super(true);
	}

	@Override
	protected TaskResult<Map<String, CategoryType>> doInBackground(List<NameValuePair>... params) {
		TaskResult<Map<String, CategoryType>> result = new TaskResult<Map<String, CategoryType>>();

		try {
			// LinkedHashMap keeps the put order, so values() and any caller see ALL, SPORTS,
			// MUSIC, FASHION in that order. Names are the keys, so a repeated name would replace
			// the earlier category.
			Map<String, CategoryType> list = new LinkedHashMap<String, CategoryType>();

			// Categories
			CategoryType category1 = new CategoryType("ALL", new ArrayList<CategoriesListItem>());
			CategoryType category2 = new CategoryType("SPORTS", new ArrayList<CategoriesListItem>());
			CategoryType category3 = new CategoryType("MUSIC", new ArrayList<CategoriesListItem>());
			CategoryType category4 = new CategoryType("FASHION", new ArrayList<CategoriesListItem>());
			list.put(category1.getName(), category1);
			list.put(category2.getName(), category2);
			list.put(category3.getName(), category3);
			list.put(category4.getName(), category4);
			for (int i = 0; i < COUNT; i++) {

				// The CategoriesListItem items
				CategoriesListItem categoriesListItem = new CategoriesListItem();
				categoriesListItem.setImageUrl("https://files.example/media/list_image.png");
				categoriesListItem.setBackgroundImageUrl("https://files.example/media/logo.png");
				categoriesListItem.setName("Boxing");

				CategoriesOrNetworkListItemSection categoriesListItemSection = new CategoriesOrNetworkListItemSection();
				categoriesListItemSection.setName("Channels");

				List<CategoriesOrNetworkListItemSectionItem> categoriesListItemSectionItems = new ArrayList<CategoriesOrNetworkListItemSectionItem>();
				categoriesListItemSectionItems.add(new CategoriesOrNetworkListItemSectionItem(1L, "All"));
				categoriesListItemSectionItems.add(new CategoriesOrNetworkListItemSectionItem(2L, "Channel 1"));
				categoriesListItemSectionItems.add(new CategoriesOrNetworkListItemSectionItem(3L, "Channel 2"));
				categoriesListItemSectionItems.add(new CategoriesOrNetworkListItemSectionItem(4L, "Channel 3"));
				categoriesListItemSectionItems.add(new CategoriesOrNetworkListItemSectionItem(5L, "Channel 4"));

				categoriesListItemSection.setCategoriesOrNetworkListItemSectionItems(categoriesListItemSectionItems);
				categoriesListItem.setCategoriesListItemSection(categoriesListItemSection);

				// The same item object is added to all four lists. With COUNT 5 that gives 5
				// distinct items and 20 list entries, and changing an item through one category
				// changes it in all of them.
				for (CategoryType categoryType : list.values()) {
					categoryType.getCategoriesList().add(categoriesListItem);
				}
			}
			result.setResult(list);
		} catch (Exception e) {
			result.setError(true);
			Log.e("ichannelsports", "GetCategoriesTask", e);
		}
		return result;
	}

}
