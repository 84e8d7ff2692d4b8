/*
 * Fetches a node list from the server and groups it into tabs keyed by network name, with a tab
 * keyed by R.string.all first when no parent is given. doInBackground runs a GetNodeListTask
 * synchronously on its own thread, using this task's filter and save flags. For CHANNEL lists it
 * first loads categories if the app has not yet loaded them. It then groups the nodes using the
 * category and network maps held by App. The static grouping method is shared with
 * GetNodeListByNetworksTagsFromDBTask.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.App;
import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeBaseBase;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class GetNodeListByNetworksTagsTask extends
		BaseTask<Map<String, List<Node>>> {

	private BaseActivity context;
	private int type;
	private int childType;
	private boolean isWithChildren;
	private long parentId;
	private String date;
	private boolean isSetUnselectedChildren;
	private boolean isSetUnselected;
	private boolean isNoSaveToDB;

	public GetNodeListByNetworksTagsTask(BaseActivity context, int type,
			int childType, boolean isWithChildren, long parentId,
			boolean isShowLoadingDialog) {
		super(isShowLoadingDialog);
		this.context = context;
		this.type = type;
		this.childType = childType;
		this.isWithChildren = isWithChildren;
		this.parentId = parentId;
	}

	@Override
	protected TaskResult<Map<String, List<Node>>> doInBackground(
			final List<NameValuePair>... params) {

		TaskResult<Map<String, List<Node>>> result = new TaskResult<Map<String, List<Node>>>();

		GetNodeListTask task = new GetNodeListTask(context, type, childType,
				isWithChildren, parentId, false);

		// The flags are copied onto the inner task before getList, which runs right here on this
		// thread rather than as a separate task.
		task.setSetUnselected(isSetUnselected);
		task.setSetUnselectedChildren(isSetUnselectedChildren);
		task.setNoSaveToDB(isNoSaveToDB);

		TaskResult<List<Node>> resultTemp = task.getList();

		boolean isError = false;
		if (!resultTemp.isError()) {
			List<Node> list = resultTemp.getResult();
			if (list != null) {
				App app = (App) context.getApplication();
				// Categories are needed to map type 3 nodes to their networks
				if (type == Constants.Types.CHANNEL
						&& !app.isCategoriesLoaded()) {
					GetNodeListTask categoriesTask = new GetNodeListTask(
							context, Constants.Types.CATEGORY, -1,
							false, -1, false);

					TaskResult<List<Node>> categoriesResult = categoriesTask
							.getList();
					// The categories result is only checked for failure; the grouping then reads
					// the categories from app.getCategories().
					if (categoriesResult.isError()) {
						isError = true;
					}
				}

				if (!isError) {

					LinkedHashMap<Long, NodeBaseBase> categories = app
							.getCategories();
					LinkedHashMap<Long, NodeBaseBase> networks = app
							.getNetworks();

					Map<String, List<Node>> map = getNodeListByNetworksTags(
							context, type, list, categories, networks, parentId,
							isSetUnselected);
					result.setResult(map);
				}
			}
		}

		if (result.getResult() == null) {
			// On any failure the info comes from the node list request, even when it was the
			// categories request that failed.
			result.setInfo(resultTemp.getInfo());
			result.setError(true);
		}

		return result;
	}

	public static Map<String, List<Node>> getNodeListByNetworksTags(
			BaseActivity context, int type, List<Node> list,
			LinkedHashMap<Long, NodeBaseBase> categories,
			LinkedHashMap<Long, NodeBaseBase> networks, long parentId,
			boolean isSetUnselected) {
		if (type == Constants.Types.CHANNEL) {
			// When a CHANNEL list is requested with a category as its parent, the nodes are
			// grouped under that category's network, because parentId is replaced by the
			// category's parent id.
			NodeBaseBase category = categories.get(parentId);
			if (category != null) {
				parentId = category.getParentId();
			}
		}

		Map<String, List<Node>> map = new LinkedHashMap<String, List<Node>>();
		List<Node> all = new ArrayList<Node>();
		if (parentId == -1) {
			map.put(context.getString(R.string.all), all);
		}

		for (Iterator<NodeBaseBase> iterator = networks.values().iterator(); iterator
				.hasNext();) {
			NodeBaseBase network = iterator.next();

			if (parentId == -1 || network.getId() == parentId) {
				// Tabs follow the network map's order. Networks that share a name end up sharing
				// the last list created under that name.
				map.put(network.getName(), new ArrayList<Node>());
			}
		}

		// The caller's list is sorted in place before grouping.
		DBManager.sortByOrder(list);

		for (Iterator<Node> iterator = list.iterator(); iterator.hasNext();) {

			Node item = iterator.next();

			// Example: with networks {10 "A", 20 "B"} and no parent, a CHANNEL node whose category
			// 5 has parent 20 goes into the all tab and into "B". A node whose network id stays 0,
			// or is not in the network map, goes only into the all tab.
			long networkId = 0;
			if (type == Constants.Types.CATEGORY) {
				networkId = item.getParentId();
			} else if (type == Constants.Types.CHANNEL) {
				long categoryId = item.getParentId();
				NodeBaseBase category = categories.get(categoryId);
				if (category != null) {
					networkId = category.getParentId();
				}
			} else {
				networkId = item.getParentId();
			}

			if (isSetUnselected || item.isSelected()) {
				// When a parent is given, only the matching network's tab exists, so items from
				// other networks are dropped. A parent that matches no network yields an empty
				// map.
				if (parentId == -1) {
					all.add(item);
				}

				NodeBaseBase network = networks.get(networkId);
				if (network != null) {
					List<Node> tabList = map.get(network.getName());

					if (tabList != null) {
						tabList.add(item);
					}
				}
			}
		}
		return map;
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

	public boolean isNoSaveToDB() {
		return isNoSaveToDB;
	}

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
