/*
 * Builds, from the local database alone, the same network-tab map that
 * GetNodeListByNetworksTagsTask builds after a server fetch. It loads the node list and orders it
 * by its parent's child order or by the order field. It gathers categories only for CHANNEL lists,
 * and networks in their sorted order. All of this goes to the shared grouping method. As a side
 * effect, it seeds the app's network map when that map is empty.
 */
package com.calvalia.android.services.tasks;

import android.content.Context;

import com.calvalia.android.Constants;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeBaseBase;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class GetNodeListByNetworksTagsFromDBTask extends
		BaseTask<Map<String, List<Node>>> {

	private BaseActivity context;
	private int type;
	private int childType;
	private boolean isWithChildren;
	private long parentId;
	private boolean isSetUnselectedChildren;
	private boolean isSetUnselected;

	public GetNodeListByNetworksTagsFromDBTask(BaseActivity context, int type,
			int childType, boolean isWithChildren, long parentId) {
		super(true);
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

		List<Node> list = DBManager.getNodeList(context, type, childType, isWithChildren, -1, parentId, isSetUnselectedChildren, isSetUnselected);
		
		if (list != null) {
			// -1 stands for no parent. With a parent, the list follows that parent's child
			// ordering; if the parent cannot be loaded, the exception is ignored and the list
			// keeps the database order.
			if (parentId != -1) {
				Node parent = null;
				try {
					parent = DBManager
							.getNode(context, parentId, -1, false);
				} catch (Exception e) {
				}
				if (parent != null) {
					list = GetNodeTask.sortChildren(parent, list, true);
				}
			} else {
				DBManager.sortByOrder(list);
			}

			LinkedHashMap<Long, NodeBaseBase> categoriesCache = new LinkedHashMap<Long, NodeBaseBase>();

			// Only CHANNEL lists need categories, because the grouping method reads them only for
			// that type; for every other type an empty map is passed.
			if (type == Constants.Types.CHANNEL) {
				List<Node> categoriesList = DBManager
						.getNodeList(context, Constants.Types.CATEGORY, -1, false, -1, -1, false, isSetUnselected);

				DBManager.sortByOrder(categoriesList);
				for (Node item : categoriesList) {
					NodeBaseBase nodeBaseBase = new NodeBaseBase(item);
					categoriesCache.put(item.getId(), nodeBaseBase);
				}
			}
			LinkedHashMap<Long, NodeBaseBase> networks = getNetworkCashe(context, isSetUnselected);

			Map<String, List<Node>> map = GetNodeListByNetworksTagsTask
					.getNodeListByNetworksTags(context, type, list,
							categoriesCache, networks, parentId, isSetUnselected);

			// The networks read here are stored on the app only when its own map is empty, so this
			// method never replaces an existing one.
			if (context.getApp().getNetworks().size() == 0) {
				context.getApp().setNetworks(networks);
			}

			result.setResult(map);
		}

		if (result.getResult() == null) {
			result.setError(true);
		}

		return result;
	}

	public static LinkedHashMap<Long, NodeBaseBase> getNetworkCashe(
			Context context, boolean isSetUnselected) {
		// LinkedHashMap iterates in insertion order, so the map keeps the sorted network order,
		// and that order becomes the tab order. A repeated id keeps its first position but takes
		// the last node's value.
		LinkedHashMap<Long, NodeBaseBase> networks = new LinkedHashMap<Long, NodeBaseBase>();

		List<Node> networkList = DBManager.getNodeList(context, Constants.Types.NETWORK, -1, false,  -1, -1, false, isSetUnselected);

		DBManager.sortByOrder(networkList);

		for (Node item : networkList) {
			NodeBaseBase nodeBaseBase = new NodeBaseBase(item);
			networks.put(item.getId(), nodeBaseBase);
		}
		return networks;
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
}
