package com.evdevia.bamboobilling.amazon_iap_utils;

import android.app.Activity;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.evdevia.pvpclient.utils.PvpConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Amazon Appstore state of a screen (its products and the Appstore user) and turns the
 * store's answers, relayed by PvpAmazonPurchasingListener, into PvpAmazonPurchaseInterface calls.
 */
public class PvpAmazonIapManager {

    public Map<String, Product> availableSkus = new HashMap<>();

    private final PvpAmazonPurchaseInterface purchaseInterface;
    private String amazonUserId;
    private String amazonMarketplace;

    public PvpAmazonIapManager(PvpAmazonPurchaseInterface purchaseInterface, Activity activity) {
        this.purchaseInterface = purchaseInterface;
    }

    void setAmazonUser(String userId, String marketplace) {
        amazonUserId = userId;
        amazonMarketplace = marketplace;
    }

    void setAvailableSkus(Map<String, Product> productData) {
        availableSkus = new HashMap<>(productData);
        purchaseInterface.setMagazineSubsAvail(!availableSkus.isEmpty(), amazonUserId != null);
    }

    /**
     * A successful purchase response: only a receipt that is neither cancelled nor deferred is
     * reported as a purchase; the server verifies it with the Appstore.
     */
    void handleReceipt(Receipt receipt, UserData userData) {
        if (receipt == null || receipt.isCanceled() || receipt.isDeferred()) {
            purchaseFailed();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("service", PvpConstants.PURCHASE_SERVICE_AMAZON);
        map.put("receiptId", receipt.getReceiptId());
        map.put("sku", receipt.getSku());
        map.put("productType", receipt.getProductType().toString());
        map.put("purchaseDate", String.valueOf(receipt.getPurchaseDate().getTime() / 1000));
        map.put("userId", userData != null ? userData.getUserId() : amazonUserId);
        map.put("marketplace", userData != null ? userData.getMarketplace() : amazonMarketplace);
        purchaseInterface.onPurchaseSuccess(map);
    }

    void purchaseFailed() {
        purchaseInterface.onPurchaseFail();
    }
}
