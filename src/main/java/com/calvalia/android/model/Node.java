/*
 * Models one content item by splitting its fields across three places. Server-side fields live in
 * NodeDataToSave, app-side state such as selection, order, purchase flags and favorites lists
 * lives in InnerNodeDataToSave, and view-only data such as child lists, image URLs and trailer
 * state is held in this object's own fields. Most getters and setters just forward to one of the
 * two holders; setId and setLineage write to both, so the holders agree on id and lineage. Lists
 * of ids are packed into strings and parsed back, and the ordering helpers always return new lists
 * without touching the stored children.
 */
package com.calvalia.android.model;

import android.text.TextUtils;
import android.util.Log;

import com.calvalia.android.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * getIdToSort is overridden from GetId so that HD nodes sort apart from non-HD nodes that have the
 * same id.
 */
public class Node extends GetId {

	private List<Feature> features;
	private List<Asset> assets;
	private List<Section> sections;
	private List<Section> tags;
	/**
	 * Child nodes in their stored order; reverseChildren and sortChildren read this list but never
	 * change it.
	 */
	private List<Node>  children;
	/**
	 * Pending child changes are kept only here and are not forwarded to either data holder.
	 */
	private List<Node> childrenToSave;
	private List<Long> childrenToDelete;
	private List<Node> recommended;
	private Map<String, List<Node>> childrenByTags;
	private String backgroundImageUrl;
	private String listImageUrl;
	private String bigListImageUrl;
	private String iconImageUrl;
	private String trailerUrl;
	/**
	 * Starts at 0 and is only changed through the setter; this class gives the value no further
	 * meaning.
	 */
	private int trailerDownloadState = 0;
	/**
	 * Kept apart from getOrder, which reads the order stored in innerAppNode.
	 */
	private int orderFromServer;
	private Asset videoAsset;
	/**
	 * Both holders are created eagerly, so the forwarding getters work on a node made with the
	 * no-argument constructor; a setter passed null removes that guarantee.
	 */
	private InnerNodeDataToSave innerAppNode = new InnerNodeDataToSave();
	private NodeDataToSave nodeDataToSave = new NodeDataToSave();
	private String musicTime;
	private boolean isHD;

	/**
	 * Separator of a comma and a space, used both to join and to split the favorites id string.
	 */
	public static final String LIST_IDS_TOKEN = ", ";
	
	public Node() {
		super();
	}


	/**
	 * Each Asset is copied with new Asset(a), and both data holders are rebuilt through their copy
	 * constructors. The child, section, tag, feature and recommended lists and the video asset are
	 * shared by reference, so changes to their contents show in both nodes. orderFromServer is not
	 * carried over and stays 0 in the copy.
	 */
	public Node(Node node) {
		super();

		this.childrenByTags = node.getChildrenByTags();
		this.children = node.getChildren();
		this.features = node.getFeatures();
		List<Asset> assetsTemp = node.getAssets();
		if(assetsTemp != null) {
			assets =  new ArrayList<Asset>();
			for(Asset a : assetsTemp) {
				assets.add(new Asset(a));
			}
		}
		else
			this.assets = null;
		this.sections = node.getSections();
		this.tags = node.getTags();
		this.recommended = node.getRecommended();
		this.backgroundImageUrl = node.getBackgroundImageUrl();
		this.listImageUrl = node.getListImageUrl();
		this.bigListImageUrl = node.getBigListImageUrl();
		this.musicTime = node.getMusicTime();
		this.videoAsset = node.getVideoAsset();
		this.trailerUrl = node.getTrailerUrl();
		this.trailerDownloadState = node.getTrailerDownloadState();
		this.iconImageUrl = node.getIconImageUrl();
		this.childrenToSave = node.getChildrenToSave();
		this.childrenToDelete = node.getChildrenToDelete();
		this.isHD = node.isHD();

		this.innerAppNode = new InnerNodeDataToSave(node.getInnerAppNode());
		this.nodeDataToSave = new NodeDataToSave(node.getNodeDataToSave());
	}

	public InnerNodeDataToSave getInnerAppNode() {
		return innerAppNode;
	}

    @Override
    public long getIdToSort() {
        // Example: an HD node with id 42 returns 42 + START_ID_FOR_HD, while a non-HD node with id
        // 42 returns 42, so the two never compare equal.
        return isHD ? getId() + Constants.DataBase.START_ID_FOR_HD : getId();
    }

	public void setInnerAppNode(InnerNodeDataToSave innerAppNode) {
		this.innerAppNode = innerAppNode;
	}

	public NodeDataToSave getNodeDataToSave() {
		return nodeDataToSave;
	}

	public void setNodeDataToSave(NodeDataToSave nodeDataToSave) {
		this.nodeDataToSave = nodeDataToSave;
	}

	public Map<String, List<Node>> getChildrenByTags() {
		return childrenByTags;
	}
	public void setChildrenByTags(Map<String, List<Node>> childrenByTags) {
		this.childrenByTags = childrenByTags;
	}

	public List<Node> getChildren() {
		return children;
	}

	public List<Node> reverseChildren() {
		// Builds a new list from the last child to the first, leaving children unchanged; a null
		// children list throws here.
		ArrayList<Node> reverses =  new ArrayList<Node>();

		for(int i=children.size()-1; i>=0; i--)
			reverses.add(children.get(i));

		return reverses;
	}

    /**
     * Returns a copy of the children sorted by order, highest first.
     */
    public List<Node> sortChildren() {
        // Copies children first so the stored list keeps its order.
        ArrayList<Node> sorted =  new ArrayList<Node>();
        for(int i = 0; i < children.size(); i++) {
            sorted.add(children.get(i));
        }
        Collections.sort(sorted, new Comparator<Node>() {
            @Override
            public int compare(Node n1, Node n2) {
                double order1 = n1.getOrder();
                double order2 = n2.getOrder();
                return order1 < order2 ? 1 : (order1 > order2 ? -1 : 0);
            }
        });
        return sorted;
    }

	public void setChildren(List<Node> children) {
		this.children = children;
	}

    public boolean isSelected() {
        // Selection is app-side state in innerAppNode, while the favorite flag below is stored in
        // nodeDataToSave.
        return innerAppNode.isSelected();
    }
    
    public boolean isFavorite() {
        return nodeDataToSave.isFavorite();
    }

    public void setFavorite(boolean favorite) {
        nodeDataToSave.setFavorite(favorite);
	}

    public void setSelected(boolean isSelected) {
        innerAppNode.setSelected(isSelected);
    }

    public int getRating() {
        return nodeDataToSave.getRating();
    }

    public void setRating(int rating) {
        nodeDataToSave.setRating(rating);
    }

    public void setRatingCount(int rating) {
        nodeDataToSave.setRatingCount(rating);
    }

	public List<Feature> getFeatures() {
		return features;
	}

	public void setFeatures(List<Feature> features) {
		this.features = features;
	}
	
	public List<Asset> getAssets() {
		return assets;
	}

	public void setAssets(List<Asset> assets) {
		this.assets = assets;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public List<Section> getTags() {
		return tags;
	}

	public void setTags(List<Section> tags) {
		this.tags = tags;
	}	
	
	public String getListImageUrl() {
		return listImageUrl;
	}

	public void setListImageUrl(String listImageUrl) {
		this.listImageUrl = listImageUrl;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public long getId() {
		return nodeDataToSave.getId();
	}

	/**
	 * The id is written to both holders, but getId reads only nodeDataToSave.
	 */
	public void setId(long id) {
		nodeDataToSave.setId(id);
        innerAppNode.setId(id);
	}

	public String getImageUrl() {
		return nodeDataToSave.getImageUrl();
	}

	public void setImageUrl(String imageUrl) {
        nodeDataToSave.setImageUrl(imageUrl);
	}

	public String getName() {
		return nodeDataToSave.getName();
	}

	public void setName(String name) {
        nodeDataToSave.setName(name);
	}

	public long getParentId() {
		return nodeDataToSave.getParentId();
	}

	public void setParentId(long parentId) {
        nodeDataToSave.setParentId(parentId);
	}

	public String getCategoryType() {
		return nodeDataToSave.getCategoryType();
	}

	public void setCategoryType(String categoryType) {
        nodeDataToSave.setCategoryType(categoryType);
	}

	public int getType() {
		return nodeDataToSave.getType();
	}

	public void setType(int type) {
        nodeDataToSave.setType(type);
	}

	public String getShortDescription() {
		return nodeDataToSave.getShortDescription();
	}

	public void setShortDescription(String shortDescription) {
        nodeDataToSave.setShortDescription(shortDescription);
	}

	public String getDescription() {
		return nodeDataToSave.getDescription();
	}

	public void setDescription(String description) {
        nodeDataToSave.setDescription(description);
	}

	public String getDescriptionHtml() {
        return nodeDataToSave.getDescriptionHtml();
    }

    public void setDescriptionHtml(String description) {
        nodeDataToSave.setDescriptionHtml(description);
    }

	/**
	 * A separate description held in innerAppNode, independent of getDescription and
	 * getDescriptionHtml.
	 */
	public String getInnerDescription() {
		return innerAppNode.getDescription();
	}

	public void setInnerDescription(String description) {
        innerAppNode.setDescription(description);
	}

	public String getPrice() {
		return nodeDataToSave.getPrice();
	}

	public void setPrice(String price) {
        nodeDataToSave.setPrice(price);
	}
	public String getUrl() {
		return nodeDataToSave.getUrl();
	}

	public void setUrl(String url) {
        nodeDataToSave.setUrl(url);
	}

	public long getAdsNodeId() {
		return nodeDataToSave.getAdsNodeId();
	}

	public void setAdsNodeId(long adsNodeId) {
        nodeDataToSave.setAdsNodeId(adsNodeId);
	}

	public String getTrailer() {
		return nodeDataToSave.getTrailer();
	}

	public void setTrailer(String trailer) {
        nodeDataToSave.setTrailer(trailer);
	}

	public int getOrder() {
		return innerAppNode.getOrder();
	}

    public void setOrder(int order) {
        innerAppNode.setOrder(order);
    }

	public Asset getVideoAsset() {
		return videoAsset;
	}

	public void setVideoAsset(Asset videoAsset) {
		this.videoAsset = videoAsset;
	}
	
	public ArrayList<Long> getFavoritesListIds() {
		// Always returns a list and never null: a missing string gives an empty list.
		ArrayList<Long> favoritesListIds = new ArrayList<Long>();
        String favoritesListIdsStr = innerAppNode.getFavoritesListIds();

		if(favoritesListIdsStr != null) {
			// For a stored value ", 3, 7, " the split yields "", "3" and "7". The empty piece from
			// the leading separator is skipped below, and pieces that do not parse are logged and
			// dropped, so one bad id does not lose the rest.
			String[] array = favoritesListIdsStr.split(LIST_IDS_TOKEN);
            for (String id : array) {
                if(!TextUtils.isEmpty(id))
                    try {
                    favoritesListIds.add(Long.parseLong(id));
                } catch (Exception e) {
                    Log.e("ichannelsports", "node getFavoritesListIds id=" + id, e);
                }
            }

		}
		return favoritesListIds;
	}
	
	public void setFavoritesListIds(ArrayList<Long> favoritesListIds) {
		// Example: [3, 7] is stored as ", 3, 7, ", with a separator before the first id and after
		// each id. An empty list stores null, which getFavoritesListIds reads back as an empty
		// list. A null argument throws at size().
		if(favoritesListIds.size() > 0) {
			StringBuilder str = new StringBuilder();
            str.append(LIST_IDS_TOKEN);
			for (Long id : favoritesListIds) {
				str.append(id);
                str.append(LIST_IDS_TOKEN);
			}
            innerAppNode.setFavoritesListIds(str.toString());
		} else {
            innerAppNode.setFavoritesListIds(null);
        }
	}

	public String getTrailerUrl() {
		return trailerUrl;
	}

	public void setTrailerUrl(String trailerUrl) {
		this.trailerUrl = trailerUrl;
	}

	public String getShareLink() {
		return nodeDataToSave.getShareLink();
	}

	public void setShareLink(String link) {
        nodeDataToSave.setShareLink(link);
	}

	public int getFavouriteCount() {
        return nodeDataToSave.getFavouriteCount();
	}

	public void setFavouriteCount(int favouriteCount) {
        nodeDataToSave.setFavouriteCount(favouriteCount);
	}

	public boolean isHDpurchased() {
		return innerAppNode.isHDpurchased();
	}


    public void setHDpurchased(boolean isHDpurchased) {
        innerAppNode.setHDpurchased(isHDpurchased);
	}

	public boolean isSDPurchased() {
		return innerAppNode.isSDPurchased();
	}

    public void setSDPurchased(boolean isSDPurchased) {
        innerAppNode.setSDPurchased(isSDPurchased);
	}

	public String getSdPrice() {
		return innerAppNode.getSdPrice();
	}

	public void setSdPrice(String sdPrice) {
		innerAppNode.setSdPrice(sdPrice);
	}

	public String getHdPrice() {
		return innerAppNode.getHdPrice();
	}

	public void setHdPrice(String hdPrice) {
        innerAppNode.setHdPrice(hdPrice);
	}


	public boolean isPurchasedReseived() {
		return innerAppNode.isPurchasedReseived();
	}


    public void setPurchasedReseived(boolean isPurchasedReseived) {
        innerAppNode.setPurchasedReseived(isPurchasedReseived);
	}

    public ArrayList<Long> getChildrenSort() {
        return nodeDataToSave.getChildrenSort();
	}

    public void setChildrenSort(ArrayList<Long> childrenSort) {
        nodeDataToSave.setChildrenSort(childrenSort);
	}

	public String getThumbnailRetina() {
        return nodeDataToSave.getThumbnailRetina();
	}

	public void setThumbnailRetina(String thumbnailRetina) {
        nodeDataToSave.setThumbnailRetina(thumbnailRetina);
	}

	public String getThumbnailNonRetina() {
        return nodeDataToSave.getThumbnailNonRetina();
	}

	public void setThumbnailNonRetina(String thumbnailNonRetina) {
        nodeDataToSave.setThumbnailNonRetina(thumbnailNonRetina);
	}

	public int getCommentCnt() {
        return nodeDataToSave.getCommentCnt();
	}

	public void setCommentCnt(int commentCnt) {
        nodeDataToSave.setCommentCnt(commentCnt);
	}

	public int getTrailerDownloadState() {
		return trailerDownloadState;
	}

	public void setTrailerDownloadState(int trailerDownloadState) {
		this.trailerDownloadState = trailerDownloadState;
	}

	public String getCreated() {
        return nodeDataToSave.getCreated();
	}

	public void setCreated(String created) {
        nodeDataToSave.setCreated(created);
	}

	public String getMusicTime() {
		return musicTime;
	}

	public void setMusicTime(String musicTime) {
		this.musicTime = musicTime;
	}

	public String getInfo() {
        return nodeDataToSave.getInfo();
	}

	public void setInfo(String info) {
        nodeDataToSave.setInfo(info);
	}

	public int getDifficultyRatio() {
        return nodeDataToSave.getDifficultyRatio();
	}

	public void setDifficultyRatio(int difficultyRatio) {
        nodeDataToSave.setDifficultyRatio(difficultyRatio);
	}

	/**
	 * Recommendations are kept in three separate places: these ids in innerAppNode,
	 * getRecommendedIds in nodeDataToSave, and the Node list in the recommended field. None of the
	 * setters updates the others.
	 */
	public ArrayList<Long> getInnerRecommendedIds() {
		return innerAppNode.getRecommended();
	}

	public void setIneerRecommendedIds(ArrayList<Long> recommended) {
        innerAppNode.setRecommended(recommended);
	}

    public ArrayList<Long> getRecommendedIds() {
        return nodeDataToSave.getRecommended();
    }

    public void setRecommendedIds(ArrayList<Long> recommended) {
        nodeDataToSave.setRecommended(recommended);
    }

	public List<Node> getRecommended() {
		return recommended;
	}

	public void setRecommended(List<Node> recommended) {
		this.recommended = recommended;
	}

	public boolean isSingleVideo() {
        return innerAppNode.isSingleVideo();
    }

    public void setSingleVideo(boolean isSingleVideo) {
        innerAppNode.setSingleVideo(isSingleVideo);
    }
    
    public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public boolean isAllDataReceived() {
        return innerAppNode.isAllDataReceived();
	}

    public void setAllDataReceived(boolean isAllDataReceived) {
        innerAppNode.setAllDataReceived(isAllDataReceived);
	}

	public String getBigListImageUrl() {
		return bigListImageUrl;
	}

	public void setBigListImageUrl(String bigListImageUrl) {
		this.bigListImageUrl = bigListImageUrl;
	}

	public List<Node> getChildrenToSave() {
		return childrenToSave;
	}

	public void setChildrenToSave(List<Node> childrenToSave) {
		this.childrenToSave = childrenToSave;
	}

	public ArrayList<Long> getLineage() {
        return nodeDataToSave.getLineage();
	}

	public void setLineage(String lineage) {
        // Always passes a list on, so a null lineage ends up as an empty list in both holders.
        ArrayList<Long> lineageArr = new ArrayList<Long>();
		if(lineage != null) {
			// Splits a colon-separated path such as "1:5:12" into [1, 5, 12]. Empty segments, such
			// as the one before a leading colon, are skipped, and segments that fail to parse are
			// logged and left out.
			String[] segments = lineage.split(":");
			if(segments != null)
				for (String str : segments)
                    try {
					if(str.trim().length() > 0)
						lineageArr.add(Long.parseLong(str));
				} catch (Exception e) {
                    Log.e("ichannelsports"," setLineage "+ lineage + "  str " + str);
				}
		}
        // The same list instance is handed to both holders, so a later change to one holder's list
        // shows in the other.
        nodeDataToSave.setLineage(lineageArr);
        innerAppNode.setLineage(lineageArr);
	}

	public List<Long> getChildrenToDelete() {
		return childrenToDelete;
	}

	public void setChildrenToDelete(List<Long> childrenToDelete) {
		this.childrenToDelete = childrenToDelete;
	}


    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean isHD) {
        this.isHD = isHD;
    }

	public int getOrderFromServer() {
		return orderFromServer;
	}

	public void setOrderFromServer(int orderFromServer) {
		this.orderFromServer = orderFromServer;
	}

    public boolean isCommentsAllowed() {
        return this.nodeDataToSave.isCommentsAllowed();
    }

    public void setCommentsAllowed(boolean isCommentsAllowed) {
        this.nodeDataToSave.setCommentsAllowed(isCommentsAllowed);
    }

    public boolean isSharingAllowed() {
        return this.nodeDataToSave.isSharingAllowed();
    }

    public void setSharingAllowed(boolean isSharingAllowed) {
        this.nodeDataToSave.setSharingAllowed(isSharingAllowed);
    }

    /**
     * Returns null when no image asset has a "full" file. The break only leaves the inner loop, so
     * scanning continues over the later assets, and if several image assets have a full file, the
     * last one wins. A null assets list throws.
     */
    public AssetFile getFullImageFile () {
        AssetFile file = null;
        for(Asset a : assets){
            if(a.getType() == Constants.AssetTypes.IMAGE)
                for(AssetFile f : a.getFiles())
                    if(f.getFormat().equals ("full")) {
                        file = f;
                        break;
                    }
        }
        return file;
    }

    public int getRatingCount() {
        return nodeDataToSave.getRatingCount ();
    }

    public boolean isRated() {
        return nodeDataToSave.isRated ();
    }

    public void setRated(boolean isRated) {
        nodeDataToSave.setRated (isRated);
    }

    public void setViewesCount(int count){
        nodeDataToSave.setViewesCount(count);
    }

    public int getViewesCount(){
        return nodeDataToSave.getViewesCount();
    }

    public int getOpenInBrowser() {
        return nodeDataToSave.getOpenInBrowser();
    }

    public void setOpenInBrowser(int openInBrowser) {
        nodeDataToSave.setOpenInBrowser(openInBrowser);
    }

    public void incCommentsCount() {
        // Reads the current count, adds one and writes it back; nothing here guards against
        // concurrent updates.
        nodeDataToSave.setCommentCnt(nodeDataToSave.getCommentCnt() + 1);
    }
    public void incLikesCount(){
        nodeDataToSave.setFavouriteCount(nodeDataToSave.getFavouriteCount() + 1);
    }

    public void decLikesCount (){
        // Decrements but never goes below zero: a count of 3 becomes 2, and a count of 0, or a
        // negative count, becomes 0.
        nodeDataToSave.setFavouriteCount( nodeDataToSave.getFavouriteCount() <= 0 ? 0 : (nodeDataToSave.getFavouriteCount() - 1 ));
    }
}
