/*
 * Shows one category's node list at a time, taken from the categoryTypes map kept by the base
 * class and keyed by the currentTab name. setContentView reads the OPENED_FROM_SETTINGS extra into
 * isOpenedFromSettings, which picks the layout and is also passed to the adapter. handleTaskResult
 * forwards to the base class only the results of the two networks-tags tasks, from the server or
 * the database. Both fillTab and appOnClick look up the list for currentTab.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeListByNetworksTagsFromDBTask;
import com.calvalia.android.services.tasks.GetNodeListByNetworksTagsTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.wbcapp.android.R;

import java.util.List;

public class MainChannelActivity extends CategoriesAndChannelActivityBase implements AppOnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        isOpenedFromSettings = getIntent().getBooleanExtra("OPENED_FROM_SETTINGS", false);
        setContentView(isOpenedFromSettings? R.layout.activity_categories_from_settings : R.layout.activity_categories);
    }

    @Override
    public void handleTaskResult(TaskResult result) {
        Class taskClass = null;
        TaskResultInfo taskResultInfo = result.getInfo();
        if (taskResultInfo != null) {
            taskClass = taskResultInfo.getTaskClass();
        }
        if (GetNodeListByNetworksTagsFromDBTask.class.equals(taskClass) ||
                GetNodeListByNetworksTagsTask.class.equals(taskClass)) {
            super.handleTaskResult(result);
        }
    }

    @Override
    protected void fillTab() {
        // With no tab chosen yet, the "all" string resource is used as the map key.
        if (currentTab == null) {
            currentTab = getString(R.string.all);
        }
        List<Node> list = categoryTypes.get(currentTab);
        NodeAdapter adapter = new NodeAdapter(this, list, this, isOpenedFromSettings);
        getListView().setAdapter(adapter);
    }

    @Override
    public void appOnClick(int position, View view) {
        List<Node> list = categoryTypes.get(currentTab);
        // Reads the same map entry that fillTab gave to the adapter, so the position matches the
        // rows as long as currentTab has not changed since.
        openActivity(list.get(position));
    }

    @Override
    public int getSelectedViewIndex() {
        return -1;
    }

    @Override
    public void setSelectedViewIndex(int position, View view) {

    }

}
