/*
 * Reads a menu laid out as an array of arrays under "result" into grouped MenuItem lists. It also
 * resolves the action bar color from the same response, falling back to an app resource when no
 * color is given. Both methods read the JSON parsed once by the superclass constructor.
 */
package com.calvalia.android.parsers;

import android.content.Context;
import android.graphics.Color;

import com.calvalia.android.model.MenuItem;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser extends TaskResultInfoParser {

	// Constants
	private static final String MENU = "menu";
	private static final String NAVBAR_COLOR = "navigation_bar_color";

	public MenuParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	public List<List<MenuItem>> getMenu() throws JSONException {
		List<List<MenuItem>> menu = new ArrayList<List<MenuItem>>();
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj.getJSONObject("result");
			if (result.has(MenuParser.MENU)) {
				JSONArray menuArray = result.getJSONArray(MenuParser.MENU);
				for (int i = 0; i < menuArray.length(); i++) {
					JSONArray jsonArray = menuArray.getJSONArray(i);
					List<MenuItem> menuGroup = new ArrayList<MenuItem>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject object = jsonArray.getJSONObject(j);
						MenuItem menuItem = new MenuItem(object);
						menuGroup.add(menuItem);
					}
					// Items are sorted by order within each group only; the groups themselves keep
					// their JSON sequence.
					Collections.sort(menuGroup,
							MenuItem.getOrderComparator());
					menu.add(menuGroup);
				}
			}
		}
		return menu;
	}

	public int getActionBarColor(Context context) throws JSONException {
		
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(NAVBAR_COLOR)) {
				// Every '#' is stripped and a single one is prepended, so "FF0000" and "#FF0000"
				// both become "#FF0000" before Color.parseColor.
				return Color.parseColor("#" + result.getString(NAVBAR_COLOR).replaceAll("#", ""));
			}
		}
		return context.getResources().getColor(R.color.action_bar_color); //Default value
	}
}
