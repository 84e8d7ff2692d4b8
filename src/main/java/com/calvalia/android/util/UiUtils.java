/*
 * Shows long toasts on the UI thread and writes error log lines from exceptions or plain messages.
 */
package com.calvalia.android.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class UiUtils{
    public static void toaster(final Activity activity, final String message){
        // Posting to the UI thread lets background threads call this too; if already on the UI
        // thread, runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toaster(final Activity activity, final int messageResId){
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Toast.makeText(activity, messageResId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void exception(String tag, Exception e, String additionalDetails){
        // Logs "details - message" with the stack trace; with no message the exception's own
        // string is used, and a null exception prints "null".
        Log.e(tag, additionalDetails + " - " + (e != null && e.getMessage() != null ? e.getMessage() : e), e);
    }

    public static void exception(String tag, Exception e){
        // Logs only the message, empty when there is none, and passes no throwable, so no stack
        // trace is written.
        Log.e(tag, (e != null && e.getMessage() != null ? e.getMessage() : ""));
    }

    public static void exception(String tag, String message){
        Log.e(tag, message);
    }
}
