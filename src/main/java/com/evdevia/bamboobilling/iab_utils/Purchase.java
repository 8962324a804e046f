package com.evdevia.bamboobilling.iab_utils;

/**
 * A Google Play purchase whose signature checked out: the store's purchase JSON, which the app
 * hands to the server as the receipt.
 */
public class Purchase {
    private final String mOriginalJson;

    public Purchase(String originalJson) {
        mOriginalJson = originalJson;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
