// Small working replacement of the Groundy library: queues GroundyTask subclasses and runs them one after another
// on a background thread (no Service); progress and results reach the @OnProgress/@OnSuccess/@OnFailure methods
// of the callback objects on the main thread.
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Groundy {
    public static final String KEY_PROGRESS = "com.telly.groundy.key.PROGRESS";
    public static final String KEY_ERROR = "com.telly.groundy.key.ERROR";

    // One queue for all tasks: they run in the order they were queued.
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    private final Class<? extends GroundyTask> taskClass;
    private final Bundle args = new Bundle();
    private final List<Object> callbacks = new ArrayList<Object>();

    private Groundy(Class<? extends GroundyTask> taskClass) {
        this.taskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    public Groundy callback(Object... handlers) {
        Collections.addAll(callbacks, handlers);
        return this;
    }

    public Groundy arg(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public TaskHandler queueUsing(Context context) {
        final GroundyTask task;
        try {
            task = taskClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + taskClass.getName(), e);
        }
        task.init(context.getApplicationContext(), args, callbacks.toArray(), new Handler(Looper.getMainLooper()));
        final Future<?> future = QUEUE.submit(new Runnable() {
            @Override
            public void run() {
                task.deliver(task.doInBackground());
            }
        });
        return new TaskHandler() {
            @Override
            public void cancel(Context context, int reason, Object listener) {
                // A running task sees isQuitting(); a task still waiting in the queue never runs.
                task.quit();
                future.cancel(false);
            }
        };
    }
}
