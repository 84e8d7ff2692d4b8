package com.calvalia.android.services;

import android.os.AsyncTask;

import com.calvalia.android.Constants;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.SavePurchasedStateTask;
import com.calvalia.android.ui.activities.BaseActivity;
import com.calvalia.android.util.UiUtils;
import com.calvalia.android.util.Utils;
import com.calvalia.android.util.iab.IabException;
import com.calvalia.android.util.iab.IabHelper;
import com.calvalia.android.util.iab.IabResult;
import com.calvalia.android.util.iab.Inventory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Base class for background tasks, e.g. requests to the server and to
 * Google Play market
 * 
 */
public abstract class BaseTask<T> extends
		AsyncTask<List<NameValuePair>, String, TaskResult<T>> {

	/**
	 * Log tag for billing errors reported from this class.
	 */
	public static final String TAG = BaseTask.class.getSimpleName();

	private boolean mIsProgress;

	private String mProgressMessage;

	private TaskResult<T> mResult;

	private IProgressTracker mProgressTracker;

	/**
	 * Defaults to true for the constructors that do not take a cancel flag.
	 */
	private boolean mIsCanCancel = true;

	protected BaseTask() {

	}

	public BaseTask(boolean isProgress) {

		this.mIsProgress = isProgress;
	}

	public BaseTask(boolean isProgress, boolean isCanCancel,
			String progressMessage) {

		this.mProgressMessage = progressMessage;
		this.mIsProgress = isProgress;
		this.mIsCanCancel = isCanCancel;

	}

	/**
	 * Returns true if the asynchronous operation can be cancelled
	 */
	public boolean isCanCancel() {

		return mIsCanCancel;
	}

	public String getProgressMessage() {

		return mProgressMessage;
	}

	/**
	 * Sets the tracker, reports progress to it and, if the task has
	 * already finished, reports completion.
	 * 
	 */
	public void setProgressTracker(IProgressTracker tracker) {

		// A tracker attached after the task finished still gets onComplete right away, because
		// mResult is set before the tracker is cleared.
		this.mProgressTracker = tracker;
		if (this.mProgressTracker != null) {

			mProgressTracker.onProgress();

			if (mResult != null) {

				mProgressTracker.onComplete(this);
			}
		}
	}

	/**
	 * Check whether progress dialog should be shown
	 */
	public boolean isProgressDialogNeeded() {

		return this.mIsProgress;
	}

	protected IProgressTracker getProgressTracker() {

		return mProgressTracker;
	}

	@Override
	protected void onCancelled() {

		// Dropping the tracker means a cancelled task never reports progress or completion.
		this.mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {

		// Only the first value is used, so publishProgress must pass at least one string.
		mProgressMessage = progress[0];

		if (mProgressTracker != null) {

			mProgressTracker.onProgress();
		}
	}

	/**
	 * Called when an asynchronous task is complete.
	 * 
	 */
	@Override
	protected void onPostExecute(TaskResult<T> result) {

		// Stored before notifying so that a tracker attached later still sees completion.
		this.mResult = result;

		// Set default task result info
		TaskResultInfo info = mResult.getInfo();
		// Listeners can rely on a non-null info that names the concrete task class.
		if (info == null) {

			info = new TaskResultInfo();
			mResult.setInfo(info);
		}

		info.setTaskClass(this.getClass());

		if (mProgressTracker != null) {

			mProgressTracker.onComplete(this);
		}

		// Cleared so that completion is reported once per attached tracker.
		mProgressTracker = null;
	}

    /**
     * Set to false when an update starts and to true when the setup listener finishes, on either
     * path. CheckPurchaseTask polls it to wait for the result.
     */
    protected boolean mIsUpdatedNodeInfoFromGooglePlay;

	/**
	 * This method refreshes IAB info for selected node
	 */
	protected void updateNodeInfoFromGooglePlay(final BaseActivity context,
			final Node node) {

        // Reset before setup starts, so a poller cannot see the flag from an earlier run.
        mIsUpdatedNodeInfoFromGooglePlay = false;

		final IabHelper iabHelper = new IabHelper(context,
				Constants.Billing.BILLING_KEY);
		iabHelper.enableDebugLogging(false);

		// Setup IAB finished listener
		IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {

				// Check setup result
				if (!result.isSuccess()) {

                    mIsUpdatedNodeInfoFromGooglePlay = true;
					// End UI
					UiUtils.exception(TAG, "Billing setup failed");
				} else {

					Inventory inventory = null;

					// Fill query result
					try {
						// No extra SKUs are requested here. Prices are fetched per SKU in
						// setPurchases. If this fails, inventory stays null and setPurchases
						// leaves the node unchanged.
						inventory = iabHelper.queryInventory(true,
								new ArrayList<String>());
					} catch (IabException e) {
						UiUtils.exception(TAG, e);
					}

					// Set SD data in node
					setPurchases(node, true, inventory, iabHelper);

					// Set HD data in node
					setPurchases(node, false, inventory, iabHelper);

					// Set flag that we have requested purchased
					node.setPurchasedReseived(true);

					// Save data to DB
					SavePurchasedStateTask task = new SavePurchasedStateTask(context, node);
					context.getTaskManager().executeTask(task, context,
							null);

					// Release IAB helper and mark update as finished
					iabHelper.dispose();
					
					// Set last, after the node has been filled and the save has been queued, so a
					// waiting thread reads finished data.
					mIsUpdatedNodeInfoFromGooglePlay = true;
					
				}
			}
		};

		// Start setup in IAB helper
		iabHelper.startSetup(setupFinishedListener);
	}

	private void setPurchases(final Node node, final boolean isSd,
			final Inventory inventory, final IabHelper iabHelper) {

		// Each node has separate SD and HD SKUs. Each is checked on its own call.
		String sku = Utils.getSkuForPurchase(node, isSd);

		// A null inventory means the query failed. Price and purchase state are then left as they
		// were.
		if (inventory != null) {
			if (inventory.getPurchase(sku) == null) {
				List<String> moreSkus = new ArrayList<String>();
				moreSkus.add(sku);
				try {
					// Failures are only logged. The missing details then lead to a price of "0".
					iabHelper.querySkuDetails("inapp", inventory, moreSkus);
				} catch (Exception e) {
					UiUtils.exception(TAG, e, "querySkuDetails");
				}
				if (inventory.getSkuDetails(sku) != null)

				{
					if (isSd) {
						node.setSdPrice(inventory.getSkuDetails(sku).getPrice());
					} else {
						node.setHdPrice(inventory.getSkuDetails(sku).getPrice());
					}
				} else {
					if (isSd) {

						node.setSdPrice("0");
					} else {

						node.setHdPrice("0");
					}
				}

				if (isSd) {

					node.setSDPurchased(false);
				} else {

					node.setHDpurchased(false);
				}

			} else {

				// An owned SKU is marked purchased and its price is not refreshed.
				if (isSd) {

					node.setSDPurchased(true);
				} else {

					node.setHDpurchased(true);
				}
			}
		}
	}
}
