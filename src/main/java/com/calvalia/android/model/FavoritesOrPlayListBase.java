/*
 * Shared persisted fields for favorites lists and playlists: a generated id, a name, a user, a
 * serialized list of child ids and an active flag. FavoritesList extends this class, and the
 * database has separate FavoritesList and PlayList tables, each with these columns. An upgrade
 * step added the isActive column to both tables.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoritesOrPlayListBase implements Serializable 
{
	/**
	 * generatedId lets SQLite assign the value on insert; it stays 0 on an object that has not
	 * been created yet.
	 */
	@DatabaseField(columnName = ID, generatedId = true)
	private long id;
	
	@DatabaseField(columnName= NAME)
	private String name;
	
	@DatabaseField(columnName = USER)
	private String user;
	
	/**
	 * Stored as one Java-serialized blob; null until set.
	 */
	@DatabaseField(columnName = CHILD_IDS, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> childIds;
	
	@DatabaseField(columnName = IS_ACTIVE)
	private boolean isActive = true;
	
	private String tempName;
	private boolean tempIsActive = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public ArrayList<Long> getChildIds() {
		return childIds;
	}

	public void setChildIds(ArrayList<Long> childIds) {
		this.childIds = childIds;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public static final String ID = "id";
	public static final String NAME= "name";
	public static final String USER = "user";
	public static final String CHILD_IDS = "child_ids";
	public static final String IS_ACTIVE = "isActive";

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	public boolean isTempIsActive() {
		return tempIsActive;
	}

	public void setTempIsActive(boolean tempIsActive) {
		this.tempIsActive = tempIsActive;
	}
}
