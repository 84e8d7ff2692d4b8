// Stand-in for the Google Play In-app Billing helper (billing stand-in, answers "unpaid"): store details of a SKU.
package com.calvalia.android.util.iab;

public class SkuDetails {

    private final String price;

    /**
     * Only a price; the real class parses store JSON.
     */
    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
