/*
 * ORMLite-mapped row that stores, for a user string, a map from long keys to long values in a
 * single serialized column.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;

public class AssetsData {
	@DatabaseField(columnName = ID, generatedId = true)
	private long id;

	/**
	 * The whole map is written as one Java-serialized blob; getIds returns the same map object, so
	 * changes to it reach the database only when the row is updated.
	 */
	@DatabaseField(columnName = IDS, dataType = DataType.SERIALIZABLE)
	private HashMap<Long, Long> ids = new  HashMap<Long, Long>();

	@DatabaseField(columnName = USER)
	private String user;

	
	public HashMap<Long, Long> getIds() {
		return ids;
	}

	public void setIds(HashMap<Long, Long> ids) {
		this.ids = ids;
	}
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public static final String ID = "id";
	public static final String USER = "user";
	public static final String IDS = "ids";
}
