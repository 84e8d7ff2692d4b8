/*
 * Message entity, built either from a JSON object or empty by ORMLite when a row is read. The JSON
 * constructor copies the required keys, parses attached assets through NodeParser and picks a list
 * image URL from the image assets. Only fields with @DatabaseField are stored, so assets and
 * listImageUrl are lost once a message is reloaded. getIdToSort returns the id for code that sorts
 * through GetId.
 */
package com.calvalia.android.model;

import com.calvalia.android.Constants;
import com.calvalia.android.parsers.NodeParser;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends GetId implements Serializable
{
	private static final long serialVersionUID = -3670878123160608348L;
	
	public static final String ID = "id";
	private static final String CREATED = "created";
	private static final String TITLE = "title";
	private static final String UPDATED = "updated";
	private static final String TEXT = "text";
	private static final String VIEWED = "viewed";
	private static final String ASSETS = "assets";
	private static final String DESCRIPTION = "description";
	
	@DatabaseField(columnName = ID, id = true)
	private long id;
	
	@DatabaseField(columnName = TITLE)
	private String title;
	
	@DatabaseField(columnName = TEXT)
	private String text;
	
	@DatabaseField(columnName = DESCRIPTION)
	private String description;
	
	@DatabaseField(columnName = UPDATED)
	private String updated;
	
	@DatabaseField(columnName = CREATED)
	private String created;
	
	@DatabaseField(columnName = VIEWED)
	private boolean viewed;
	
	/**
	 * Holds ids rather than Asset objects so the column can be a serialized list; the JSON
	 * constructor sets it to an empty list.
	 */
	@DatabaseField(columnName = ASSETS, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> assetIds;

	private ArrayList<Asset> assets;
	
	/**
	 * getLong, getString and getBoolean throw JSONException when a key is missing, and getLong and
	 * getBoolean also throw when the value cannot be converted, so every one of these keys is
	 * required.
	 */
	public Message(JSONObject item) throws JSONException
	{
		this.id = item.getLong(ID);

		this.title = item.getString(TITLE);
		this.text = item.getString(TEXT);
		this.description = item.getString(DESCRIPTION);
		this.updated = item.getString(UPDATED);
		this.created = item.getString(CREATED);
		this.viewed = item.getBoolean(VIEWED);
		this.assets = NodeParser.parseAssets(item);
		
		// Pick the list image from image assets (type 2), looking for the "big-icon-retina" and "full" formats
		boolean loadedFull = false;
		// Each flag keeps only the first file of its format, and whichever of the two formats is
		// found second overwrites the URL. For example, files [full, big-icon-retina] end with the
		// retina URL, while [big-icon-retina, full] end with the full URL.
		boolean loadedRetina = false;
		for(Asset itemAsset : getAssets()) {
			if(itemAsset.getType() == Constants.AssetTypes.IMAGE) {
				for(AssetFile itemAssetFile : itemAsset.getFiles()) {
					if (!loadedRetina && "big-icon-retina".equalsIgnoreCase(itemAssetFile.getFormat())) {
						setListImageUrl(itemAssetFile.getUrl());
						loadedRetina = true;
						if(loadedFull)
							break;
						else
							continue;
					}
					if (!loadedFull && "full".equalsIgnoreCase(itemAssetFile.getFormat())) {
						setListImageUrl(itemAssetFile.getUrl());
						loadedFull = true;
						if(loadedRetina)
							break;
						else
							continue;
					}
				}
			}
			// The inner break leaves only the file loop; this check stops scanning further assets
			// once both formats have been seen.
			if(loadedFull && loadedRetina)
				break;
		}
		
		assetIds = new ArrayList<Long>();
	}

	/**
	 * Used by ORMLite to build a message from a row; no fields are set here.
	 */
	public Message() 
	{	
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUpdated() {
		return updated;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public List<Long> getAssetIds() {
		return assetIds;
	}

	public void setAssetIds(ArrayList<Long> assetIds) {
		this.assetIds = assetIds;
	}	

	public List<Asset> getAssets() {
		return assets;
	}

	public void setAssets(ArrayList<Asset> assets) {
		this.assets = assets;
	}	

    /**
     * Returns true only when object is non-null, has key, and its string form is not null in any
     * letter case; a JSON null reads as the text null and so counts as absent.
     */
    public boolean isJSONObjectHasString(JSONObject object, String key) throws JSONException
	{
		if(object != null && object.has(key) && !object.getString(key).equalsIgnoreCase("null"))
		{	
			 return true;
		}
		return false;
	}

	@Override
	public long getIdToSort() {
		return getId();
	}
	
	/**
	 * Not a database field, so it is set only by the JSON constructor or the setter, and is null
	 * on messages read from the table.
	 */
	private String listImageUrl;

	public String getListImageUrl() {
		return listImageUrl;
	}

	public void setListImageUrl(String listImageUrl) {
		this.listImageUrl = listImageUrl;
	}
}
