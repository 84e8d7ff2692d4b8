/*
 * The constructor reads one JSON object with opt methods, so it never throws on missing keys; the
 * comparator orders items for display.
 */
package com.calvalia.android.model;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * App menu entry from default/menu: {id, type, title (or name), order, badge}. type selects the
 * screen (Constants.MENU_ITEMS_MAP, 32 is logout); a badge above 0 is drawn on the item. Missing
 * keys give "" or 0.
 */
public class MenuItem implements Serializable {

    private static final long serialVersionUID = -3670878123160608353L;

    private String id;
    private int type;
    private String title;
    private int order;
    private int badge;

    public MenuItem(JSONObject object) {
        id = object.optString("id");
        type = object.optInt("type");
        // title falls back to name, and with both keys missing it is an empty string.
        title = object.optString("title", object.optString("name"));
        order = object.optInt("order");
        badge = object.optInt("badge");
    }

    /**
     * Ascending by order.
     */
    public static Comparator<MenuItem> getOrderComparator() {
        return new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem lhs, MenuItem rhs) {
                // Explicit comparisons avoid the int overflow that subtraction could cause. For
                // example, orders 3 and 5 give -1, and equal orders give 0, so they keep their
                // list order under a stable sort.
                return lhs.order < rhs.order ? -1 : (lhs.order > rhs.order ? 1 : 0);
            }
        };
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getBadge() {
        return badge;
    }
}
