/*
 * Shows a list of nodes fetched by a GetNodeListTask for the BANNER_OR_FEATURED type, with a
 * MultiImage running over the same list. onCreate reads an optional MenuItem from the intent,
 * starts the fetch through refresh, and registers notifications. When the result arrives,
 * handleTaskResult stores it in list, builds the adapter and MultiImage in setData, then hands the
 * same list to a SaveNodeListTask. Tapping a row opens the node at that position, and onDestroy
 * stops the MultiImage if one was started.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.bl.NotificationsBl;
import com.calvalia.android.model.MenuItem;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeListTask;
import com.calvalia.android.services.tasks.SaveNodeListTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.calvalia.android.ui.MultiImage;
import com.wbcapp.android.R;

import java.util.List;

public class MainActivity extends BaseActivity implements AppOnClickListener {

    private List<Node> list;
    private MultiImage multiImage;
    private MenuItem menuItem;
    /**
     * Set by refresh and cleared once the first GetNodeListTask result is applied, so any later
     * result of that class is ignored until the next refresh.
     */
    private boolean mIsFillFromServer;
    private NotificationsBl notificationsBl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("com.calvalia.android.intent.action.MENU_ITEM")) {
            menuItem = (MenuItem) getIntent().getSerializableExtra("com.calvalia.android.intent.action.MENU_ITEM");
        }
        refresh();
        
        notificationsBl = new NotificationsBl(this);
        notificationsBl.checkRegister();
    }

    @Override
    protected void refresh() {
        mIsFillFromServer = true;
        GetNodeListTask task = new GetNodeListTask(this, Constants.Types.BANNER_OR_FEATURED, -1, true, -1L, true);
        // Passing this activity as the listener routes the fetched list back into
        // handleTaskResult.
        getTaskManager().executeTask(task, this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // multiImage stays null until the first list has arrived, so an early exit has nothing to
        // stop.
        if (multiImage != null) {
            multiImage.stop();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void handleTaskResult(TaskResult result) {
        Object resultObj = result.getResult();
        Class taskClass = null;
        TaskResultInfo taskResultInfo = result.getInfo();
        if (taskResultInfo != null) {
            taskClass = taskResultInfo.getTaskClass();
        }

        // The SaveNodeListTask result also reaches this method, but it fails the class check and
        // is dropped.
        if (GetNodeListTask.class.equals(taskClass) && mIsFillFromServer) {
            list = (List<Node>) resultObj;
            setData();
            mIsFillFromServer = false;
            // save to db
            SaveNodeListTask task = new SaveNodeListTask(this, list, -1, false);
            getTaskManager().executeTask(task, this, null);
        }
    }

    @Override
    public void handleErrorTaskResult(TaskResult result) {
        super.handleErrorTaskResult(result);
        Class taskClass = null;
        TaskResultInfo taskResultInfo = result.getInfo();
        if (taskResultInfo != null) {
            taskClass = taskResultInfo.getTaskClass();
        }
        if (GetNodeListTask.class.equals(taskClass)) {
        }
    }

    private void setData() {
        NodeAdapter adapter = new NodeAdapter(this, list, this);
        getListView().setAdapter(adapter);
        multiImage = new MultiImage(this, list);
        multiImage.start();
    }

    @Override
    public void appOnClick(int position, View view) {
        // Rows exist only after setData has set the adapter, so list is filled here and the
        // position maps straight into it.
        openActivity(list.get(position));
    }

    @Override
    public int getSelectedViewIndex() {
        return -1;
    }

    @Override
    public void setSelectedViewIndex(int position, View view) {

    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

}
