/*
 * Refreshes a node's purchase state and prices from the billing service and returns the same node,
 * now updated, as the result. The inherited update starts billing setup with a listener that fills
 * the node, saves it and then raises the completion flag. This task polls that flag, so the result
 * is not set until the listener has finished or setup has failed.
 */
package com.calvalia.android.services.tasks;

import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.services.BaseTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public final class CheckPurchaseTask extends BaseTask<Node> {

	private Node node;

	private BaseActivity activity;

	public CheckPurchaseTask(BaseActivity activity, Node node) {

		super(true);
		this.node = node;
		this.activity = activity;
	}

	@Override
	protected TaskResult<Node> doInBackground(List<NameValuePair>... params) {

		TaskResult<Node> result = new TaskResult<Node>();

		try {

			updateNodeInfoFromGooglePlay(activity, this.node);
            
            // Wait until the billing setup listener has finished
            do {
                Thread.sleep(100);
            } while (!mIsUpdatedNodeInfoFromGooglePlay);
			
			// The result is the node instance passed in, changed in place by the billing listener,
			// not a copy.
			result.setResult(node);

		} catch (Exception e) {
			result.setError(true);
            mIsUpdatedNodeInfoFromGooglePlay = true;
			UiUtils.exception("ichannelsports", e, "CheckPurchaseTask");
		}

		return result;
	}
}
