/*
 * A plain data holder for the purchase form. Every field starts as null, and nothing here checks
 * that a plan is complete, so code that reads a plan must cope with unset values.
 */
package com.evdevia.bamboomobileui.util;

/**
 * One store product offered on the purchase form. The setters return the plan, so a plan is built
 * in one chain; mIabSkuDetails holds the store's own product object, handed back to the billing
 * helper when the plan is bought.
 */
public class BambooSubscriptionPlan {

    private String productId;
    private String name;
    private String description;
    /**
     * Held as text for display; nothing in this class parses it or does arithmetic on it.
     */
    private String price;
    private String currencyCode;
    private String subscriptionPeriod;
    private String type;
    private String iconUrl;
    /**
     * Which page the plan belongs to, as an AuthViewType.
     */
    private AuthViewType viewType;
    /**
     * Held as an Object. launchPurchaseFlow accepts it only if it is a ProductDetails and
     * otherwise reports ITEM_UNAVAILABLE, for example when this was never set.
     */
    private Object mIabSkuDetails;

    public String getProductId() {
        return productId;
    }

    public BambooSubscriptionPlan setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getName() {
        return name;
    }

    public BambooSubscriptionPlan setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BambooSubscriptionPlan setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public BambooSubscriptionPlan setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public BambooSubscriptionPlan setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public BambooSubscriptionPlan setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
        return this;
    }

    public String getType() {
        return type;
    }

    public BambooSubscriptionPlan setType(String type) {
        this.type = type;
        return this;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public BambooSubscriptionPlan setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public AuthViewType getViewType() {
        return viewType;
    }

    public BambooSubscriptionPlan setViewType(AuthViewType viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * Returns whatever was set, which may be null.
     */
    public Object getmIabSkuDetails() {
        return mIabSkuDetails;
    }

    /**
     * Stores the reference as given, with no type check; the check happens when the plan is
     * bought.
     */
    public BambooSubscriptionPlan setmIabSkuDetails(Object mIabSkuDetails) {
        this.mIabSkuDetails = mIabSkuDetails;
        return this;
    }
}
