/*
 * Callback interface whose single method receives a BaseTask instance.
 */
package com.calvalia.android.services;

public interface OnTaskCompleteListener {
    public void onTaskComplete(BaseTask result);
}
