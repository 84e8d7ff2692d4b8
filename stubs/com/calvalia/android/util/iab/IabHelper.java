// Stand-in for the Google Play In-app Billing v3 helper (billing stand-in). There is no store: it answers
// "unpaid". Setup succeeds, no SKU is owned, every SKU has details with a non-zero price, and a purchase
// flow ends as cancelled. Only a test can mark SKUs owned, through setOwnedSkusForTest.
package com.calvalia.android.util.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Price reported for every SKU: non-zero, so no package counts as free. */
    static final String PRICE = "1.99";

    private static final String TAG = "IabHelper";
    private static volatile Set<String> ownedSkusForTest = Collections.emptySet();

    private boolean debugLog;

    /**
     * The context and key are ignored; with nothing bought, no purchase signature is ever checked
     * against the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * TEST ONLY: the SKUs that queryInventory reports as purchased, replacing any earlier call;
     * no arguments clears them. Nothing in the app calls this, so outside tests nothing is owned.
     */
    public static void setOwnedSkusForTest(String... skus) {
        ownedSkusForTest = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(skus)));
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Reports a successful setup on the main thread, as the billing service connection would. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logDebug("Billing setup finished.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Returns at once, even before startSetup has finished; the real helper blocks on the store
     * and throws IllegalStateException when setup is not done.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        for (String sku : ownedSkusForTest) {
            inventory.addPurchase(new Purchase(sku));
        }
        if (querySkuDetails) {
            querySkuDetails("inapp", inventory, moreSkus);
        }
        return inventory;
    }

    /** Adds details with a price for the owned SKUs and for moreSkus. */
    public int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus) {
        List<String> skus = new ArrayList<String>(ownedSkusForTest);
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        for (String sku : skus) {
            inventory.addSkuDetails(sku, new SkuDetails(PRICE));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** No store to pay in: the purchase ends unpaid, as if the user cancelled it. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase of " + sku + " not made: no store.");
        // The listener runs before this method returns; the real helper reports the outcome later,
        // from handleActivityResult.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
    }

    /** No purchase screen is ever started, so no activity result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is bound, so there is nothing to release. */
    public void dispose() {
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
