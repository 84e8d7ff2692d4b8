/*
 * ORMLite row that pairs a caller-supplied id with a serialized list of child ids kept in stored
 * order.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public class InnerFeature 
{
	@DatabaseField(columnName = ID, id = true)
	private long id;
	
	/**
	 * The field is an ArrayList rather than a List because SERIALIZABLE columns need a
	 * Serializable type, so the setter takes an ArrayList while the getter returns a List.
	 */
	@DatabaseField(columnName = CHILDREN_ORDER, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> childrenSort;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List<Long> getChildrenSort() {
		return childrenSort;
	}

	public void setChildrenSort(ArrayList<Long> childrenSort) {
		this.childrenSort = childrenSort;
	}
	
	public static final String ID = "id";
	public static final String CHILDREN_ORDER = "childrenSort";
}
