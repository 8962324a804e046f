/*
 * Wraps a Play Billing ProductDetails as flat strings plus a price in micros, read once in the
 * constructor and then exposed through getters. Price, currency and period come from the first
 * pricing phase of the first subscription offer; when that lookup fails, those fields keep their
 * empty or zero defaults.
 */
package com.evdevia.bamboobilling.iab_utils;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;

public class SkuDetails {
    private final String mItemType;
    private String mSku = "";
    private String mType = "";
    private String mPrice = "";
    private long mPriceAmountMicros = 0;
    private String mPriceCurrencyCode = "";
    private String mTitle = "";
    private String mDescription = "";
    private String subscriptionPeriod = "";
    private ProductDetails productDetails;


    /**
     * Fields are assigned in order inside one try, so a failure partway leaves earlier fields set
     * and later ones at their defaults; for example, a product with no subscription offer still
     * gets its id, type, title and description, but price stays "" and micros stays 0.
     */
    public SkuDetails(String itemType, ProductDetails productDetails) throws JSONException {
        mItemType = itemType;
        this.productDetails = productDetails;
        try {
            mSku = productDetails.getProductId();
            // getType reports this product type, not the itemType argument.
            mType = productDetails.getProductType();
            mTitle = productDetails.getTitle();
            mDescription = productDetails.getDescription();
            ProductDetails.SubscriptionOfferDetails subOffer = productDetails.getSubscriptionOfferDetails().get(0);
            subscriptionPeriod = subOffer.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
            mPrice = subOffer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            mPriceAmountMicros = subOffer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
            mPriceCurrencyCode = subOffer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        } catch (Exception ex) {
            // no subscription offer: the remaining fields keep their defaults
        }
    }
    /**
     * Defaults the item type to "inapp".
     */
    public SkuDetails(ProductDetails productDetails) throws JSONException {
        this("inapp", productDetails);
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + productDetails.toString();
    }
}
