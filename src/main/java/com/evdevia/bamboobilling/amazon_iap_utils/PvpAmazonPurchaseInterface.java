package com.evdevia.bamboobilling.amazon_iap_utils;

import java.util.HashMap;

/**
 * What the screens hear from PvpAmazonIapManager.
 */
public interface PvpAmazonPurchaseInterface {
    /**
     * The Appstore confirmed a purchase. The receipt's fields ("receiptId", "userId", "sku",
     * "productType", ...) and "service" (PvpConstants.PURCHASE_SERVICE_AMAZON) go to the server.
     */
    void onPurchaseSuccess(HashMap<String, String> receipt);

    void onPurchaseFail();

    /**
     * The product data arrived: whether any product is available, and whether the Appstore user is
     * known (a purchase needs one).
     */
    void setMagazineSubsAvail(boolean productsAvailable, boolean userAvailable);
}
