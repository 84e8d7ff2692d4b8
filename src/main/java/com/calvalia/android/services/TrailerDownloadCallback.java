/*
 * Keeps a queue of nodes whose trailers are being downloaded and reports TrailerDownloadTask
 * success or failure as broadcasts carrying the node id. addNode appends to the end, and each
 * outcome callback removes index 0, so completions are matched to nodes in the order they were
 * added. Progress callbacks leave the queue and the broadcasts unchanged. List access in these
 * methods holds this object's monitor.
 */
package com.calvalia.android.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalia.android.model.Node;
import com.calvalia.android.services.tasks.TrailerDownloadTask;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.util.ArrayList;

public class TrailerDownloadCallback {
    private Context context;
    private ArrayList<Node> nodes = new ArrayList<Node>();
    
    public TrailerDownloadCallback(Context context) {
        this.context = context;
    }
    
    public void addNode(Node node) {
        synchronized (this) {
            nodes.add(node);            
        }    
    }
    
    
    /**
     * Matches on id alone, since trailers have no SD or HD variant here.
     */
    public boolean isDownloadNow(long id) {
        synchronized (this) {
            for (Node node : nodes) {
                if (node.getId() == id) {
                    return true;
                }
            }    
        }
        
        return false;
    }    
    
	@OnProgress(TrailerDownloadTask.class)
    public void onNiceProgress(@Param("com.telly.groundy.key.PROGRESS") int progress) {

	}

    @OnSuccess(TrailerDownloadTask.class)
    public void onBeautifulSuccess() {
        synchronized (this) {
            // Takes the oldest queued node as the one that finished; an empty queue makes
            // remove(0) throw IndexOutOfBoundsException.
            Node node = nodes.remove(0);

            Intent intent = new Intent();
            intent.setAction("com.calvalia.android.intent.action.NODE_DOWNLOADED");
            intent.putExtra("com.calvalia.android.intent.action.ID", node.getId());

            context.sendBroadcast(intent);
        }
    }
	
    @OnFailure(TrailerDownloadTask.class)
    public void onTragedy(@Param("com.telly.groundy.key.ERROR") String errorMessage) {
        synchronized (this) {
            // Failure also dequeues the head, so one outcome per queued node keeps the queue in
            // step with the downloads.
            Node node = nodes.remove(0);
            
            Log.e("ichannelsports", "onTragedy" + errorMessage);
            
            Intent intent = new Intent();
            intent.setAction("com.calvalia.android.intent.action.NODE_IS_NOT_DOWNLOADED");
            intent.putExtra("com.calvalia.android.intent.action.ID", node.getId());
            
            context.sendBroadcast(intent);
        }
    }
}
