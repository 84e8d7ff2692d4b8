// Stand-in for the Google Play In-app Billing helper (billing stand-in, answers "unpaid"): an owned SKU.
// Only IabHelper.setOwnedSkusForTest makes one.
package com.calvalia.android.util.iab;

public class Purchase {

    private final String sku;

    /**
     * Holds only the SKU; the real class parses purchase JSON and a signature.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
