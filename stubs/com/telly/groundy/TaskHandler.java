// Small working replacement of the Groundy library: handle of a queued task, returned by Groundy.queueUsing.
package com.telly.groundy;

import android.content.Context;

public interface TaskHandler {
    /** Stops the task; reason is not used and the callers pass no cancel listener (null). */
    void cancel(Context context, int reason, Object listener);
}
