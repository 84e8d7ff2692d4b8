// Small working replacement of the Groundy library: outcome of GroundyTask.doInBackground (success, failure or
// cancel) and the values handed to the callback methods' @Param parameters.
package com.telly.groundy;

import android.os.Bundle;

import java.lang.annotation.Annotation;

public class TaskResult {
    /** Annotation marking the callback methods that receive this result; null (cancelled) reaches none. */
    final Class<? extends Annotation> callbackType;
    final Bundle data = new Bundle();

    TaskResult(Class<? extends Annotation> callbackType) {
        this.callbackType = callbackType;
    }
}
