package com.evdevia.bamboobilling.iab_utils;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * What a queryInventoryAsync found, keyed by product id: the products (as SkuDetails and as the
 * store's ProductDetails, which launchPurchaseFlow takes) and the verified purchases.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, ProductDetails> mIabSkuDetail = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Map<String, SkuDetails> getmSkuMap() {
        return mSkuMap;
    }

    public Map<String, ProductDetails> getmIabSkuDetail() {
        return mIabSkuDetail;
    }

    public Map<String, Purchase> getPurchaseMap() {
        return mPurchaseMap;
    }
}
