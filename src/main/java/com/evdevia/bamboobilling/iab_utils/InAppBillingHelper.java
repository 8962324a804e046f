/*
 * Wraps one Play Billing client whose purchase updates come back to this object through
 * onPurchasesUpdated, which passes them to the listener last given to launchPurchaseFlow. The
 * query and purchase calls assume startSetup has already connected the client. queryInventoryAsync
 * chains a product-details query into a purchases query and fills one Inventory. getPurchasedItems
 * chains a subscriptions query into a one-time-product query and gathers raw JSON. Every purchase
 * the store returns goes through isVerified, which needs the PURCHASED state and an RSA signature
 * over the purchase JSON that checks out against base64PublicKey.
 */
package com.evdevia.bamboobilling.iab_utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing for the subscription and pay-per-view screens: setup, product and purchase
 * queries, and the purchase flow. A store purchase counts only when Google Play reports it as
 * purchased and its signature verifies with the app's RSA public key (from the config); anything
 * else is reported as a failure or left out. The server decides on every receipt the app sends.
 */
public class InAppBillingHelper implements PurchasesUpdatedListener {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(Boolean result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface PurchasesQueryListener {
        /** The store JSON of each verified purchase, subscriptions and one-time products alike. */
        void onPurchaseQueryFinished(ArrayList<String> purchaseDataList);
    }

    /**
     * Built once per helper with the application context, so holding the helper does not keep an
     * Activity alive.
     */
    private final BillingClient billingClient;
    private final String base64PublicKey;
    /**
     * Replaced on each launchPurchaseFlow, so the updates callback reports to whichever listener
     * was set last, and to none before the first launch.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public InAppBillingHelper(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
        // enablePendingPurchases lets Play hand back pending purchases, but isVerified still turns
        // them away because it accepts only the PURCHASED state.
        billingClient = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects to Google Play; the listener gets true once billing is available.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // True only for the OK code; with a null listener the outcome is dropped.
                if (listener != null) listener.onIabSetupFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Starts Google Play's purchase screen for productDetails (a ProductDetails from the
     * inventory); a subscription is bought with its first offer. The listener hears the outcome.
     */
    public void launchPurchaseFlow(Activity activity, Object productDetails, int requestCode, OnIabPurchaseFinishedListener listener, String extraData, String itemType) {
        // Set before the type check so that even the ITEM_UNAVAILABLE failure below reaches this
        // call's listener.
        purchaseListener = listener;
        // The plan carries its store object as an Object; anything that is not a ProductDetails,
        // null included, ends here without opening the store screen.
        if (!(productDetails instanceof ProductDetails)) {
            notifyPurchase(new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No product details"), null);
            return;
        }
        ProductDetails details = (ProductDetails) productDetails;
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Only a subscription with at least one offer gets an offer token, and it is always the
        // first one listed; a one-time product, or a subscription with no offers, is launched
        // without one.
        if (BillingClient.ProductType.SUBS.equals(itemType) && details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
            params.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // OK here only means the screen opened; the purchase itself arrives later through
        // onPurchasesUpdated, so this method reports only a failed launch.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notifyPurchase(new IabResult(result.getResponseCode(), result.getDebugMessage()), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // A cancel, an error, or an OK with no list ends in one failure report carrying the
        // store's code and debug message.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            notifyPurchase(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
            return;
        }
        // Each purchase in the update gets its own report, so one update can call the listener
        // several times; a purchase that fails verification is reported as ERROR with a null
        // purchase.
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            if (isVerified(purchase)) {
                notifyPurchase(new IabResult(BillingClient.BillingResponseCode.OK, "Purchased"), new Purchase(purchase.getOriginalJson()));
            } else {
                notifyPurchase(new IabResult(BillingClient.BillingResponseCode.ERROR, "Purchase not confirmed"), null);
            }
        }
    }

    private void notifyPurchase(IabResult result, Purchase purchase) {
        if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * Reads the products of one type ("subs" or "inapp") and the user's verified purchases of that
     * type.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final String itemType, final QueryInventoryFinishedListener listener) {
        // The same Inventory is carried through both queries and handed to the listener at the
        // end, also on failure, so the caller may get it empty or only partly filled.
        final Inventory inventory = new Inventory();
        // With no product details to look up, only purchases are read and the two product maps
        // stay empty.
        if (!querySkuDetails || skus == null || skus.isEmpty()) {
            queryPurchases(itemType, inventory, listener);
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            // All ids are queried with the one itemType passed in.
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(itemType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (billingResult, productDetailsList) -> {
            // On a failed details query the purchase query is skipped, and the still-empty
            // Inventory goes back with the store's code.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), inventory);
                return;
            }
            for (ProductDetails details : productDetailsList) {
                // Each product goes under its id into both maps; if building its SkuDetails
                // throws, neither put runs and the loop moves on to the next product.
                try {
                    inventory.getmSkuMap().put(details.getProductId(), new SkuDetails(itemType, details));
                    inventory.getmIabSkuDetail().put(details.getProductId(), details);
                } catch (Exception e) {
                }
            }
            // Runs only after the details have arrived, so the listener is called once, after both
            // queries.
            queryPurchases(itemType, inventory, listener);
        });
    }

    private void queryPurchases(final String itemType, final Inventory inventory, final QueryInventoryFinishedListener listener) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(itemType).build(), (billingResult, purchases) -> {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                if (isVerified(purchase)) {
                    // A purchase that covers several products is stored once under each product
                    // id, each entry a separate Purchase holding the same JSON.
                    for (String product : purchase.getProducts()) {
                        inventory.getPurchaseMap().put(product, new Purchase(purchase.getOriginalJson()));
                    }
                }
            }
            // The reported result is that of the purchases query, and only verified purchases were
            // added.
            listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), inventory);
        });
    }

    /**
     * The verified purchases of both types, for a restore.
     */
    public void getPurchasedItems(final PurchasesQueryListener listener) {
        // Filled by both queries in turn, subscriptions first and then one-time products, and
        // passed to the listener once, after the second query.
        final ArrayList<String> purchaseDataList = new ArrayList<>();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subsPurchases) -> {
            addVerified(subsPurchases, purchaseDataList);
            // The second query starts only inside the first one's callback, so the list is
            // complete when the listener runs; neither response code is passed on.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (inappResult, inappPurchases) -> {
                addVerified(inappPurchases, purchaseDataList);
                listener.onPurchaseQueryFinished(purchaseDataList);
            });
        });
    }

    private void addVerified(List<com.android.billingclient.api.Purchase> purchases, List<String> purchaseDataList) {
        for (com.android.billingclient.api.Purchase purchase : purchases) {
            // Adds the raw store JSON rather than a Purchase object; a purchase that fails
            // verification is skipped without a report.
            if (isVerified(purchase)) purchaseDataList.add(purchase.getOriginalJson());
        }
    }

    /**
     * Purchased (not pending) and signed with the app's key. Without a key nothing verifies.
     */
    private boolean isVerified(com.android.billingclient.api.Purchase purchase) {
        if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) return false;
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(purchase.getSignature())) return false;
        try {
            // The key is decoded and parsed again on every call; a key that is not Base64 X.509
            // RSA makes this throw, and the purchase counts as unverified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the original JSON, so the JSON must be
            // used unchanged; any reformatting would fail the check.
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure in decoding, parsing or checking means "not verified" rather than an
            // error for the caller.
            return false;
        }
    }
}
