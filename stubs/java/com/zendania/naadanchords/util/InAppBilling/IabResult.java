/* Stand-in for the old in-app billing helper (not served here): it answers unpaid. */
package com.zendania.naadanchords.util.InAppBilling;

/** The outcome of a billing operation: a response code and its message. */
public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
