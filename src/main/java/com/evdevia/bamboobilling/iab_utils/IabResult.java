/*
 * Wraps a billing response code and its message into one value that the billing helper hands to
 * its listeners; success means exactly the OK code, so every other code, ITEM_ALREADY_OWNED
 * included, reads as a failure.
 */
package com.evdevia.bamboobilling.iab_utils;

import com.android.billingclient.api.BillingClient;

/**
 * The outcome of a billing operation: a BillingClient.BillingResponseCode and its message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /** For example BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED (7). */
    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Joins code and message with spaces; for example, code 7 with message "x" gives
        // "IabResult: 7 x", and a null message prints as "null".
        return "IabResult: " + mResponse + " " + mMessage;
    }
}
