/*
 * Fetches one node from the server by id and, on request, its children, then enriches, orders,
 * stores and returns it as a TaskResult. doInBackground runs getNode, which posts the node query
 * and, when children are wanted, calls getChildNodeList with the parent query. It then filters and
 * orders the children and fills image, video, audio and trailer URLs according to the flags. When
 * isSave is set, it saves the node, its children and its recommended nodes through DBManager. The
 * flag setters must be called before the task runs, because getNode reads them only while it runs.
 * The static helpers are also used on their own to pick asset URLs and to reorder or group child
 * lists.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.Section;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.NodeParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.VideoPlayerNowPlayingActivity;
import com.calvalia.android.util.HttpUtil;
import com.calvalia.android.util.UiUtils;
import com.wbcapp.android.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class GetNodeTask extends BaseTask<Node> {

	private BaseActivity context;
	public static final String TAG = GetNodeTask.class.getSimpleName();
	private List<NameValuePair> data;
	private List<NameValuePair> childrenData;
	/**
	 * Defaults to true, so the node, its children and its recommended nodes are written to the
	 * database unless setSave(false) is called first.
	 */
	private boolean isSave = true;
	private boolean isWishChildren;
	/**
	 * -1 means no type filter: the constructor then leaves the type parameter out of the children
	 * query, and the same value is passed on to GetNodeListTask.setDataToNodeList.
	 */
	private int childType;
	private boolean isSortChildrenByTags;
	private boolean isSetImageUrl;
	private boolean isSetVideoUrl;
	private boolean isSetAudioUrl;
	private boolean isSetTrailerUrl;
	private boolean isSetImageUrlToChildren;
	/**
	 * Both strings are handed to VideoPlayerNowPlayingActivity.getVideoAssetFile when
	 * isSetVideoUrl is on; they stay null unless their setters are called.
	 */
	private String assetType1;
	private String assetType2;
	
	public GetNodeTask(BaseActivity context, long id, int childType, boolean isSortChildrenByTags, boolean isSetImageUrl, boolean isWishChildren, boolean isShowLoadingDailog) {
		super(isShowLoadingDailog);
		this.isSortChildrenByTags = isSortChildrenByTags;
		this.context = context;
		this.isSetImageUrl = isSetImageUrl;
		this.isWishChildren = isWishChildren;
		this.childType = childType;
		// Two separate queries: data asks for the node itself by id, and childrenData asks for the
		// nodes whose parent has that id.
		data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("id", id + ""));
		childrenData = new ArrayList<NameValuePair>();
		childrenData.add(new BasicNameValuePair("parent_id", id + ""));
		if (childType != -1) {
			childrenData.add(new BasicNameValuePair("type", childType + ""));
		}
		// App.addToken is applied to each list, so both requests carry the token.
		App app = (App)context.getApplication();
		app.addToken(data);
		app.addToken(childrenData);
	}
	
	/**
	 * Sets imageUrl to the URL of the first file with the format full (case-insensitive) among
	 * image assets, and returns at once. With no such file, a video node whose imageUrl is still
	 * null gets a list image from setThumbnailOrAssetsImageUrlToNode, and that URL is copied into
	 * imageUrl; other node types are left unchanged.
	 */
	public static void setImageUrl(Node appNode) {
		for (Asset asset : appNode.getAssets()) {
			if (asset.getType() == Constants.AssetTypes.IMAGE) {
				for (AssetFile assetFile : asset.getFiles()) {
					if ("full".equalsIgnoreCase(assetFile.getFormat())) {
						appNode.setImageUrl(assetFile.getUrl());
						return;
					}
				}
			}
		}
		if (appNode.getImageUrl() == null) {
			if (appNode.getType() == Constants.Types.VIDEO) {
				setThumbnailOrAssetsImageUrlToNode(appNode);
				appNode.setImageUrl(appNode.getListImageUrl());
			}
		}
	}
	
	/**
	 * Any exception is logged and turns into an error result. The final check also marks the
	 * result as an error whenever no node was set, which covers a false status, a null parsed node
	 * and a null child list.
	 */
	public TaskResult<Node> getNode() {
		TaskResult<Node> result = new TaskResult<Node>();
		try {
			String paramString = URLEncodedUtils.format(data, "utf-8");
			String rssJson = HttpUtil.post(Constants.Urls.NODE_URL + "?" + paramString, null);
			NodeParser nodeParser = new NodeParser(rssJson);
			TaskResultInfo taskResultInfo = nodeParser.getTaskResultInfo(data);
			result.setInfo(taskResultInfo);
			if (taskResultInfo.getStatus()) {
				Node appNode = nodeParser.getNode();
				if (appNode != null) {
					// When the child request fails, getChildNodeList returns null and no result is
					// set, yet the steps below still run on appNode and may save it.
					if (isWishChildren || isSortChildrenByTags) {
						List<Node> nodes = getChildNodeList(appNode, isSave);
						if (nodes != null) {
							// Unselected children are dropped first; sortChildren then reorders
							// the rest by the id order that getChildNodeList recorded from the
							// server response.
							removeUnselectedChildren(nodes);
							// setChildren must come before sortChildren(appNode, true), which
							// reads the list back from appNode.
							appNode.setChildren(nodes);
							sortChildren(appNode, true);
							GetNodeListTask.setDataToNodeList(context, childType, appNode.getChildren());
							if (isSortChildrenByTags) {
								setChildByTags(context, appNode, appNode.getChildren());
							}
							result.setResult(appNode);
						}
					} else {
						result.setResult(appNode);
					}
					
					if (isSetImageUrl) {
						setImageUrl(appNode);
					}
					if (isSetVideoUrl) {
						setVideoUrlToChildren(appNode.getChildren(), assetType1, assetType2);
					}
					
					if (isSetAudioUrl) {
						setAudioUrlToChildren(appNode.getChildren());
					}
					
					// isSave gates three writes here: this node, its recommended list and its
					// inner data. The child list is saved inside getChildNodeList under the same
					// flag.
					if (isSave) {
						DBManager.saveNodeFromServer(context, appNode);
					}
					
					if (isSetTrailerUrl) {
						GetNodeFromDBTask.setTrailer(appNode);
					}
					
					// setInnerNodeData takes a list, so the single node is wrapped in a
					// one-element list.
					List<Node> nodes = new ArrayList<Node>();
					nodes.add(appNode);
					DBManager.setInnerNodeData(context, nodes);
					appNode.setInnerDescription(appNode.getInfo());
					appNode.setIneerRecommendedIds(appNode.getRecommendedIds());
					if (appNode.getRecommended() != null) {
						GetNodeListTask.setDataToNodeList(context, -1, appNode.getRecommended());
						if (isSave) {
							DBManager.saveNodeListFromServer(context, appNode.getRecommended(), false, -1, 0);
						}
					}
					// allDataReceived is set only on the saving path, just before the inner data
					// is stored.
					if (isSave) {
						appNode.setAllDataReceived(true);
						DBManager.saveInnerNodeData(context, appNode);
					}
					
					if (appNode.getType() == 4) {
						updateNodeInfoFromGooglePlay(context, appNode);
					}
				}
			}
		} catch (Exception e) {
			UiUtils.exception(TAG, e);
			result.setError(true);
		}
		if (result.getResult() == null) {
			result.setError(true);
		}
		return result;
	}
	
	/**
	 * Records the children's ids in list order on the parent; sortChildren later uses them as the
	 * ordering key.
	 */
	public static void setChildrenSort(List<Node> nodes, Node appnode) {
		ArrayList<Long> childrenSort = new ArrayList<Long>();
		for (Node node : nodes) {
			childrenSort.add(node.getId());
		}
		appnode.setChildrenSort(childrenSort);
	}
	
	/**
	 * Replaces the parent's children with the reordered list. A null parent changes nothing, and a
	 * null children list stays null.
	 */
	public static void sortChildren(Node appnode, boolean isAddNotSortedNodes) {
		if (appnode != null) {
			List<Node> nodes = appnode.getChildren();
			List<Node> sortnodes = sortChildren(appnode, nodes, isAddNotSortedNodes);
			if (sortnodes != null) {
				appnode.setChildren(sortnodes);
			}
		}
	}
	
	/**
	 * Orders nodes by the id list. Each id is removed from the map when used, so each node is
	 * placed once. Example: order [3, 1] with nodes 1, 2, 3 gives [3, 1], and 2 is appended when
	 * isAddNotSortedNodes is true; leftovers come in HashMap order, which is not fixed. Ids with
	 * no node are skipped, and for nodes sharing an id only the last survives. With a null order,
	 * the input is returned as it is when leftovers are wanted, and an empty list otherwise.
	 */
	public static List<Node> sortChildren(List<Long> childrenSort, List<Node> nodes, boolean isAddNotSortedNodes) {
		if (childrenSort != null) {
			HashMap<Long, Node> map = new HashMap<Long, Node>();
			for (Node node : nodes) {
				map.put(node.getId(), node);
			}
			List<Node> sortnodes = new ArrayList<Node>();
			Node node;
			for (Long id : childrenSort) {
				node = map.remove(id);
				if (node != null) {
					sortnodes.add(node);
				}
			}
			if (isAddNotSortedNodes) {
				for (Node n : map.values()) {
					sortnodes.add(n);
				}
			}
			nodes = sortnodes;
		} else {
			if (!isAddNotSortedNodes) {
				nodes = new ArrayList<Node>();
			}
		}
		return nodes;
	}
	
	/**
	 * Takes the order from the parent and delegates; a null parent or a null list returns nodes
	 * unchanged.
	 */
	public static List<Node> sortChildren(Node appnode, List<Node> nodes, boolean isAddNotSortedNodes) {
		if (appnode != null && nodes != null) {
			ArrayList<Long> childrenSort = appnode.getChildrenSort();
			nodes = sortChildren(childrenSort, nodes, isAddNotSortedNodes);
		}
		return nodes;
	}
	
	/**
	 * Builds a map from a name to nodes: the localised all string maps to every node, and each
	 * section of the parent maps to the nodes carrying a tag with the same name. Tags that name no
	 * section are ignored, and a section with no matching node keeps an empty list. A null nodes
	 * list leaves every list empty.
	 */
	public static void setChildByTags(BaseActivity context, Node appNode, List<Node> nodes) {
		Map<String, List<Node>> childrenByTags = new HashMap<String, List<Node>>();
		ArrayList<Node> all = new ArrayList<Node>();
		childrenByTags.put(context.getString(R.string.all) , all);
		StringBuilder tagsIds = new StringBuilder();
		List<Node> list;
		for (Section section : appNode.getSections()) {
			list = new ArrayList<Node>();
			childrenByTags.put(section.getName(), list);
			tagsIds.append(section.getId()).append(",");
		}
		if (nodes != null) {
			List<Section> tags;
			for (Node node : nodes) {
				all.add(node);
				tags = node.getTags();
				for (Section tag : tags) {
					list = childrenByTags.get(tag.getName());
					if (list != null) {
						list.add(node);
					}
				}
			}
		}
		appNode.setChildrenByTags(childrenByTags);
	}
	
	/**
	 * For each node, first applies setImageUrl(Node). It then sets listImageUrl from
	 * big-icon-retina files and bigListImageUrl from full files of image assets. break only leaves
	 * the file loop, so with several image assets the match from the last one wins. A video node
	 * still without a list image falls back to a thumbnail or a video asset file.
	 */
	public static void setImageUrl(List<Node> nodes) throws SQLException {
		if (nodes != null) {
			for (Node node : nodes) {
				GetNodeTask.setImageUrl(node);
				for (Asset asset : node.getAssets()) {
					if (asset.getType() == Constants.AssetTypes.IMAGE) {
						for (AssetFile assetFile : asset.getFiles()) {
							if ("big-icon-retina".equalsIgnoreCase(assetFile.getFormat())) {
								node.setListImageUrl(assetFile.getUrl());
								break;
							}
						}
					}
				}
				for (Asset asset : node.getAssets()) {
					if (asset.getType() == Constants.AssetTypes.IMAGE) {
						for (AssetFile assetFile : asset.getFiles()) {
							if ("full".equalsIgnoreCase(assetFile.getFormat())) {
								node.setBigListImageUrl(assetFile.getUrl());
								break;
							}
						}
					}
				}
				if (node.getListImageUrl() == null) {
					if (node.getType() == Constants.Types.VIDEO) {
						GetNodeTask.setThumbnailOrAssetsImageUrlToNode(node);
					}
				}
			}
		}
	}
	
	
	/**
	 * Prefers the node's thumbnail; without one, it takes the first asset that
	 * getAssetsImageUrlToNode accepts. If neither exists, listImageUrl keeps its previous value.
	 */
	public static void setThumbnailOrAssetsImageUrlToNode(Node node) {
		String thumbnail = getThumbnail(node);
		if (thumbnail == null) {
			String url;
			for (Asset asset : node.getAssets()) {
				url = getAssetsImageUrlToNode(asset);
				if (url != null) {
					node.setListImageUrl(url);
					break;
				}
			}
		} else {
			node.setListImageUrl(thumbnail);
		}
	}
	
	/**
	 * The retina thumbnail comes first, then the non-retina one; a null node gives null.
	 */
	public static String getThumbnail(Node node) {
		return node == null ? null : node.getThumbnailRetina() != null ? node.getThumbnailRetina() : node.getThumbnailNonRetina(); 
	}
	
	/**
	 * Only video assets are checked. Returns the URL of the first file whose format is exactly
	 * thumb-60-percent or thumb-60-percent-retina, and null otherwise. Unlike the other format
	 * checks here, this comparison is case-sensitive.
	 */
	public static String getAssetsImageUrlToNode(Asset asset) {
		if (asset.getType() == Constants.AssetTypes.VIDEO) {
			AssetFile assetFile;
			ArrayList<AssetFile> files = asset.getFiles();
			for (int j = 0; j < files.size(); j++) {
				assetFile = files.get(j);
				if (assetFile.getFormat().equals("thumb-60-percent") || assetFile.getFormat().equals("thumb-60-percent-retina")) {
					return assetFile.getUrl();
				}
			}
		}
		return null;
	}
	
	/**
	 * For each node, stores the first asset for which getVideoAssetFile finds a file matching
	 * type1 and type2. The asset itself is kept, not the file. A node with no match keeps its
	 * previous video asset.
	 */
	public static void setVideoUrlToChildren(List<Node> nodes, String type1, String type2) {
		if (nodes != null) {
			AssetFile assetFile;
			for (Node node : nodes) {
				for (Asset asset : node.getAssets()) {
					assetFile = VideoPlayerNowPlayingActivity.getVideoAssetFile(asset, type1, type2);
					if (assetFile != null) {
						node.setVideoAsset(asset);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * A null list does nothing. The matched audio asset is stored through setVideoAsset.
	 */
	public static void setAudioUrlToChildren(List<Node> nodes) {
		if (nodes == null) {
			return;
		}
		AssetFile assetFile;
		for (Node node : nodes) {
			for (Asset asset : node.getAssets()) {
			    assetFile = VideoPlayerNowPlayingActivity.getAudioAssetFile(asset);
			    if (assetFile != null) {
			    	node.setVideoAsset(asset);
			    	break;
			    }
			}
	    }
	}
	
	/**
	 * Posts the children query to the list URL. On a true status, it records the server order on
	 * the parent, saves the list if isSave is set, fills the inner data and, when
	 * isSetImageUrlToChildren is on, sets image URLs. Returns null on a false status, which
	 * getNode treats as a failure.
	 */
	public List<Node> getChildNodeList(Node parent, boolean isSave) throws Exception {
		List<Node> nodes = null;
		String childrenParamString = URLEncodedUtils.format(childrenData, "utf-8");
		String childrenRssJson = HttpUtil.post(Constants.Urls.LIST_URL + "?" + childrenParamString, null);
		NodeParser childrenNodeParser = new NodeParser(childrenRssJson);
			
		TaskResultInfo childrenTaskResultInfo = childrenNodeParser.getTaskResultInfo(childrenData);
		if (childrenTaskResultInfo.getStatus()) {
			nodes = childrenNodeParser.getNodes();
			if (parent != null) {
				GetNodeTask.setChildrenSort(nodes, parent);
			}
			if (isSave) {
				DBManager.saveNodeListFromServer(context, nodes, true, -1, 0);
			}
			DBManager.setInnerNodeData(context, nodes);
			if (isSetImageUrlToChildren) {
				setImageUrl(nodes);
			}
		}
		return nodes;
	}
	
	/**
	 * Collects the nodes first and removes them afterwards, because removing inside the for-each
	 * loop would throw ConcurrentModificationException.
	 */
	public void removeUnselectedChildren(List<Node> nodes) {
		List<Node> nodesToRemoved = new ArrayList<Node>();
		for (Node node : nodes) {
			if (!node.isSelected()) {
				nodesToRemoved.add(node);
				Log.e("ichannelsports", "node=" + node.getName() + "  =" + node.getId());
			}
		}
		nodes.removeAll(nodesToRemoved);
	}
	
	@SafeVarargs
	@Override
	protected final TaskResult<Node> doInBackground(List<NameValuePair>... params) {
		return getNode();
	}

	public boolean isSave() {
		return isSave;
	}

	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public boolean isSetImageUrlToChildren() {
		return isSetImageUrlToChildren;
	}

	public void setSetImageUrlToChildren(boolean isSetImageUrlToChildren) {
		this.isSetImageUrlToChildren = isSetImageUrlToChildren;
	}

	public boolean isSetVideoUrl() {
		return isSetVideoUrl;
	}

	public void setSetVideoUrl(boolean isSetVideoUrl) {
		this.isSetVideoUrl = isSetVideoUrl;
	}

	public boolean isSetTrailerUrl() {
		return isSetTrailerUrl;
	}

	public void setSetTrailerUrl(boolean isSetTrailerUrl) {
		this.isSetTrailerUrl = isSetTrailerUrl;
	}

	public String getAssetType1() {
		return assetType1;
	}

	public void setAssetType1(String assetType1) {
		this.assetType1 = assetType1;
	}

	public String getAssetType2() {
		return assetType2;
	}

	public void setAssetType2(String assetType2) {
		this.assetType2 = assetType2;
	}

	public boolean isSetAudioUrl() {
		return isSetAudioUrl;
	}

	public void setSetAudioUrl(boolean isSetAudioUrl) {
		this.isSetAudioUrl = isSetAudioUrl;
	}
	
}
