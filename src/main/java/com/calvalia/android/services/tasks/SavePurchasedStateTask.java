/*
 * Stores a node's purchased state in the local database by calling DBManager.savePurchasedState
 * from the task's doInBackground. Any exception is logged and sets the result's error flag.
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

public final class SavePurchasedStateTask extends BaseTask<Void> {

    private BaseActivity context;
    private Node node;

    public SavePurchasedStateTask(BaseActivity context, Node node) {
        super(false);
        this.context = context;
        this.node = node;
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... data) {
        TaskResult<Void> result = new TaskResult<>();

        try {
            // The node is read when the task runs, so its state at that moment is what gets saved.
            DBManager.savePurchasedState(context, node);
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", " SavePurchasedStateTask", e);
        }

        return result;
    }
}
