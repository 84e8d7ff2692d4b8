/*
 * executeTask records a task with its listener and starts it with this manager as its tracker. The
 * task reports progress and completion back here, and each report re-evaluates the one shared
 * dialog on the UI thread. The task map is the only shared state and is guarded by synchronizing
 * on it.
 */
package com.calvalia.android.services;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calvalia.android.ui.activities.BaseActivity;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Runs an activity's BaseTasks, shows one progress dialog while any running task asks for it, and
 * hands each finished task to its listener. Cancelling the dialog cancels the tasks that show it.
 */
public class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener {

    private final BaseActivity mActivity;

    // Running tasks in start order, with their listeners (a listener may be null).
    private final LinkedHashMap<BaseTask<?>, OnTaskCompleteListener> mTasks = new LinkedHashMap<BaseTask<?>, OnTaskCompleteListener>();

    private ProgressDialog mProgressDialog;

    // Set by finishAll: the destroyed activity shows no dialog again.
    private boolean mFinished;

    /**
     * The activity hosts the dialog, runs its updates on the UI thread, and is the listener that
     * finishAll detaches.
     */
    public AsyncTaskManager(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * params is passed to the task's doInBackground.
     */
    @SuppressWarnings("unchecked")
    public void executeTask(BaseTask<?> task, OnTaskCompleteListener listener, List<NameValuePair> params) {
        // The task is registered before it starts, so even a task that completes at once is found
        // by onComplete.
        synchronized (mTasks) {
            mTasks.put(task, listener);
        }
        // The tracker is set before execute, so the task's first progress report already reaches
        // this manager.
        task.setProgressTracker(this);
        task.execute(params);
    }

    @Override
    public void onProgress() {
        updateDialog();
    }

    @Override
    public void onComplete(Object task) {
        OnTaskCompleteListener listener;
        synchronized (mTasks) {
            // A task already removed by onCancel, or one reporting twice, is ignored, so its
            // listener is not called.
            if (!mTasks.containsKey(task)) {
                return;
            }
            listener = mTasks.remove(task);
        }
        // The finished task is already gone from the map, so the dialog may close before the
        // listener runs.
        updateDialog();
        if (listener != null) {
            listener.onTaskComplete((BaseTask<?>) task);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancelled dialog has already closed itself; dropping the reference makes the next
        // showOrHideDialog build a new one.
        mProgressDialog = null;
        List<BaseTask<?>> cancelled = new ArrayList<BaseTask<?>>();
        synchronized (mTasks) {
            for (Iterator<BaseTask<?>> it = mTasks.keySet().iterator(); it.hasNext();) {
                BaseTask<?> task = it.next();
                // Only tasks that show the dialog are cancelled; the others keep running and still
                // reach their listeners.
                if (task.isProgressDialogNeeded()) {
                    it.remove();
                    cancelled.add(task);
                }
            }
        }
        // cancel runs after the lock is released, so mTasks is not held while tasks are
        // interrupted.
        for (BaseTask<?> task : cancelled) {
            task.cancel(true);
        }
    }

    /**
     * Closes the dialog and keeps results from reaching the activity: its tasks run to their end,
     * and only listeners that are not the activity (such as the analytics queue) are still called.
     * Called when the activity is destroyed.
     */
    public void finishAll() {
        synchronized (mTasks) {
            for (Map.Entry<BaseTask<?>, OnTaskCompleteListener> task : mTasks.entrySet()) {
                // The comparison is by identity: only entries whose listener is the activity
                // itself are cleared. The tasks stay in the map, so the dialog logic still sees
                // them until they complete.
                if (task.getValue() == mActivity) {
                    task.setValue(null);
                }
            }
        }
        mFinished = true;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // Tasks may report from a background thread, so the dialog is always handled on the UI thread.
    private void updateDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideDialog();
            }
        });
    }

    private void showOrHideDialog() {
        BaseTask<?> shown = null;
        // The dialog is cancelable only if every task that needs it allows cancelling: with tasks
        // A (can cancel) and B (cannot), canCancel ends false.
        boolean canCancel = true;
        synchronized (mTasks) {
            for (BaseTask<?> task : mTasks.keySet()) {
                if (task.isProgressDialogNeeded()) {
                    if (shown == null) {
                        // Iteration follows start order, so the oldest task that needs the dialog
                        // supplies the message.
                        shown = task;
                    }
                    canCancel &= task.isCanCancel();
                }
            }
        }
        if (shown == null) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            return;
        }
        // Hiding above still happens for a finishing activity; only a new show is skipped.
        if (mActivity.isFinishing() || mFinished) {
            return;
        }
        // One dialog is reused across tasks; only its message and cancelable flag change.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(this);
        }
        String message = shown.getProgressMessage();
        mProgressDialog.setMessage(message != null ? message : mActivity.getString(R.string.text_wait));
        mProgressDialog.setCancelable(canCancel);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
}
