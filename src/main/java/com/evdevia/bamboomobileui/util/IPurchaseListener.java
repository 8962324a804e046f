package com.evdevia.bamboomobileui.util;

/**
 * Told how many store products the purchase form shows once they are loaded.
 */
public interface IPurchaseListener {
    void onPurchaseProductsLoaded(int productCount);
}
