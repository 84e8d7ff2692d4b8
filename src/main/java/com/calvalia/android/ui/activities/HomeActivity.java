/*
 * Loads the banner-or-featured node list for a menu item and shows it, either in a HomeListAdapter
 * or, for an AppmenuNodeActivity subclass, by opening the first node. On start it fetches from the
 * server via refresh if the app has no received marker for that type. Otherwise it first reads the
 * cached list from the database and then asks the server for a fresh one. Each server list is
 * shown and then persisted by SaveNodeListTask. The inherited isDataLoaded and mIsFillFromServer
 * flags track that progress.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.HomeListAdapter;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeListFromDataBaseTask;
import com.calvalia.android.services.tasks.GetNodeListTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.wbcapp.android.R;

import java.util.List;

public class HomeActivity extends NetworkActivity {

    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the extra is missing; the database branch in onStart dereferences it, so that
        // path needs the extra.
        menuItem = (MenuItem) getIntent().getSerializableExtra("com.calvalia.android.intent.action.MENU_ITEM");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips loading when an earlier start already filled list, so returning to this screen
        // does not refetch.
        if (!isDataLoaded) {
            String dateTypeListReceived = getApp().getDateTypeListReceived(Constants.Types.BANNER_OR_FEATURED);
            // A null marker means this type was never received, so the database would have nothing
            // to offer.
            mIsFillFromServer = dateTypeListReceived == null;
            if (mIsFillFromServer) {
                refresh();
            } else {
                GetNodeListFromDataBaseTask task = new GetNodeListFromDataBaseTask(this, Integer.valueOf(menuItem.getId()), Constants.Types.BANNER_OR_FEATURED);
                task.setSetUnselected(isMyNetworksMode);
                // Every list task here gets the same two flags: isMyNetworksMode for the nodes,
                // and true for their children.
                task.setSetUnselectedChildren(true);
                getTaskManager().executeTask(task, this, null);
            }
        }
    }

    @Override
    protected void refresh(){
        mIsFillFromServer = true;
        GetNodeListTask task = new GetNodeListTask(this, Constants.Types.BANNER_OR_FEATURED, -1, true, -1L, true);
        task.setSetUnselected(isMyNetworksMode);
        task.setSetUnselectedChildren(true);
        // This task is told not to save to the database; saving is done instead by the
        // SaveNodeListTask queued in handleTaskResult.
        task.setNoSaveToDB(true);
        getTaskManager().executeTask(task, this,null);
    }

    protected void setContentView(){
        setContentView(R.layout.activity_home);
    }

    @Override
    public void handleTaskResult(TaskResult taskResult) {
        Object result = taskResult.getResult();
        Class taskClass = null;
        TaskResultInfo taskResultInfo = taskResult.getInfo();
        if (taskResultInfo != null)
            taskClass = taskResultInfo.getTaskClass();

        // Database result: the cached list is stored in list but not displayed yet. A server fetch
        // follows, with the category type and false where refresh passes -1 and true, and setData
        // runs only when that fetch answers.
        if (GetNodeListFromDataBaseTask.class.equals(taskClass)) {
            isDataLoaded = true;
            list = (List) result;
            GetNodeListTask task = new GetNodeListTask(this, Constants.Types.BANNER_OR_FEATURED, Constants.Types.CATEGORY, false, -1L, true);
            task.setSetUnselected(isMyNetworksMode);
            task.setSetUnselectedChildren(true);
            getTaskManager().executeTask(task, this, null);
        } else if (GetNodeListTask.class.equals(taskClass)) {
            isDataLoaded = true;
            list = (List) result;
            setData();
            mIsFillFromServer = false;
            SaveNodeListTask task = new SaveNodeListTask(this, list, Constants.Types.BANNER_OR_FEATURED, true);
            getTaskManager().executeTask(task, this, null);
        }
    }

    @Override
    public void handleErrorTaskResult(TaskResult taskResult) {
        super.handleErrorTaskResult(taskResult);
        // Only a failed server fetch is handled. setData then shows whatever list already holds,
        // such as the cached database list, or null if nothing loaded.
        if (GetNodeListTask.class.equals(taskResult.getInfo().getTaskClass())) {
            isDataLoaded = true;
            setData();
            mIsFillFromServer = false;
        }
    }

    protected void setData(){
        // Subclasses of AppmenuNodeActivity skip the list and open the first node directly; a null
        // or empty list leaves the screen unchanged.
        if (this instanceof AppmenuNodeActivity) {
            if (list != null && list.size() > 0)
                openActivity(list.get(0));
        } else {
            HomeListAdapter adapter = new HomeListAdapter(this, list, isMyNetworksMode);
            getListView().setAdapter(adapter);
        }
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
}
