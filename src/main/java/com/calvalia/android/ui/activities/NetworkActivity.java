/*
 * Shows the networks as a list sorted by order, and keeps it in step with the server. onStart
 * loads it one of two ways: straight from the server when no received date is stored for networks,
 * or from the database followed by a server request that carries the stored date. handleTaskResult
 * tells results apart by the task class in their info and shares the list and flags with the click
 * handlers. Item clicks open CategoriesActivity. The right button opens a selection dialog, whose
 * OK updates one network and its children and saves only the nodes that changed. A
 * permission-denied error from the server task logs out.
 */
package com.calvalia.android.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NetworkListAdapter;
import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeListFromDataBaseTask;
import com.calvalia.android.services.tasks.GetNodeListTask;
import com.calvalia.android.services.tasks.LogoutTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.calvalia.android.services.tasks.SaveSelectNodeTask;
import com.calvalia.android.ui.OnNetworkOrCategoryClickListener;
import com.calvalia.android.ui.OnNetworkSectionClickListener;
import com.calvalia.android.util.DialogCreator;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NetworkActivity extends BaseActivity implements OnNetworkOrCategoryClickListener, OnNetworkSectionClickListener {

	protected List<Node> list;
	protected NotificationsBl notificationsBl;
	/**
	 * Read from the OPENED_FROM_SETTINGS extra in setContentView. It picks the layout and is
	 * passed to every node-list task and to the adapter.
	 */
	protected boolean isMyNetworksMode;
	/**
	 * Set once a list has been shown. While it is false, each onStart loads again.
	 */
	protected boolean isDataLoaded;
	/**
	 * True only while a server result is meant to be shown and saved. The follow-up request made
	 * after a database load leaves it false, so handleTaskResult does not show or save that
	 * result.
	 */
	protected boolean mIsFillFromServer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationsBl = new NotificationsBl(this);
		notificationsBl.checkRegister();

	}

	@Override
	protected void onStart() {
        super.onStart();
		// HomeActivity instances skip all loading here.
		boolean isHomeActivity = this instanceof HomeActivity;
		if(!isHomeActivity && (!isDataLoaded || getApp().isNetworkUpdateNeeded())) {
			String date = getApp().getDateTypeListReceived(Constants.Types.NETWORK);
			// A null date means no network list has been received yet, so the database has nothing
			// to offer.
			mIsFillFromServer = date == null;
			if(mIsFillFromServer) {
				refresh();
			} else {
				GetNodeListFromDataBaseTask task = new GetNodeListFromDataBaseTask(this, Constants.Types.NETWORK, Constants.Types.CATEGORY, true);
				task.setSetUnselected(isMyNetworksMode);
				task.setSetUnselectedChildren(true);
				getTaskManager().executeTask(task, this, null);
			}
		}
	}

	@Override
	protected void refresh() {
		mIsFillFromServer = true;
		GetNodeListTask task = new GetNodeListTask(this, Constants.Types.NETWORK, Constants.Types.CATEGORY, false, -1L, true);
		task.setSetUnselected(isMyNetworksMode);
		task.setSetUnselectedChildren(true);
		task.setNoSaveToDB(true);
		getTaskManager().executeTask(task, this, null);

	}

	protected void setData() {
        // Sorts ascending by getOrder. Orders 3, 1, 2 become 1, 2, 3. Collections.sort is stable,
        // so nodes with equal orders keep their previous relative order.
        Collections.sort(list, new Comparator<Node>() {
            @Override
            public int compare(Node node, Node node2) {
                return node.getOrder() > node2.getOrder() ? 1 : (node.getOrder() < node2.getOrder() ? -1 : 0);
            }
        });
        NetworkListAdapter adapter = new NetworkListAdapter(NetworkActivity.this, list, NetworkActivity.this, isMyNetworksMode);
		getListView().setAdapter(adapter);
	}

	@Override
	protected void setContentView() {
		isMyNetworksMode = getIntent().getBooleanExtra("OPENED_FROM_SETTINGS", false);
		int contentView = isMyNetworksMode ? R.layout.activity_network_from_settings : R.layout.activity_network;
		setContentView(contentView);
	}

	@Override
	public void handleTaskResult(TaskResult result) {
		Object resultObj = result.getResult();
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}

		if(GetNodeListFromDataBaseTask.class.equals(taskClass)) {
			// Clears the flag so the next onStart does not reload when isDataLoaded is already
			// true.
			if (getApp().isNetworkUpdateNeeded()) {
				getApp().setNetworkUpdateNeeded(false);
			}
			isDataLoaded = true;
			list = (List<Node>) resultObj;
			setData();

			// The cached list is already on screen. This request only passes the stored date, and
			// its result returns with mIsFillFromServer false.
			GetNodeListTask task = new GetNodeListTask(this, Constants.Types.NETWORK, Constants.Types.CATEGORY, false, -1L, false);
			String date = getApp().getDateTypeListReceived(Constants.Types.NETWORK);
			task.setDate(date);
			task.setSetUnselected(isMyNetworksMode);
			task.setSetUnselectedChildren(true);
			getTaskManager().executeTask(task, this, null);
		} else {
			if(GetNodeListTask.class.equals(taskClass) && mIsFillFromServer) {
				isDataLoaded = true;
				list = (List<Node>) resultObj;
				setData();
				// Cleared before saving so a later server result is not shown or saved again.
				mIsFillFromServer = false;
				SaveNodeListTask task = new SaveNodeListTask(this, list, Constants.Types.NETWORK, true);
				getTaskManager().executeTask(task, this, null);
			}
		}
	}

	@Override
	public void handleErrorTaskResult(TaskResult result) {
		super.handleErrorTaskResult(result);
		Class taskClass = null;
		TaskResultInfo info = result.getInfo();
		if (info != null) {
			taskClass = info.getTaskClass();
		}
		// When info is null, taskClass is null, and the first test fails before getInfo() is
		// dereferenced again.
		if (GetNodeListTask.class.equals(taskClass) && getString(R.string.error_permission_denied).equals(result.getInfo().getMainMessage())) {
			LogoutTask task = new LogoutTask(this);
			getTaskManager().executeTask(task, this, null);
		}
	}

	@Override
	public void onNetworkOrCategoryClick(int index) {
		// The index refers to the sorted list, the same instance the adapter was given in setData.
		Node node = list.get(index);
		Intent intent = new Intent(this, CategoriesActivity.class);
		intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.CATEGORIES);
		intent.putExtra("com.calvalia.android.intent.action.PARENT_ID", node.getId());
		intent.putExtra("com.calvalia.android.intent.action.MENU_NAME", node.getName());
		intent.putExtra("com.calvalia.android.intent.action.NETWORK_ID", node.getId());
		getApp().setTempAnalitycsNode(node);
		startActivity(intent);
	}

	@Override
	public void onNetworkDialogOkClick(long newtorkId, HashMap<Long, Long> selectedIds, boolean unselectNetwork) {
		// Only the node whose id matches is changed, and nothing is saved when none matches.
		for (Node nodeMain : this.list) {
			if(nodeMain.getId() != newtorkId) {
				continue;
			}
			List<Node> nodesToSave = new ArrayList<Node>();
			Node mainToSave = null;
			// True only when the current state differs from the target !unselectNetwork. If
			// nothing differs, mainToSave stays null.
			if(!(nodeMain.isSelected() == !unselectNetwork)) {
				nodeMain.setSelected(!unselectNetwork);
				mainToSave = nodeMain;
			}

			for (Node node : nodeMain.getChildren()) {
				// Unselecting the network deselects every child. Otherwise a child is selected
				// exactly when its id is a key of selectedIds, and the map values are ignored. For
				// example, with ids {5} and children 5 and 7, child 5 becomes selected and child 7
				// does not.
				boolean select = !unselectNetwork ? selectedIds.containsKey(node.getId()) : false;
				if(!(node.isSelected() == select)) {
					node.setSelected(select);
					nodesToSave.add(node);
				}
			}
			// Runs even when nothing changed, with a null main node and an empty list.
			SaveSelectNodeTask task = new SaveSelectNodeTask(NetworkActivity.this, mainToSave, nodesToSave);
			getTaskManager().executeTask(task, this, null);
			break;
		}
	}

	@Override
	public void onNetworkOrCategoryRightButtonClick(int postion) {
		// The position indexes the same sorted list the adapter shows.
		Node nodeMain = this.list.get(postion);
		Dialog dialog = DialogCreator.showNetworkDialog(this, this, nodeMain, nodeMain.getCategoryType());
		getAppDialogManager().addDialog(Constants.DialogTypes.NETWORK_DIALOG, dialog);
	}
}
