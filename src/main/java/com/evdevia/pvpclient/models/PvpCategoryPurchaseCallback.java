/*
 * Receives purchase and subscription check results from PvpCategoryModel; subscription outcomes
 * carry the category, and success also carries the subscription object.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpCategory;

public interface PvpCategoryPurchaseCallback {
    public void categoryPurchaseSuccess();
    public void categoryPurchaseFail();
    public void categorySubscriptionSuccess(PvpCategory activatedCategory, Object subscription);
    public void categorySubscriptionFail(PvpCategory failCategory);
}
