/*
 * Shows the user's playlists in a list, opens a playlist when a row is tapped, and lets the user
 * delete entries while in edit mode. refresh() runs a GetPlayListTask through the task manager,
 * and handleTaskResult receives its list, installs an adapter and sets the row click listener. The
 * options menu's edit action sets a flag and invalidates the adapter so the rows redraw with
 * delete icons. Back clears that flag before it ever leaves the screen.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.calvalia.android.Constants;
import com.calvalia.android.model.FavoritesOrPlayListBase;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.services.OnTaskCompleteListener;
import com.calvalia.android.services.tasks.DeletePlaylistTask;
import com.calvalia.android.services.tasks.GetPlayListTask;
import com.wbcapp.android.R;

import java.util.List;

public class PlayListsListActivity extends BaseActivity {

    private ListView list;
    private LayoutInflater inflator;
    /**
     * This is the same list object the ArrayAdapter is built on, and the adapter's remove()
     * shrinks it too, so click positions keep matching the visible rows.
     */
    private List<FavoritesOrPlayListBase> menulistItems;
    /**
     * Every getView call reads this flag. Changing it only takes effect after an adapter
     * invalidation redraws the visible rows.
     */
    private boolean isInEditState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflator = LayoutInflater.from(this);

        // The load starts right away. The list field must already be set through setViews by the
        // time the result is handled, because handleTaskResult dereferences it.
        refresh();
    }

    @Override
    protected void refresh() {
        GetPlayListTask task = new GetPlayListTask(this);
        getTaskManager().executeTask(task, this, null);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_playlists_list);
    }

    @Override
    public void handleTaskResult(TaskResult result) {
        super.handleTaskResult(result);

        Object resultObj = result.getResult();


        // This stays null when the result carries no info. In that case no branch below matches
        // and the result is ignored.
        Class taskClass = null;
        TaskResultInfo info = result.getInfo();
        if (info != null) {
            taskClass = info.getTaskClass();
        }

        if (GetPlayListTask.class.equals(taskClass)) {
            menulistItems = (List<FavoritesOrPlayListBase>) resultObj;
            // Each load installs a fresh adapter over the new list, replacing any earlier one.
            list.setAdapter(new ArrayAdapter<FavoritesOrPlayListBase>(this, R.layout.list_item_playlists_list, menulistItems) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inflator.inflate(R.layout.list_item_playlists_list, parent, false);
                    }
                    final FavoritesOrPlayListBase item = getItem(position);
                    final TextView text = (TextView) convertView.findViewById(R.id.text);

                    ImageView delete = (ImageView) convertView.findViewById(R.id.delete);

                    text.setText(item.getName());

                    // The click listener is attached only in edit mode. Outside edit mode the icon
                    // is hidden below, so a listener left on a recycled row cannot be tapped.
                    if (isInEditState()) {
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeletePlaylistTask task = new DeletePlaylistTask(PlayListsListActivity.this, item);
                                getTaskManager().executeTask(task, new OnTaskCompleteListener() {
                                    @Override
                                    public void onTaskComplete(BaseTask task) {
                                        // ArrayAdapter.remove edits its backing list, which is
                                        // menulistItems, before the rows are redrawn.
                                        remove(item);
                                        notifyDataSetChanged();
                                    }
                                }, null);
                            }
                        });
                    }

                    if (isInEditState()) {
                        delete.setVisibility(View.VISIBLE);
                    } else {
                        delete.setVisibility(View.GONE);
                    }


                    return convertView;

                }

            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Opens the chosen playlist, with a menu index taken from MENU_IDS_MAP for
                    // PlayListActivity.
                    Intent intent = new Intent(PlayListsListActivity.this, PlayListActivity.class);
                    intent.putExtra(
                            "com.calvalia.android.intent.action.SELECTED_MENU_INDEX",
                            Constants.MENU_IDS_MAP.get(PlayListActivity.class));
                    // PlayListActivity opens the list named by FAVORITES_LIST_ID.
                    intent.putExtra("FAVORITES_LIST_ID", menulistItems.get(position).getId());


                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelectedHandled = false;
        // Only the edit action is handled here. Other items go to BaseActivity, and its answer is
        // returned.
        if (item.getItemId() == R.id.action_edit) {
            startEditMode();
            isItemSelectedHandled = true;
        } else {
            isItemSelectedHandled = super.onOptionsItemSelected(item);
        }

        return isItemSelectedHandled;
    }

    private void startEditMode() {
        isInEditState = true;
        // A ListView with headers or footers wraps its adapter, so the inner BaseAdapter is
        // unwrapped to reach notifyDataSetInvalidated. Invalidation sends every visible row
        // through getView again, where it picks up the new flag.
        if (list.getAdapter() instanceof WrapperListAdapter) {
            ((BaseAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetInvalidated();
        } else if (list.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetInvalidated();
        }
    }

    /**
     * This is the same redraw as startEditMode, and it hides the delete icons again.
     */
    private void stopEditMode() {
        isInEditState = false;
        if (list.getAdapter() instanceof WrapperListAdapter) {
            ((BaseAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetInvalidated();
        } else if (list.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetInvalidated();
        }
    }

    private boolean isInEditState() {
        return isInEditState;
    }

    @Override
    protected void setViews() {
        super.setViews();
        list = (ListView) findViewById(R.id.list);
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves edit mode. Only the next press leaves the screen.
        if (isInEditState) {
            stopEditMode();
        } else {
            super.onBackPressed();
        }
    }
}
