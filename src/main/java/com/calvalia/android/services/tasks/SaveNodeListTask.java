/*
 * Saves one or more server node lists to the local database, each list paired by index with a type
 * id. For every node, its children are saved first. The list itself is then saved with the
 * delete-old flag and its type. When old rows are deleted, the app is told that this type's list
 * has arrived.
 */
package com.calvalia.android.services.tasks;

import android.util.Log;

import com.calvalia.android.App;
import com.calvalia.android.db.DBManager;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class SaveNodeListTask extends BaseTask<Void> {

    /**
     * Parallel to types: index i of lists is saved with index i of types. types must therefore be
     * at least as long as lists.
     */
    private List<List<Node>> lists = new ArrayList<>();
    private List<Integer> types = new ArrayList<>();
    private BaseActivity context;
    private boolean isDeleteOld;

    public SaveNodeListTask(BaseActivity context, List<Node> list, int type, boolean isDeleteOld) {
        super(false);
        this.context = context;
        this.lists.add(list);
        this.types.add(type);
        this.isDeleteOld = isDeleteOld;
    }

    /**
     * Keeps the caller's lists by reference instead of copying them.
     */
    public SaveNodeListTask(final BaseActivity context, List<List<Node>> lists, List<Integer> types, boolean isDeleteOld) {
        super(false);
        this.context = context;
        this.lists = lists;
        this.types = types;
        this.isDeleteOld = isDeleteOld;
    }

    @Override
    protected TaskResult<Void> doInBackground(final List<NameValuePair>... data) {
        TaskResult<Void> result = new TaskResult<>();

        try {
            for (int i = 0; i < lists.size(); i++) {
                List<Node> nodeList = lists.get(i);
                // A null entry is skipped, along with its type, so no notification is sent for
                // that index.
                if (nodeList != null) {
                    final int type = types.get(i);
                    for (Node node : nodeList) {
                        final List<Node> childrenToSave = node.getChildrenToSave();
                        // Children are always saved with the true flag and type -1, whatever
                        // isDeleteOld is.
                        if (childrenToSave != null)
                            DBManager.saveNodeListFromServer(context, childrenToSave, true, -1, 0);
                    }

                    // Any exception aborts the remaining lists. Lists saved before it stay saved.
                    DBManager.saveNodeListFromServer(context, nodeList, isDeleteOld, type, 0);

                    if (isDeleteOld) {
                        ArrayList<Long> idList = new ArrayList<>();
                        for (Node node : nodeList)
                            idList.add(node.getId());
                        final App app = (App) context.getApplication();
                        // Called only when isDeleteOld is true, after this type's list has been
                        // written.
                        app.handleTypeListIsReceived(type);
                    }
                }
            }
        } catch (Exception e) {
            result.setError(true);
            Log.e("ichannelsports", "SaveNodeListTask", e);
        }

        return result;
    }
}
