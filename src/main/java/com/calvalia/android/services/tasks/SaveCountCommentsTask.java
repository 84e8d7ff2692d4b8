/*
 * Writes a node's NodeDataToSave record to the local database through the ORM DAO. It creates or
 * updates one row, taking whatever the node holds at the moment the task runs. Errors are logged
 * and marked on the result.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.db.DatabaseHelper;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.NodeDataToSave;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

public final class SaveCountCommentsTask extends BaseTask<Void> {

    private BaseActivity activity;
    private Node node;

    public SaveCountCommentsTask(BaseActivity activity, Node node) {
        super(false);
        this.node = node;
        this.activity = activity;
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... data) {
        TaskResult<Void> result = new TaskResult<>();

        try {
            final DatabaseHelper dbHelper = ((App) activity.getApplication()).getsDBHelper();
            final Dao<NodeDataToSave, UUID> nodeDataToSaveDao = dbHelper.getDao(NodeDataToSave.class);

            // The state is read from node when doInBackground runs, not when the task is built.
            // Changes made to the node between construction and execution are therefore included.
            DBManager.createOrUpdate(nodeDataToSaveDao, node.getNodeDataToSave());
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", "SaveCountCommentsTask", e);
        }

        return result;
    }
}
