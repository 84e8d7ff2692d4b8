// Small working replacement of the Groundy library: base class of background tasks queued by Groundy. Results and
// progress are posted to the main thread and passed to the callback methods annotated for this task class.
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class GroundyTask {
    private Context context;
    private Bundle args;
    private Object[] callbacks;
    private Handler mainHandler;
    private volatile boolean quitting;

    void init(Context context, Bundle args, Object[] callbacks, Handler mainHandler) {
        this.context = context;
        this.args = args;
        this.callbacks = callbacks;
        this.mainHandler = mainHandler;
    }

    protected abstract TaskResult doInBackground();

    protected String getStringArg(String key) {
        return args.getString(key);
    }

    protected Context getContext() {
        return context;
    }

    protected TaskResult succeeded() {
        return new TaskResult(OnSuccess.class);
    }

    protected TaskResult failed() {
        return new TaskResult(OnFailure.class);
    }

    protected TaskResult cancelled() {
        return new TaskResult(null);
    }

    void quit() {
        quitting = true;
    }

    protected boolean isQuitting() {
        return quitting;
    }

    public void updateProgress(int progress) {
        TaskResult result = new TaskResult(OnProgress.class);
        result.data.putInt(Groundy.KEY_PROGRESS, progress);
        deliver(result);
    }

    void deliver(final TaskResult result) {
        if (result == null || result.callbackType == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object callback : callbacks) {
                    for (Method method : callback.getClass().getMethods()) {
                        Annotation annotation = method.getAnnotation(result.callbackType);
                        if (annotation != null && Arrays.asList(tasksOf(annotation)).contains(GroundyTask.this.getClass())) {
                            invoke(callback, method, result.data);
                        }
                    }
                }
            }
        });
    }

    private static Class<?>[] tasksOf(Annotation annotation) {
        if (annotation instanceof OnSuccess) {
            return ((OnSuccess) annotation).value();
        }
        return annotation instanceof OnFailure ? ((OnFailure) annotation).value() : ((OnProgress) annotation).value();
    }

    private static void invoke(Object callback, Method method, Bundle data) {
        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        Object[] values = new Object[paramAnnotations.length];
        for (int i = 0; i < values.length; i++) {
            for (Annotation annotation : paramAnnotations[i]) {
                if (annotation instanceof Param) {
                    values[i] = data.get(((Param) annotation).value());
                }
            }
        }
        try {
            method.invoke(callback, values);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
