/*
 * Lists messages newest first. refresh runs GetMessageListTask, and if that task fails,
 * handleErrorTaskResult falls back to GetMessageListFromDBTask. Either result is sorted and shown
 * through a new adapter. Tapping a row marks the message viewed, opens MessageActivity for a
 * result, and sends SendMessageViewedTask with no listener. When MessageActivity comes back with
 * RESULT_CANCELED, as it does after a delete, the list is fetched from the server again.
 */
package com.calvalia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.calvalia.android.Constants;
import com.calvalia.android.adapters.MessageListAdapter;
import com.calvalia.android.model.Message;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.GetMessageListFromDBTask;
import com.calvalia.android.services.tasks.GetMessageListTask;
import com.calvalia.android.services.tasks.SendMessageViewedTask;
import com.wbcapp.android.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessagesListActivity extends BaseActivity {

    /**
     * Must match the check in onActivityResult for the reload to happen.
     */
    private static final int MESSAGE_ACTIVITY_REQUEST_CODE = 10;
    private MessageListAdapter adapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_messages_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    @Override
    protected void refresh() {
        GetMessageListTask task = new GetMessageListTask(this);
        getTaskManager().executeTask(task, this, null);
    }

    @Override
    public void handleTaskResult(TaskResult result) {
        Class taskClass = null;
        TaskResultInfo taskResultInfo = result.getInfo();
        if (taskResultInfo != null) {
            taskClass = taskResultInfo.getTaskClass();
        }

        if (GetMessageListTask.class.equals(taskClass) || GetMessageListFromDBTask.class.equals(taskClass)) {
            List<Message> resultList = (List<Message>) result.getResult();

            Collections.sort(resultList, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    // Sorts by created time, descending: if A was created after B, compareTo is
                    // positive and -1 is returned, so A comes first; equal times return 0.
                    return lhs.getCreated().compareTo(rhs.getCreated()) > 0 ? -1 : lhs.getCreated().compareTo(rhs.getCreated()) < 0 ? 1 : 0;
                }
            });

            adapter = new MessageListAdapter(resultList, this);
            getListView().setAdapter(adapter);
        }
    }

    @Override
    public void handleErrorTaskResult(TaskResult result) {
        super.handleErrorTaskResult(result);
        // Only a failed server fetch falls back to the database, so a failed database read does
        // not loop.
        if (GetMessageListTask.class.equals(result.getInfo().getTaskClass())) {
            GetMessageListFromDBTask task = new GetMessageListFromDBTask(this);
            getTaskManager().executeTask(task, this, null);
        }
    }

    @Override
    protected void onListItemClick(int position) {
        // Guards against taps before any list is shown or on a position past the current rows.
        if (adapter != null && adapter.getCount() > position) {
            Message message = adapter.getItem(position);
            // Marked viewed before it is put into the intent, so the message screen receives it
            // with that flag set.
            message.setViewed(true);
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("com.calvalia.android.intent.action.SCREEN_TITLE", message.getTitle());
            intent.putExtra("MESSAGE_OBJECT", message);
            intent.putExtra("com.calvalia.android.intent.action.SELECTED_MENU_INDEX", Constants.Menu.Ids.MESSAGES);
            startActivityForResult(intent, MESSAGE_ACTIVITY_REQUEST_CODE);

            SendMessageViewedTask task = new SendMessageViewedTask();
            task.setId(message.getId());
            getTaskManager().executeTask(task, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_CANCELED, including the RESULT_OK from a plain back press,
        // leave the list as it is.
        if (requestCode == MESSAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            GetMessageListTask task = new GetMessageListTask(this);
            getTaskManager().executeTask(task, this, null);
        }
    }
}
