/*
 * Routes each Appstore response by its request status to the one manager. User data sets or clears
 * the stored user, product data replaces the SKU map, and a purchase response becomes a receipt
 * check or a failure.
 */
package com.evdevia.bamboobilling.amazon_iap_utils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * The Amazon Appstore's answers (register it with PurchasingService.registerListener), handed to a
 * PvpAmazonIapManager. Any answer other than SUCCESSFUL counts as a failure.
 */
public class PvpAmazonPurchasingListener implements PurchasingListener {

    private final PvpAmazonIapManager iapManager;

    public PvpAmazonPurchasingListener(PvpAmazonIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            // The user must be set before product data arrives for setAvailableSkus to report the
            // user as available.
            iapManager.setAmazonUser(response.getUserData().getUserId(), response.getUserData().getMarketplace());
        } else {
            // Clearing the user makes a later setAvailableSkus report userAvailable as false.
            iapManager.setAmazonUser(null, null);
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // A failed product request keeps the earlier SKU map and makes no setMagazineSubsAvail
        // call.
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            iapManager.setAvailableSkus(response.getProductData());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // handleReceipt still reports a failure when the receipt is null, cancelled or
            // deferred.
            iapManager.handleReceipt(response.getReceipt(), response.getUserData());
        } else {
            iapManager.purchaseFailed();
        }
    }

    /**
     * Earlier purchases are not granted here: restoring goes through the server.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
