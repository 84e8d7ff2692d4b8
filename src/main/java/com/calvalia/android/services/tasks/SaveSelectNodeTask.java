/*
 * Saves a node selection to the local database by passing the main node and the list of nodes to
 * DBManager.setSelect from doInBackground. Any exception is logged and sets the result's error
 * flag.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.List;

import org.apache.http.NameValuePair;

public final class SaveSelectNodeTask extends BaseTask<Void> {

    private List<Node> nodes;
    private Node nodeMain;
    private BaseActivity context;

    public SaveSelectNodeTask(BaseActivity context, Node nodeMain, List<Node> nodes) {
        super(false);
        this.context = context;
        this.nodes = nodes;
        this.nodeMain = nodeMain;
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... data) {
        TaskResult<Void> result = new TaskResult<>();

        try {
            // nodeMain and nodes are passed as given. How the selection is stored depends on
            // DBManager.setSelect.
            DBManager.setSelect(context, nodeMain, nodes);
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", " SaveInnerNodeDataTask", e);
        }

        return result;
    }
}
