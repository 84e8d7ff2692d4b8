/*
 * Holds one node's data as an ORMLite-mapped row: each field carries a @DatabaseField whose column
 * name comes from the public string constants, and the long id is the identifying column.
 * List-valued fields are stored as Java-serialized blobs and the long text fields as byte arrays.
 * A copy constructor builds one instance from another by reading through the getters. setFeatures
 * keeps a comma-delimited text form of the feature ids in featuresAdd alongside the serialized
 * list. Three text getters turn missing text into an empty string, so callers never get null from
 * them.
 */
package com.calvalia.android.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class NodeDataToSave {

	/**
	 * Column names for the mapped fields below; as public constants, other code can name the same
	 * columns without repeating the literal text.
	 */
	public static final String LINEAGE = "lineage";
	public static final String RECOMMENDED = "recommended";
	public static final String DIFFICULTY_RATIO = "difficulty_ratio";
	public static final String COMMENT_CNT = "comment_cnt";
	public static final String CREATED = "created";
	public static final String ID = "id";
	public static final String PARENT_ID = "parent_id";
	public static final String NODE_ID = "node_id";
	public static final String IMAGE_URL = "image_url";
	public static final String NAME = "name";
	public static final String FEATURES = "features";
	public static final String FEATURES_ADD = "featuresAdd";
	public static final String ENCODIND_ID = "encoding_id";
	public static final String TYPE = "type";
	public static final String PRODUCT_ID = "product_id";
	public static final String ASSETS = "assets";
	public static final String SECTIONS = "sections";
	public static final String TAGS = "tags";
	public static final String SHORT_DESCRIPTION = "short_description";
	public static final String DESCRIPTION = "description";
	public static final String DESCRIPTION_HTML = "description_html";
	public static final String INFO = "info";
	public static final String PRICE = "price";
	public static final String URL = "url";
	public static final String ADS_NODE_ID = "ads_node_id";
	public static final String TRAILER = "trailer";
	public static final String SHARE_LINK = "share_link";
	public static final String FAVORITES_COUNT = "favourite_cnt";
	public static final String IS_FAVORITE = "is_favourite";
	public static final String RATING = "rating";
	public static final String CHILDREN_SORT = "children_sort";
	public static final String THUMBMAIL_RETINA = "thumbnail_retina";
	public static final String THUMBMAIL_NON_RETINA = "thumbnail_non_retina";
	public static final String COMMENTS_IS_ALLOWED = "comments_is_allowed";
    public static final String SHARING_IS_ALLOWED = "sharing_is_allowed";
	public static final String CATEGORY_TYPE = "category_type";
	public static final String DATA = "data";

	public static final String OPEN_IN_BROWSER = "url_open_in_browser";
	public static final String BREADCRUMB = "breadcrumb";

    public static final String RATING_COUNT = "rating_cnt";
    public static final String USER_VIEWES_CNT = "user_views_cnt";
    public static final String IS_RATED = "is_rated";
    
    /**
     * Starts as an empty list, unlike the other list fields, which stay null until set. With
     * SERIALIZABLE, ORMLite writes the whole ArrayList as Java-serialized bytes in one column, so
     * SQL cannot filter on its elements.
     */
    @DatabaseField(columnName = LINEAGE, dataType = DataType.SERIALIZABLE)
    private ArrayList<Long> lineage = new ArrayList<Long>();
	/**
	 * Comments and sharing default to allowed and isRated to false; a row built with the
	 * no-argument constructor keeps these values until a setter or a database load changes them.
	 */
	@DatabaseField(columnName = COMMENTS_IS_ALLOWED)
	private boolean isCommentsAllowed = true;
    @DatabaseField(columnName = SHARING_IS_ALLOWED)
    private boolean isSharingAllowed = true;
    @DatabaseField(columnName = IS_RATED)
    private boolean isRated = false;
    
	@DatabaseField(columnName = RECOMMENDED ,dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> recommended;

	@DatabaseField(columnName = DIFFICULTY_RATIO)
	private int difficultyRatio;
	@DatabaseField(columnName = CREATED )
	private String created;
	@DatabaseField(columnName = COMMENT_CNT)
	private int commentCnt;
	@DatabaseField(columnName = FAVORITES_COUNT)
	private int favouriteCount;
	/**
	 * id = true makes this column the row identity without generating it, so the caller must set
	 * it before saving; two objects with the same id map to the same row.
	 */
	@DatabaseField(columnName = ID, id = true)
	private long id;
	@DatabaseField(columnName = PARENT_ID)
	private long parentId;
	@DatabaseField(columnName = IMAGE_URL)
	private String imageUrl;
	@DatabaseField(columnName = NAME)
	private String name;
	/**
	 * Kept in step with featuresAdd only when written through setFeatures; the serialized list
	 * itself cannot be searched by the database.
	 */
	@DatabaseField(columnName = FEATURES, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> features;
	/**
	 * Comma-delimited text copy of the feature ids built by setFeatures, stored as a plain string
	 * column so a text match can be run on it.
	 */
	@DatabaseField(columnName = FEATURES_ADD)
	private String featuresAdd;
	@DatabaseField(columnName = CATEGORY_TYPE)
	private String categoryType;
	@DatabaseField(columnName = TYPE)
	private int type;
	@DatabaseField(columnName = ASSETS, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> assets;
	@DatabaseField(columnName = SECTIONS, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> sections;
	@DatabaseField(columnName = TAGS, dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> tags;
	@DatabaseField(columnName = SHORT_DESCRIPTION)
	private String shortDescription;
	/**
	 * STRING_BYTES stores the text as a byte array instead of a text column; description,
	 * descriptionHtml and info all use it.
	 */
	@DatabaseField(columnName = DESCRIPTION, dataType = DataType.STRING_BYTES)
	private String description;
	@DatabaseField(columnName = DESCRIPTION_HTML, dataType = DataType.STRING_BYTES)
	private String descriptionHtml;
	@DatabaseField(columnName = INFO, dataType = DataType.STRING_BYTES)
	private String info;
	@DatabaseField(columnName = PRICE)
	private String price;
	@DatabaseField(columnName = URL)
	private String url;
    @DatabaseField(columnName = OPEN_IN_BROWSER)
    private int openInBrowser;
    @DatabaseField(columnName = ADS_NODE_ID)
	private long adsNodeId;	
	@DatabaseField(columnName = TRAILER)
	private String trailer;
	@DatabaseField(columnName = SHARE_LINK)
	private String shareLink;
	@DatabaseField(columnName = IS_FAVORITE)
	private boolean favorite;
	@DatabaseField(columnName = RATING)
	private int rating;
    @DatabaseField(columnName = RATING_COUNT)
    private int ratingCount;
	/**
	 * Serialized as one object like the other id lists, so element order is kept exactly as
	 * written.
	 */
	@DatabaseField(columnName = CHILDREN_SORT, dataType = DataType.SERIALIZABLE)
	private  ArrayList<Long> childrenSort;
	@DatabaseField(columnName = THUMBMAIL_RETINA)
	private String thumbnailRetina;
	@DatabaseField(columnName = THUMBMAIL_NON_RETINA)
	private String thumbnailNonRetina;
	@DatabaseField(columnName = USER_VIEWES_CNT)
	private int viewesCount;
	
	/**
	 * Reads every value through the source's getters, so the lists are shared with the source, not
	 * duplicated: changing an element of one instance's features list shows up in the other. The
	 * description getters return "" for missing text, so a source whose description is null yields
	 * a copy whose description is "". A null node throws NullPointerException.
	 */
	public NodeDataToSave(NodeDataToSave node) {
		
		this.recommended = node.getRecommended();
		this.difficultyRatio = node.getDifficultyRatio();
		this.created = node.getCreated();
		this.commentCnt = node.getCommentCnt();
		this.favouriteCount = node.getFavouriteCount();
		this.id = node.getId();
		this.parentId = node.getParentId();
		this.imageUrl = node.getImageUrl();
		this.name = node.getName();
		this.features = node.getFeatures();
		this.featuresAdd = node.getFeaturesAdd();
		this.categoryType = node.getCategoryType();
		this.type = node.getType();
		this.assets = node.getAssets();
		this.sections = node.getSections();
		this.tags = node.getTags();
		this.shortDescription = node.getShortDescription();
		this.description = node.getDescription();
		this.descriptionHtml = node.getDescriptionHtml();
		this.info = node.getInfo();
		this.price = node.getPrice();
		this.url = node.getUrl();
		this.trailer = node.getTrailer();
		this.shareLink = node.getShareLink();
		this.favorite = node.isFavorite();
		this.rating = node.getRating();
		this.childrenSort = node.getChildrenSort();
		this.thumbnailRetina = node.getThumbnailRetina();
		this.thumbnailNonRetina = node.getThumbnailNonRetina();
        this.isSharingAllowed = node.isSharingAllowed();
        this.isCommentsAllowed = node.isCommentsAllowed();
        this.ratingCount = node.getRatingCount();
        this.viewesCount = node.getViewesCount();
        
	}
	
	/**
	 * No-argument constructor that ORMLite needs to create instances when reading rows; every
	 * field keeps its declared default.
	 */
	public NodeDataToSave() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Long> getFeatures() {
		return features;
	}

	/**
	 * Replaces featuresAdd in full on each call, so a value set earlier through setFeaturesAdd is
	 * lost.
	 */
	public void setFeatures(ArrayList<Long> features) {
		this.features = features;

		// Each feature id is written as ",id," into featuresAdd
		StringBuilder temp = new StringBuilder();
		// A null list leaves temp empty, so featuresAdd becomes "" rather than null; an empty list
		// gives "" as well.
		if (features != null) {
            for (Long featureId : features) {
                temp.append(",");
                temp.append(featureId);
                temp.append(",");
            }
        }
		
		// For [3, 17] the result is ",3,,17,"; because each id is fenced by commas on both sides,
		// searching for ",3," finds id 3 but not 13 or 33.
		this.featuresAdd = temp.toString();
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<Long> getAssets() {
		return assets;
	}

	public void setAssets(ArrayList<Long> assets) {
		this.assets = assets;
	}

	public ArrayList<Long> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Long> sections) {
		this.sections = sections;
	}

	public String getShortDescription() {
		// Treats null, "" and the literal text "null" in any case (for example "NULL") as missing
		// and returns "" for them; any other value comes back unchanged.
		return (TextUtils.isEmpty(shortDescription) || shortDescription.equalsIgnoreCase("null")) ? "" : shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getDescription() {
		// Same rule as getShortDescription: null, empty or any-case "null" gives "".
		return  (TextUtils.isEmpty(description) || description.equalsIgnoreCase("null")) ?  "" : description;
	}
	
	public String getDescriptionHtml() {
        // Only null and "" map to ""; unlike the two getters above, a stored literal "null" is
        // returned as is.
        return TextUtils.isEmpty(descriptionHtml)? "" : descriptionHtml;
    }

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDescriptionHtml(String description) {
        this.descriptionHtml = description;
    }

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public long getAdsNodeId() {
		return adsNodeId;
	}

	public void setAdsNodeId(long adsNodeId) {
		this.adsNodeId = adsNodeId;
	}

	public String getTrailer() {
		return trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public ArrayList<Long> getTags() {
		return tags;
	}

	public void setTags(ArrayList<Long> tags) {
		this.tags = tags;
	}

	public String getFeaturesAdd() {
		return featuresAdd;
	}

	/**
	 * Sets the text form directly without touching the features list, so after this call the two
	 * can hold different ids.
	 */
	public void setFeaturesAdd(String featuresAdd) {
		this.featuresAdd = featuresAdd;
	}

	public int getFavouriteCount() {
		return favouriteCount;
	}

	public void setFavouriteCount(int favouriteCount) {
		this.favouriteCount = favouriteCount;
	}

	public ArrayList<Long> getChildrenSort() {
		return childrenSort;
	}

	public void setChildrenSort(ArrayList<Long> childrenSort) {
		this.childrenSort = childrenSort;
	}

	public String getThumbnailRetina() {
		return thumbnailRetina;
	}

	public void setThumbnailRetina(String thumbnailRetina) {
		this.thumbnailRetina = thumbnailRetina;
	}

	public String getThumbnailNonRetina() {
		return thumbnailNonRetina;
	}

	public void setThumbnailNonRetina(String thumbnailNonRetina) {
		this.thumbnailNonRetina = thumbnailNonRetina;
	}

	public int getCommentCnt() {
		return commentCnt;
	}

	public void setCommentCnt(int commentCnt) {
		this.commentCnt = commentCnt;
	}
	
	public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getDifficultyRatio() {
		return difficultyRatio;
	}

	public void setDifficultyRatio(int difficultyRatio) {
		this.difficultyRatio = difficultyRatio;
	}

	public ArrayList<Long> getRecommended() {
        return recommended;
    }

    public void setRecommended(ArrayList<Long> recommended) {
        this.recommended = recommended;
    }

    public boolean isCommentsAllowed() {
        return isCommentsAllowed;
    }

    public void setCommentsAllowed(boolean isCommentsAllowed) {
        this.isCommentsAllowed = isCommentsAllowed;
    }
	
	public boolean isSharingAllowed() {
        return isSharingAllowed;
    }

    public void setSharingAllowed(boolean isSharingAllowed) {
        this.isSharingAllowed = isSharingAllowed;
    }

    /**
     * Returns the live list, not a copy; without a setLineage call it is the empty list created
     * with the object, so it is only null if null is passed in.
     */
    public ArrayList<Long> getLineage() {
        return lineage;
    }

    public void setLineage(ArrayList<Long> lineage) {
        this.lineage = lineage;
    }

    public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean isRated) {
        this.isRated = isRated;
    }
    
    public void setViewesCount(int viewesCount) {
        this.viewesCount = viewesCount;
    }
    
    public int getViewesCount() {
        return viewesCount;
    }
    
    public int getOpenInBrowser() {
        return openInBrowser;
    }

    public void setOpenInBrowser(int openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line, reading the raw fields rather than the
        // getters, so null or "null" descriptions appear as stored; lists print through
        // ArrayList.toString.
        return "NodeDataToSave{" +
                "lineage=" + lineage + "\n" +
                ", recommended=" + recommended + "\n" +
                ", difficultyRatio=" + difficultyRatio + "\n" +
                ", created='" + created + "\n" +
                ", commentCnt=" + commentCnt + "\n" +
                ", favouriteCount=" + favouriteCount + "\n" +
                ", id=" + id + "\n" +
                ", parentId=" + parentId + "\n" +
                ", imageUrl='" + imageUrl + "\n" +
                ", name='" + name + "\n" +
                ", features=" + features + "\n" +
                ", featuresAdd='" + featuresAdd + "\n" +
                ", categoryType='" + categoryType + "\n" +
                ", type=" + type + "\n" +
                ", assets=" + assets + "\n" +
                ", sections=" + sections + "\n" +
                ", tags=" + tags + "\n" +
                ", shortDescription='" + shortDescription + "\n" +
                ", description='" + description + "\n" +
                ", descriptionHtml='" + descriptionHtml + "\n" +
                ", info='" + info + "\n" +
                ", price='" + price + "\n" +
                ", url='" + url + "\n" +
                ", adsNodeId=" + adsNodeId + "\n" +
                ", trailer='" + trailer + "\n" +
                ", shareLink='" + shareLink + "\n" +
                ", favorite=" + favorite + "\n" +
                ", rating=" + rating + "\n" +
                ", ratingCount=" + ratingCount + "\n" +
                ", childrenSort=" + childrenSort + "\n" +
                ", thumbnailRetina='" + thumbnailRetina + "\n" +
                ", thumbnailNonRetina='" + thumbnailNonRetina + "\n" +
                ", isCommentsAllowed=" + isCommentsAllowed + "\n" +
                ", isSharingAllowed=" + isSharingAllowed + "\n" +
                ", isRated=" + isRated + "\n" +
                ", viewesCount=" + viewesCount + "\n" +
                ", openInBrowser=" + openInBrowser + "\n" +
                '}';
    }
}
