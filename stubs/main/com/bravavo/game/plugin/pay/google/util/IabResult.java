// Stand-in: result of a call to the in-app billing helper (the Play billing service can't be had here).
package com.bravavo.game.plugin.pay.google.util;

/**
 * Outcome of a billing operation: a response code (0 = ok) and a message.
 */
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
        return "IabResult: " + message + " (response " + response + ")";
    }
}
