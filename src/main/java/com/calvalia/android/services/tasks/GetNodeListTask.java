/*
 * Fetches a list of nodes from the server's list endpoint and then stores and shapes it for
 * display. The constructors and setters fill the shared data parameter list and a set of flags.
 * getList adds ordering, parent, date, menu and token parameters, posts the request and parses the
 * JSON. It then deletes nodes the server reports as removed and can load each node's children. It
 * records the sort order for a feature or parent, fills image URLs from assets, and saves to the
 * database unless told not to. Last, it drops unselected nodes, sorts the list and, for full type
 * lists, caches networks or categories in the App. Setters must be called before the task runs,
 * because getList reads them.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeBaseBase;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.parsers.NodeParser;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.ui.activities.HomeActivity;
import com.calvalia.android.ui.activities.MainActivity;
import com.calvalia.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GetNodeListTask extends BaseTask<List<Node>> {

    private static final int LIST_PART = 20;
    private BaseActivity context;
    private boolean isWithChildren;
    private int type;
    /**
     * -1 means no single parent_type filter; excludeParentType turns the value into a "<>"
     * exclusion.
     */
    private int parentType = -1;
    private boolean excludeParentType = false;
    private int childType;
    private long parentId;
    /**
     * Stays true only when no parent id, parent type list or feature id narrows the query. It
     * controls the full-list save, the App notification and the network/category cache.
     */
    private boolean isGetAll = true;
    private int featuredId = -1;
    private boolean isSetUnselectedChildren;
    private boolean isSetUnselected;
    private boolean isFavouriteCntDESC;
    private boolean isNoSaveToDB;
    /**
     * Request parameters: the constructors start the list and getList appends to it before
     * encoding.
     */
    private List<NameValuePair> data;
    /**
     * When set, it is sent unchanged as the "updated" parameter.
     */
    private String date;

    /**
     * parentId is not assigned here, so it keeps its default 0. Because 0 is not -1, getList takes
     * its parent branch and, with featuredId set, records and applies the feature sort.
     */
    public GetNodeListTask(BaseActivity context, int featuredId, boolean isShowLoadingDialog) {
        super(isShowLoadingDialog);
        this.context = context;
        this.type = -1;
        this.featuredId = featuredId;
        data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("features_id", "" + featuredId));
        this.parentType = -1;
        this.isGetAll = false;
    }

    public GetNodeListTask(BaseActivity context, int type, int childType, boolean isWithChildren, long parentId, boolean isShowLoadingDialog) {
        super(isShowLoadingDialog);
        this.context = context;
        this.type = type;
        this.isWithChildren = isWithChildren;
        this.childType = childType;
        this.parentId = parentId;
        data = new ArrayList<NameValuePair>();
        // No type filter is sent for BANNER_OR_FEATURED or -1, so the server returns all types in
        // those cases.
        if (type != Constants.Types.BANNER_OR_FEATURED &&
                type != -1) {
            data.add(new BasicNameValuePair("type", "" + type));
        }
        // -1 means no parent. Any other id filters by parent and marks the fetch as partial.
        if (parentId != -1) {
            data.add(new BasicNameValuePair("parent_id", "" + parentId));
            this.isGetAll = false;
        }
    }

    /**
     * Chains with parentId -1. The parent types are joined with ", ", so [3, 7] is sent as "3, 7".
     * The parentType field stays -1, so getList adds no second parent_type.
     */
    public GetNodeListTask(BaseActivity context, int type, int childType, boolean isWithChildren, List<Long> parentTypes, boolean isShowLoadingDialog) {
        this(context, type, childType, isWithChildren, -1, isShowLoadingDialog);
        if (parentTypes != null) {
            data.add(new BasicNameValuePair("parent_type", TextUtils.join(", ", parentTypes)));
            this.isGetAll = false;
        }
    }

    /**
     * parentType is stored after the delegated constructor and only turned into a parameter in
     * getList.
     */
    public GetNodeListTask(BaseActivity context, int type, int childType, boolean isWithChildren, long parentId, int parentType, boolean isShowLoadingDialog) {
        this(context, type, childType, isWithChildren, parentId, isShowLoadingDialog);
        this.parentType = parentType;
    }

    /**
     * With excludeParentType true, a parentType of 4 is sent as "<>4".
     */
    public GetNodeListTask(BaseActivity context, int type, int childType, boolean isWithChildren, long parentId, int parentType, boolean isShowLoadingDialog, boolean excludeParentType) {
        this(context, type, childType, isWithChildren, parentId, isShowLoadingDialog);
        this.parentType = parentType;
        this.excludeParentType = excludeParentType;
    }

    /**
     * Fills image URLs on each node from its IMAGE assets, for the listed types. For other types,
     * only the CATEGORY/-1 background step can apply. Nodes are changed in place and nothing is
     * returned.
     */
    public static void setDataToNodeList(Context context, int type, List<Node> list) {
        for (Node node : list) {
            if (type == Constants.Types.NETWORK ||
                    type == Constants.Types.CATEGORY ||
                    type == Constants.Types.CHANNEL ||
                    type == Constants.Types.SUB_CHANNEL ||
                    type == Constants.Types.PACKAGE ||
                    type == Constants.Types.IMAGE ||
                    type == Constants.Types.VIDEO ||
                    type == Constants.Types.ALBUMS ||
                    type == Constants.Types.GALLERIES ||
                    type == -1 ||
                    type == Constants.Types.BANNER_OR_FEATURED ||
                    type == Constants.Types.INFO_PAGE ||
                    type == Constants.Types.INFO_SCREEN) {

                boolean isListImageUrlSet = false;
                boolean isListBigImageUrlSet = false;
                for (Asset asset : node.getAssets()) {
                    // asset type 2 holds the image files
                    if (asset.getType() == Constants.AssetTypes.IMAGE) {

                        for (AssetFile assetFile : asset.getFiles()) {

                            // For networks and banners, the first "full" file becomes the
                            // background and sets both flags, which ends the file loop and the
                            // asset loop.
                            if (type == Constants.Types.NETWORK || type == Constants.Types.BANNER_OR_FEATURED) {
                                if ("full".equalsIgnoreCase(assetFile.getFormat())) {

                                    node.setBackgroundImageUrl(assetFile.getUrl());
                                    isListImageUrlSet = true;
                                    isListBigImageUrlSet = true;
                                    break;
                                }
                            } else if (!isListImageUrlSet && "big-icon-retina".equalsIgnoreCase(assetFile.getFormat())) {
                                node.setListImageUrl(assetFile.getUrl());
                                isListImageUrlSet = true;
                                if (isListBigImageUrlSet) {
                                    break;
                                }

                            } else if (!isListBigImageUrlSet && "full".equalsIgnoreCase(assetFile.getFormat())) {
                                node.setBigListImageUrl(assetFile.getUrl());
                                isListBigImageUrlSet = true;
                                if (isListImageUrlSet) {
                                    break;
                                }
                            }
                        }
                        // Later image assets are scanned only while one of the two URLs is still
                        // missing.
                        if (isListImageUrlSet && isListBigImageUrlSet) {
                            break;
                        }
                    }
                }
                // A video with no big-icon-retina image falls back to GetNodeTask's thumbnail or
                // asset image.
                if (node.getListImageUrl() == null && node.getType() == Constants.Types.VIDEO) {
                    GetNodeTask.setThumbnailOrAssetsImageUrlToNode(node);
                }
            }
            // Categories and untyped lists take their background from the first
            // CATEGORY_BACKGROUND asset that has files. Assets with no files leave isBreak false,
            // so the scan continues.
            if (type == Constants.Types.CATEGORY || type == -1) {
                for (Asset asset : node.getAssets()) {
                    boolean isBreak = false;
                    // asset type 5 holds the background image
                    if (asset.getType() == Constants.AssetTypes.CATEGORY_BACKGROUND) {
                        // Only the first file is read, because the loop breaks right after it.
                        for (AssetFile assetFile : asset.getFiles()) {
                            node.setBackgroundImageUrl(assetFile.getUrl());
                            isBreak = true;
                            break;
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {

        return getList();
    }

    public TaskResult<List<Node>> getList() {
        TaskResult<List<Node>> result = new TaskResult<List<Node>>();

        try {

            // Favourite-count ordering takes priority. Manual type ordering is asked for only for
            // a specific type other than NETWORK or BANNER_OR_FEATURED, with no parent.
            if (isFavouriteCntDESC) {
                data.add(new BasicNameValuePair("order_manual", "favourite_cnt"));
                data.add(new BasicNameValuePair("order_direction", "desc"));
            } else if (type != -1 && type != Constants.Types.NETWORK &&
                    type != Constants.Types.BANNER_OR_FEATURED &&
                    parentId == -1) {
                data.add(new BasicNameValuePair("order_manual", "order_types"));
            }
            if (parentType != -1) {
                if (excludeParentType) {
                    data.add(new BasicNameValuePair("parent_type", "<>" + Integer.toString(parentType)));
                } else {
                    data.add(new BasicNameValuePair("parent_type", Integer.toString(parentType)));
                }
            }

            if (date != null) {
                data.add(new BasicNameValuePair("updated", date));
            }

            // The menu id is sent for HomeActivity and MainActivity; for MainActivity only when a
            // menu item is present.
            if (context instanceof HomeActivity) {
                String id = ((HomeActivity) context).getMenuItem().getId();
                data.add(new BasicNameValuePair("appmenu_id", id));
            } else if (context instanceof MainActivity) {
                if (((MainActivity) context).getMenuItem() != null) {
                    String id = ((MainActivity) context).getMenuItem().getId();
                    data.add(new BasicNameValuePair("appmenu_id", id));
                }
            }

            // The token is added after all filters, then every parameter is UTF-8 encoded into the
            // URL query, and the POST body is null.
            App app = (App) context.getApplication();
            app.addToken(data);
            String paramString = URLEncodedUtils.format(data, "utf-8");

            String url = Constants.Urls.LIST_URL + "?" + paramString;
            String rssJson = HttpUtil.post(url, null);
            // A null response becomes "{}", so the parser still gets valid JSON and the parsed
            // status decides success.
            if (rssJson == null) {
                rssJson = (new JSONObject()).toString();
            }


            NodeParser nodeListParser = new NodeParser(rssJson);

            // The info is attached even when the status fails, so callers can read it alongside
            // the error flag.
            TaskResultInfo taskResultInfo = nodeListParser.getTaskResultInfo(data);
            result.setInfo(taskResultInfo);

            if (taskResultInfo.getStatus()) {
                // Deletions are applied before the new list is handled, and only on a successful
                // status.
                List<Long> nodesToDelete = nodeListParser.getDeletedNodes();
                DBManager.deleteNodes(context, nodesToDelete);
                List<Node> list = nodeListParser.getNodes();

                if (list != null) {
                    // Allocated only for full fetches; the code that fills it is guarded by the
                    // same isGetAll check.
                    LinkedHashMap<Long, NodeBaseBase> networksCache = null;
                    boolean isOk = true;
                    if (isGetAll) {
                        networksCache = new LinkedHashMap<>();
                    }

                    for (Node tmpNode : list) {
                        // A null child list for any node aborts the whole list: isOk goes false,
                        // no result is set and an error is flagged.
                        if (isWithChildren) {


                            GetNodeTask getNodeTask = new GetNodeTask(context, tmpNode.getId(), childType, false, false, true, false);
                            List<Node> children = getNodeTask.getChildNodeList(tmpNode, !this.isNoSaveToDB);
                            if (children == null) {
                                isOk = false;
                                break;
                            } else {
                                if (!isNoSaveToDB) {
                                    // A separate copy, so the filtering of children below does not
                                    // change what is saved.
                                    List<Node> childrenToSave = new ArrayList<Node>();
                                    childrenToSave.addAll(children);
                                    tmpNode.setChildrenToSave(childrenToSave);
                                }
                            }
                            // Filtering runs after the copy above, so saved children still include
                            // unselected ones.
                            if (!isSetUnselectedChildren) {
                                getNodeTask.removeUnselectedChildren(children);

                            }
                            tmpNode.setChildren(children);
                        }
                    }

                    if (isOk) {
                        Node parent = null;
                        ArrayList<Long> featureSort = null;
                        // With a feature id, the server order of ids becomes the feature sort and
                        // is saved as an inner feature. Otherwise the parent is loaded from the
                        // database and its children sort is set from this list and saved.
                        if (parentId != -1) {
                            if (featuredId != -1) {
                                List<Feature> features = context.getApp().getFeatures();
                                for (Feature feature : features) {
                                    if (feature.getId() == featuredId) {
                                        featureSort = new ArrayList<>();
                                        for (Node node : list) {
                                            featureSort.add(node.getId());
                                        }
                                        DBManager.saveInnerFeature(context, feature, featureSort);
                                        break;
                                    }
                                }
                            } else {
                                parent = DBManager.getNode(context, parentId, -1, false);
                                if (parent != null) {
                                    GetNodeTask.setChildrenSort(list, parent);
                                    DBManager.saveInnerNodeData(context, parent);
                                }
                            }
                        }

                        // Image URLs are filled before saving, so they are stored with the nodes.
                        setDataToNodeList(context, type, list);

                        if (!isNoSaveToDB) {
                            DBManager.saveNodeListFromServer(context, list, isGetAll, type, 0);
                            // The App is told a type list arrived only after a full, saved fetch.
                            if (isGetAll) {
                                app.handleTypeListIsReceived(type);
                            }
                        }
                        DBManager.setInnerNodeData(context, list);

                        // Unselected nodes are gathered first and removed in one call, so the list
                        // is not changed while it is being iterated.
                        if (!isSetUnselected) {
                            List<Node> nodesToRemoved = new ArrayList<Node>();
                            for (Node node : list) {
                                if (!node.isSelected()) {
                                    nodesToRemoved.add(node);
                                }
                            }
                            list.removeAll(nodesToRemoved);
                        }


                        if (parentId != -1) {
                            if (featuredId != -1) {
                                // featureSort is null when the feature id was not found among the
                                // app's features; the list then keeps the server order.
                                if (featureSort != null) {
                                    list = GetNodeTask.sortChildren(featureSort, list, true);
                                }
                            } else {
                                if (parent != null) {
                                    list = GetNodeTask.sortChildren(parent, list, true);
                                }
                            }
                        } else {
                            if (type != Constants.Types.BANNER_OR_FEATURED) {

                            }
                        }

                        // The cache is built from the filtered, sorted list. LinkedHashMap keeps
                        // that order, keyed by node id.
                        if (isGetAll) {
                            if (type == Constants.Types.NETWORK || type == Constants.Types.CATEGORY) {
                                for (Node node : list) {

                                    NodeBaseBase nodeBase = new NodeBaseBase(node);
                                    networksCache.put(node.getId(), nodeBase);
                                }
                                if (type == Constants.Types.CATEGORY) {
                                    app.setCategories(networksCache);
                                } else if (type == Constants.Types.NETWORK) {
                                    app.setNetworks(networksCache);
                                }
                            }
                        }
                        // Each node's own children are sorted in place; the return value is not
                        // used.
                        for (Node node : list) {
                            GetNodeTask.sortChildren(node, true);
                        }

                        result.setResult(list);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only logged; a null result is flagged as an error below.
            Log.e("ichannelsports", "GetNodeListWithChildrenTask", e);
        }

        if (result.getResult() == null) {
            result.setError(true);
        }

        return result;
    }

    public boolean isSetUnselectedChildren() {
        return isSetUnselectedChildren;
    }

    public void setSetUnselectedChildren(boolean isSetUnselectedChildren) {
        this.isSetUnselectedChildren = isSetUnselectedChildren;
    }

    public boolean isSetUnselected() {
        return isSetUnselected;
    }

    public void setSetUnselected(boolean isSetUnselected) {
        this.isSetUnselected = isSetUnselected;
    }

    public boolean isFavouriteCntDESC() {
        return isFavouriteCntDESC;
    }

    public void setFavouriteCntDESC(boolean isFavouriteCntDESC) {
        this.isFavouriteCntDESC = isFavouriteCntDESC;
    }

    public boolean isNoSaveToDB() {
        return isNoSaveToDB;
    }

    /**
     * Read during getList both for fetching children and for saving, so it must be set before the
     * task runs.
     */
    public void setNoSaveToDB(boolean isNoSaveToDB) {
        this.isNoSaveToDB = isNoSaveToDB;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
