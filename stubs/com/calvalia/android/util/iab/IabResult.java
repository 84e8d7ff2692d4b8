// Stand-in for the Google Play In-app Billing helper (billing stand-in, answers "unpaid"): result of a billing operation.
package com.calvalia.android.util.iab;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Shows the raw response number, where the real class shows its text description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
