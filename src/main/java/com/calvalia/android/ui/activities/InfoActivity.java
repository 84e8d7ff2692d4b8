/*
 * Shows a node taken from the app's temp-node slot in two tabs. The info tab holds the node's
 * inner description, and the photos tab lists its children of the galleries type. setData rebuilds
 * info, imageUrl and photos from node and redraws the current tab; it runs on create and again
 * when GetNodeTask returns. A server fetch is made only when the temp node yields neither photos
 * nor info. On destroy the node is written back to the temp slot, so the last loaded node stays
 * there.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.NodeAdapter;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetNodeTask;
import com.calvalia.android.ui.AppOnClickListener;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends WithTabsActivity implements AppOnClickListener {

    private Node node;
    private String imageUrl;
    private List<Node> photos;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; setData then leaves photos empty and info null, which triggers refresh
        // below.
        node = getApp().getTempNode();
        setData();
        // Example: a temp node with a description but no gallery children has info set, so no
        // fetch is made and the photos tab stays empty.
        if (photos.size() == 0 && info == null) {
            refresh();
        }
    }


    @Override
    protected void refresh() {
        GetNodeTask task = new GetNodeTask(this, getId(), -1, true, true, false, true);
        getTaskManager().executeTask(task, this, null);

    }

    @Override
    public void handleTaskResult(TaskResult taskResult) {
        Class taskClass = null;
        TaskResultInfo taskResultInfo = taskResult.getInfo();
        if (taskResultInfo != null)
            taskClass = taskResultInfo.getTaskClass();
        if (GetNodeTask.class.equals(taskClass)) {
            node = (Node) taskResult.getResult();
            setData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApp().setTempNode(node);
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.activity_info);
    }

    private void setData() {
        // All three values are reset first, so a node without description or children clears what
        // an earlier node left behind.
        photos = new ArrayList<Node>();
        info = null;
        imageUrl = null;
        if (node != null) {
            imageUrl = node.getImageUrl();
            info = node.getInnerDescription();
            List<Node> children = node.getChildren();
            if (children != null) {
                for (Node child : children) {
                    // type 5 children are photos
                    if (child.getType() == Constants.Types.GALLERIES) {
                        photos.add(child);
                    }
                }
            }
        }

        ImageView logo = (ImageView) findViewById(R.id.logo);
        if (node != null) {
            mImageLoader.DisplayImage(node.getImageUrl(), logo);
        }
        // Tabs are rebuilt, then onTabChanged is called directly so the visible tab shows the new
        // data without the user switching.
        getAppTabs().fillTabs();
        onTabChanged(getAppTabs().getCurrentTab());

    }

    @Override
    public List<String> getTabsNames() {
        ArrayList<String> sectionNames = new ArrayList<String>();
        sectionNames.add(getString(R.string.info));
        sectionNames.add(getString(R.string.photos));
        return sectionNames;

    }

    @Override
    public int getSelectedViewIndex() {
        return -1;
    }

    @Override
    public String getStartCurrentTabName() {
        return getString(R.string.info);
    }

    @Override
    public int getPageLayoutId() {
        return -1;
    }

    @Override
    public void onTabChanged(String currentTab) {
        // Tabs are matched by their localized labels, which must equal those returned by
        // getTabsNames; any other name leaves the views as they are.
        if (getString(R.string.info).equals(currentTab)) {
            fillInfoTab();
        } else if (getString(R.string.photos).equals(currentTab)) {
            fillPhotosTab();
        }

    }

    @Override
    public void setSelectedViewIndex(int index, View viewById) {

    }

    private void fillInfoTab() {
        TextView text = (TextView) findViewById(R.id.text);
        // info may be null, which shows empty text.
        text.setText(info);
        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.infoTab).setVisibility(View.VISIBLE);
    }

    private void fillPhotosTab() {
        // A new adapter is made on each switch, so the list reflects the latest photos; this
        // activity receives item clicks through appOnClick.
        NodeAdapter adapter = new NodeAdapter(this, photos, R.layout.list_item_with_subtitle, true, this);
        getListView().setAdapter(adapter);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.infoTab).setVisibility(View.GONE);
    }

    @Override
    public void appOnClick(int position, View v) {
        // position indexes photos, the list last given to the adapter.
        openActivity(photos.get(position));
    }
}
