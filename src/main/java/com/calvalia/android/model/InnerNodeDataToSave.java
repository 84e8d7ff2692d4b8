/*
 * Persisted per-node record keyed by an id the caller supplies. It holds prices, purchase and
 * selection flags, a sort order, a description, recommended and lineage id lists, and a date.
 * ORMLite builds rows through the no-argument constructor, while the copy constructor clones
 * another instance field by field. The class is also Java-serializable, so instances can travel
 * outside the database.
 */
package com.calvalia.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class InnerNodeDataToSave implements Serializable 
{
	/**
	 * Fixes the Java serialization version, so serialized copies stay readable across compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -8144612156249326065L;
	
	/**
	 * id = true means the value is not generated: it must be set before the row is created, and
	 * two objects with the same id address the same row.
	 */
	@DatabaseField(columnName = ID, id = true)
	private long id;
	
	/**
	 * Prices are stored as text; nothing here parses them as numbers.
	 */
	@DatabaseField(columnName = SD_PRICE)
	private String sdPrice;
	
	@DatabaseField(columnName = HD_PRICE)
	private String hdPrice;
	
	/**
	 * New objects start selected; a row loaded from the database takes its stored value.
	 */
	@DatabaseField(columnName = IS_SELECTED)
	private boolean isSelected = true;
	
	/**
	 * order is an SQL keyword, so any raw query on this column has to quote the name.
	 */
	@DatabaseField(columnName = ORDER)
	private int order;
	
	/**
	 * A single string column, not a list; any structure inside it is set by callers.
	 */
	@DatabaseField(columnName = FAVORITES_LIST_IDS)
	private String favoritesListIds;
	
	@DatabaseField(columnName = IS_HD_PURCHASED)
	private boolean isHDpurchased;
	
	@DatabaseField(columnName = IS_SD_PURCHASED)
	private boolean isSDPurchased;
	
	@DatabaseField(columnName = IS_PURCHASE_RESEIVED)
	private boolean isPurchasedReseived;
	
	/**
	 * STRING_BYTES stores the text as a byte array, UTF-8 by ORMLite's default, instead of a plain
	 * text column.
	 */
	@DatabaseField(columnName = DESCRIPTION, dataType = DataType.STRING_BYTES)
	private String description;
	
	/**
	 * Starts as an empty list, so a fresh object returns no null here, but a loaded row holds
	 * whatever list was serialized, null included.
	 */
	@DatabaseField(columnName = RECOMMENDED, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> recommended = new ArrayList<Long>();
	
	@DatabaseField(columnName = IS_SINGLE_VIDEO)
	private boolean isSingleVideo;
	
	@DatabaseField(columnName = IS_ALL_DATA_RECEIVED)
	private boolean isAllDataReceived;
	
	/**
	 * Stored as a serialized list, the same way as recommended.
	 */
	@DatabaseField(columnName = LINEAGE, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> lineage = new ArrayList<Long>();
    
    @DatabaseField(columnName = DATE)
    private String date;
    
	public InnerNodeDataToSave()
	{		
	}

	/**
	 * Copies every persisted field, id included, so saving the copy writes to the same row as the
	 * source. The lists are assigned by reference, so recommended and lineage are shared with n,
	 * and a change through either object shows in both.
	 */
	public InnerNodeDataToSave(InnerNodeDataToSave n)
	{
		super();
		this.date = n.getDate();
		this.lineage = n.getLineage();
		this.isSingleVideo = n.isSingleVideo();
		this.recommended = n.getRecommended();
		this.favoritesListIds = n.getFavoritesListIds();
		this.order = n.getOrder();
		this.id = n.getId();
		this.isSelected = n.isSelected();
		this.description = n.getDescription();
		this.isHDpurchased = n.isHDpurchased();
		this.isAllDataReceived = n.isAllDataReceived();
		this.isSDPurchased = n.isSDPurchased();
		this.isPurchasedReseived = n.isPurchasedReseived();
		this.sdPrice = n.getSdPrice();
		this.hdPrice = n.getHdPrice();
	}
	

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	public String getFavoritesListIds() {
		return favoritesListIds;
	}

	public void setFavoritesListIds(String favoritesListIds) {
		this.favoritesListIds = favoritesListIds;
	}
	
	public boolean isHDpurchased() {
		return isHDpurchased;
	}

	public void setHDpurchased(boolean isHDpurchased) {
		this.isHDpurchased = isHDpurchased;
	}

	public boolean isSDPurchased() {
		return isSDPurchased;
	}

	public void setSDPurchased(boolean isSDPurchased) {
		this.isSDPurchased = isSDPurchased;
	}

	public boolean isPurchasedReseived() {
		return isPurchasedReseived;
	}

	public void setPurchasedReseived(boolean isPurchasedReseived) {
		this.isPurchasedReseived = isPurchasedReseived;
	}
	
	public String getSdPrice() {
		return sdPrice;
	}

	public void setSdPrice(String sdPrice) {
		this.sdPrice = sdPrice;
	}

	public String getHdPrice() {
		return hdPrice;
	}

	public void setHdPrice(String hdPrice) {
		this.hdPrice = hdPrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Long> getRecommended() {
		return recommended;
	}

	public void setRecommended(ArrayList<Long> recommended) {
		this.recommended = recommended;
	}

	public boolean isSingleVideo() {
		return isSingleVideo;
	}

	public void setSingleVideo(boolean isSingleVideo) {
		this.isSingleVideo = isSingleVideo;
	}

	public boolean isAllDataReceived() {
		return isAllDataReceived;
	}

	public void setAllDataReceived(boolean isAllDataReceived) {
		this.isAllDataReceived = isAllDataReceived;
	}	

	public ArrayList<Long> getLineage() {
		return lineage;
	}

	public void setLineage(ArrayList<Long> lineage) {
		this.lineage = lineage;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * Column names used by the annotations above; they can also name columns in ORMLite queries.
	 */
	public static final String ID = "id";
	public static final String SD_PRICE = "sdPrice";
	public static final String HD_PRICE = "hdPrice";
	public static final String IS_HD_PURCHASED = "isHDpurchased";
	public static final String IS_SD_PURCHASED = "isSDPurchased";
	public static final String IS_PURCHASE_RESEIVED = "isPurchasedReseived";
	public static final String IS_SELECTED = "isSelected";
	public static final String FAVORITES_LIST_IDS = "favoritesListIds";
	public static final String ORDER = "order";
	public static final String DESCRIPTION = "description";
	public static final String RECOMMENDED = "recommended";
	public static final String IS_SINGLE_VIDEO = "isSingleVideo";
	public static final String IS_ALL_DATA_RECEIVED = "isAllDataReceived";
	public static final String ORDER_TYPES = "order_types";
	public static final String LINEAGE = "lineage";
    public static final String DATE = "date";

}
