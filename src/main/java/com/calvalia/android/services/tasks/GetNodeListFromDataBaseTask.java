/*
 * Loads a list of nodes from the local database instead of the network, running the query through
 * BaseTask's background hook. The constructor used picks the query: the feature query, or the
 * general query with type, child type and feature id. When a feature id is given and it matches
 * one of the app's features, the list is reordered by that feature's stored child sort. Any
 * failure leaves the result empty and flags an error.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.InnerFeature;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

public final class GetNodeListFromDataBaseTask extends BaseTask<List<Node>> {

    private BaseActivity context;
    private boolean isWithChildren;
    private boolean getByFeature = false;
    /**
     * -1 means "not set"; getList compares featuredId against -1 to decide whether to apply the
     * feature sort.
     */
    private int type = -1;
    private int childType = -1;
    private int featuredId = -1;
    private boolean isGetAll = true;

    private boolean isSetUnselectedChildren;
    private boolean isSetUnselected;

    /**
     * featuredId stays -1 and getByFeature stays false, so getList runs the general query and
     * never applies the feature sort.
     */
    public GetNodeListFromDataBaseTask(BaseActivity context, int type, int childType, boolean isWithChildren) {
        super(true);
        this.context = context;
        this.type = type;
        this.isWithChildren = isWithChildren;
        this.childType = childType;
    }

    /**
     * Only this constructor sets getByFeature, so it is the only path to
     * DBManager.getNodeListByFeature; childType stays -1 and children are not loaded.
     */
    public GetNodeListFromDataBaseTask(BaseActivity context, int featuredId, int type) {
        super(true);
        this.context = context;
        this.type = type;
        this.featuredId = featuredId;
        this.isGetAll = false;
        this.getByFeature = true;
    }

    /**
     * getByFeature stays false, so this path runs the general query with type -1 and the feature
     * id, then sorts by the feature.
     */
    public GetNodeListFromDataBaseTask(BaseActivity context, int featuredId) {
        super(true);
        this.context = context;
        this.type = -1;
        this.featuredId = featuredId;
        this.isGetAll = false;
    }

    @Override
    protected TaskResult<List<Node>> doInBackground(List<NameValuePair>... params) {

        return getList();
    }

    public TaskResult<List<Node>> getList() {
        TaskResult<List<Node>> result = new TaskResult<List<Node>>();

        try {
            List<Node> list;
            if (getByFeature) {
                list = DBManager.getNodeListByFeature(context, type, childType, isWithChildren, featuredId, -1, isSetUnselectedChildren, isSetUnselected);
            } else {
                list = DBManager.getNodeList(context, type, childType, isWithChildren, featuredId, -1, isSetUnselectedChildren, isSetUnselected);
            }
            // The list is reordered only if the id is among the app's features and an inner
            // feature record exists; otherwise the database order is kept.
            if (featuredId != -1) {
                List<Feature> features = context.getApp().getFeatures();
                for (Feature feature : features) {
                    if (feature.getId() == featuredId) {
                        InnerFeature innerFeature = DBManager.getInnerFeature(context, featuredId);
                        if (innerFeature != null) {
                            list = GetNodeTask.sortChildren(innerFeature.getChildrenSort(), list, true);
                        }
                        break;
                    }
                }
            }
            result.setResult(list);
        } catch (Exception e) {
            Log.e("ichannelsports", " GetNodeListFromDataBaseTask", e);
        }

        if (result.getResult() == null) {
            result.setError(true);
        }

        return result;
    }

    public boolean isSetUnselectedChildren() {
        return isSetUnselectedChildren;
    }

    /**
     * Read by getList, so it must be set before the task runs.
     */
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
