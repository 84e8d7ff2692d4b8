// Stand-in for the Google Play In-app Billing helper (billing stand-in, answers "unpaid"): a failed billing query.
package com.calvalia.android.util.iab;

/**
 * Unlike the real class, carries no IabResult.
 */
public class IabException extends Exception {
}
