package com.evdevia.pvpclient.models;

/**
 * Result of PvpEntryModel.verifyPurchaseForEntry*: success means the entry is purchased.
 */
public interface PvpEntryPurchaseCallback {
    void entryPurchaseSuccess();

    void entryPurchaseFail();
}
