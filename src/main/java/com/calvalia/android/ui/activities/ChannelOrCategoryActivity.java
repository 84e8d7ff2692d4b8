/*
 * Shows the children of one node, split into tabs by section, and opens a child when it is tapped.
 * onCreate either asks the server with GetNodeTask or, when the intent says not to load from the
 * server, reads the node from the database first. Both the database result and a database error
 * are followed by a server request. setData sets the title, trims the section list, loads the logo
 * and rebuilds the tabs, whose names come from getTabsNames. On a sub-channel, the info tab opens
 * InfoActivity instead of filling the list.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.Section;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.GetNodeFromDBTask;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelOrCategoryActivity extends WithTabsActivity implements OnTaskCompleteListener, AppOnClickListener {
	private Node node;
	/**
	 * Set when a server request starts. A GetNodeTask result is applied only while it is true, and
	 * applying one clears it, so further server results are ignored until another request starts.
	 */
	private boolean isFillFromserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the server is asked directly.
		boolean isLoadingFromServer = getIntent().getBooleanExtra("com.calvalia.android.intent.action.IS_LOADING_FROM_SERVER", true);
		if (isLoadingFromServer) {
			refresh();			
		} else {
			GetNodeFromDBTask task = new GetNodeFromDBTask(this, getId(), true, true, true);
			getTaskManager().executeTask(task, ChannelOrCategoryActivity.this, null);
		}
	}
	
	@Override
	protected void refresh() {
		isFillFromserver = true;
		
		GetNodeTask task = new GetNodeTask(this, getId(), -1, true, true, false, true);
		getTaskManager().executeTask(task, ChannelOrCategoryActivity.this, null);
	}
	
	
	@Override
	protected void setViews() {
		super.setViews();
	}	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_channel);
	}
	
	@Override
	public void handleTaskResult(TaskResult result) {
		// Unlike handleErrorTaskResult, this does not call the base handler.
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		if (GetNodeTask.class.equals(taskClass)) {
			if (isFillFromserver) {
				node = (Node) result.getResult();
				
				setData();
				isFillFromserver = false;
			}
			
		} else if (GetNodeFromDBTask.class.equals(taskClass)) {
			node = (Node) result.getResult();
			// A stored node that is only partly filled is not shown; the server request below runs
			// either way.
			if (node.isAllDataReceived()) {
				setData();
			}
			
			isFillFromserver = true;
			GetNodeTask task = new GetNodeTask(this, getId(), -1, true, true, false, true);
			getTaskManager().executeTask(task, ChannelOrCategoryActivity.this, null);
		}		
	
	}
	
	@Override
	public void handleErrorTaskResult(TaskResult result) {
		super.handleErrorTaskResult(result);
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		if (GetNodeFromDBTask.class.equals(taskClass)) {
			isFillFromserver = true;
			GetNodeTask task = new GetNodeTask(this, getId(), -1, true, true, false, true);
			getTaskManager().executeTask(task, ChannelOrCategoryActivity.this, null);
		} 
	}
	
	private void setData() {
		nodeReceived(node);
		
		// Only channel and sub-channel nodes get the title and the section trimming.
		if (node.getType() == Constants.Types.CHANNEL || node.getType() == Constants.Types.SUB_CHANNEL) {
			if (TextUtils.isEmpty(screenTitle)) {
				setTitle(node.getName());
			}
			
			List<Section> sections = node.getSections();
			int infoSectionIndex = -1;
			int photoSectionIndex = -1;
			
			String info = getString(R.string.info);
			String photos = getString(R.string.photos);
			
			// Matching is case-insensitive against the localized 'info' and 'photos' strings; when
			// a name repeats, the last index wins.
			for (int i = 0; i < sections.size(); i++) {
				Section section = sections.get(i);
				
				if (info.equalsIgnoreCase(section.getName())) {
					infoSectionIndex = i;
				} else if (photos.equalsIgnoreCase(section.getName())) {
					photoSectionIndex = i;
				}
			}
			
			// The photos section is removed only when an info section also exists. For example,
			// [Info, Photos, Videos] gives indexes 0 and 1 and leaves [Info, Videos].
			if(photoSectionIndex != -1 && infoSectionIndex != -1) {
				sections.remove(photoSectionIndex);
			}
		}
		
		ImageView logo = (ImageView)findViewById(R.id.logo);
        mImageLoader.DisplayImage(node.getImageUrl(), logo); 
        
        
        // Tabs are rebuilt from getTabsNames before the current tab is shown.
        getAppTabs().fillTabs();
		onTabChanged(getAppTabs().getCurrentTab());
	}

	@Override
	public List<String> getTabsNames() {
		// Null until a node is loaded, empty when the node has no sections, and otherwise 'all'
		// followed by each section name in order.
		List<String> sectionNames = null;
		
		if (node != null) {
			List<Section> sections = node.getSections();
			sectionNames = new ArrayList<String>();
			
			if (sections != null && !sections.isEmpty()) {
				sectionNames.add(getString(R.string.all));
				
				for (Section section : sections) {
					sectionNames.add(section.getName());
				}
			}
		}
		return sectionNames;
	}

	@Override
	public String getStartCurrentTabName() {
		return getString(R.string.all);
	}


	@Override
	public int getPageLayoutId() {
		return -1;
	}
	
	@Override
	public void onTabChanged(String currentTab) {
		if (currentTab == null) {
			currentTab = getString(R.string.all);
		}
		
		// A sub-channel's info tab, matched after trimming and ignoring case, hands the node to
		// InfoActivity through the app's temporary fields.
		if (node.getType() == Constants.Types.SUB_CHANNEL && currentTab != null && currentTab.trim().equalsIgnoreCase(getString(R.string.info))){
			getApp().setTempNode(node);
			Intent intent = new Intent(ChannelOrCategoryActivity.this, InfoActivity.class);
			intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.INFO);
			intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", node.getName());
			intent.putExtra("com.calvalia.android.intent.action.ID", node.getId());
			getApp().setTempAnalitycsNode(node);
			startActivity(intent);
			
		} else {
			Map<String, List<Node>>childrenByTags = node.getChildrenByTags();
			// list is null when no children carry this tag, and NodeAdapter receives it as is.
			List<Node> list = childrenByTags.get(currentTab);
			
			NodeAdapter adapter = new NodeAdapter(this, list, R.layout.list_item_with_subtitle, 
					true, this, getPackageName().contains("eas") ? android.R.color.white : 0);
			getListView().setAdapter(adapter);			
		}
		
	}

	@Override
	public void appOnClick(int position, View view) {
		Map<String, List<Node>>childrenByTags = node.getChildrenByTags();
		String currentTab = getAppTabs().getCurrentTab();
		
		// With no current tab, the first tab name is used, or else 'all', and position indexes
		// that tag's list.
		if (TextUtils.isEmpty(currentTab)) {
		    if (getAppTabs().getTabs() != null && getAppTabs().getTabs().size() != 0) {
		        currentTab = getAppTabs().getTabs().get(0);
		    } else {
		        currentTab = getString(R.string.all);
		    }
		}
		
		List<Node> list = childrenByTags.get(currentTab);
		openActivity(list.get(position));
		
	}

	@Override
	public int getSelectedViewIndex() {
		return -1;
	}

	@Override
	public void setSelectedViewIndex(int position, View v) {

	}
}
