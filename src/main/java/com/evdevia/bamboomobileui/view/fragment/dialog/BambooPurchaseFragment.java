/*
 * Builds the purchase screen: once views are bound it picks which store product IDs to offer
 * (configured subscription plans, an offline package, a pay-per-view product matched by price, or
 * packages fetched for the current entry or category) and collects them in the products map. It
 * then hands that map to a child BambooProductListFragment, which reports selection, purchase and
 * restore results back through the listener callbacks implemented here. A store purchase success
 * is finalized through userModel, whose callback reports the final result. Every outcome is
 * reported to listener as SUCCESS, FAILURE or RESTORE_SUCESS, and purchase steps are logged to
 * Firebase Analytics. setAuthViewType must be called before the views are bound, because
 * afterViews reads authViewType to choose the loading path.
 */
package com.evdevia.bamboomobileui.view.fragment.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.IPurchaseListener;
import com.evdevia.bamboomobileui.view.fragment.BambooProductListFragment;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the package-fetch callback for entryModel, the product listener for the child list
 * fragment, and the purchase and restore callback for userModel, so most results arrive here
 * asynchronously.
 */
@EFragment(R.layout.bamboo_purchase_fragment)
public class BambooPurchaseFragment extends Fragment implements
        PvpEntryPackageCallback,
        BambooProductListFragment.BambooProductListener,
        PvpUserModel.PvpUserPurchaseCallback, PvpUserModel.PvpUserPurchaseRestoreCallback {

    @InstanceState
    public PvpEntry entry;
    /**
     * Set from package fetch results and from the selected plan; supplies the package id for
     * package purchases and the item id and name for analytics.
     */
    public PvpPackage entryPackage;

    @ViewById(R.id.product_list_fragment)
    FrameLayout product_list_fragment;

    @ViewById(R.id.purchase_dialog_main_view)
    LinearLayout purchase_dialog_main_view;

    @ViewById(R.id.purchase_dialog_background_view)
    CardView purchase_dialog_background_view;

    @ViewById(R.id.tv_package_index)
    TextView tv_package_index;

    @ViewById(R.id.card_border)
    RelativeLayout card_border;

    @ViewById
    ImageButton previous_card;

    @ViewById
    ImageButton next_card;

    @Bean
    PvpUserModel userModel;

    @Bean
    PvpTokenModel tokenModel;

    @Bean
    PvpUserPurchaseModel userPurchaseModel;

    @Bean
    PvpColors pvpColors;

    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpEntryModel entryModel;

    @Bean
    PvpHelper pvpHelper;

    @Bean
    public
    PvpLocalizationHelper localizationHelper;

    @Pref
    SharedPreferences_ sharedPreferences;

    /**
     * Replaced by the list delivered to entryPackageRequestSuccess; it is only used to map a
     * selection back to a package when it holds more than one package.
     */
    List<PvpPackage> entryPackagesLists = new ArrayList<>();

    BambooProductListFragment productListFragment;

    private String productId = null;
    private ProgressDialog progressDialog;
    private BambooUiHelper uiHelper;

    /**
     * Stays null unless setAuthViewType is called; null matches none of the equals checks below.
     */
    private AuthViewType authViewType;

    /**
     * Maps a store product ID to an AuthViewType.toInt() purchase kind; a repeated ID overwrites
     * the earlier entry, so its size is the count of distinct products shown.
     */
    private HashMap<String, Integer> products = new HashMap<>();
    private IPurchaseListener purchaseListener;
    /**
     * Null until the child list reports a selection; subscribe_button does nothing while it is
     * null.
     */
    BambooSubscriptionPlan selectedProduct;
    /**
     * "8" for package or subscription purchases and "1" for single-entry purchases; passed to
     * buyProduct and logged as the analytics content type.
     */
    private String purchaseType;

    public BambooDialogFragment.BambooDialogFragmentListener listener;

    @AfterViews
    public void afterViews() {
        uiHelper = new BambooUiHelper(getContext());
        progressDialog = new ProgressDialog(getContext());

        purchase_dialog_background_view.setCardBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

        previous_card.setColorFilter(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"));
        next_card.setColorFilter(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"));

        // Both arrows start disabled; only onProductSelected enables them once the child reports a
        // position.
        toggleLeftArrow(false);
        toggleRightArrow(false);

        int primaryColor = Color.parseColor(pvpColors.getColorHexStringFromConfig("primaryColor"));
        // The border gradient runs from the configured primary color to the variant returned by
        // uiUtils.manipulateColor with factor 0.5f.
        int gradientColor = uiUtils.manipulateColor(primaryColor, 0.5f);

        if (!pvpHelper.isTvScreen()) {
            // Relies on the card border background being a LayerDrawable with gradient_container
            // and background layers; any other drawable makes these casts throw.
            LayerDrawable drawable = (LayerDrawable) card_border.getBackground();
            GradientDrawable gradientContainer = (GradientDrawable) drawable.findDrawableByLayerId(R.id.gradient_container);
            gradientContainer.setColors(new int[]{primaryColor, gradientColor});
            GradientDrawable background = (GradientDrawable) drawable.findDrawableByLayerId(R.id.background);
            background.setColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
            card_border.setBackground(drawable);

            tv_package_index.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        } else {
            card_border.setBackground(null);
        }

        // Chooses one loading path: configured plans when a paid subscription is required for
        // subscription, none or sign-up views; an offline package fetch; or resolving an entry.
        // When entry is already set and neither earlier branch applies, nothing is loaded here.
        if (pvpHelper.isPaidSubscriptionRequired() && (AuthViewType.SUBSCRIPTION.equals(authViewType) ||
                AuthViewType.NONE.equals(authViewType) ||
                AuthViewType.SIGN_UP.equals(authViewType))) {
            for (String productId : pvpHelper.getSubscriptionPlans()) {
                products.put(productId, AuthViewType.SUBSCRIPTION.toInt());
            }

            displayProductList();
        } else if (AuthViewType.OFFLINE_PACKAGE.equals(authViewType) && !TextUtils.isEmpty(pvpHelper.getOfflinePackageId())) {
            entryModel.getPackage(pvpHelper.getOfflinePackageId(), this);
        } else if (entry == null) {
            // Falls back in order: the playing entry, then the playing live entry, then the entry
            // of the playing channel.
            entry = uiUtils.getCurrentlyPlayingEntry();
            if (entry == null && uiUtils.getCurrentlyPlayingLiveEntry() != null) {
                entry = PvpEntry.initFromLiveEntry(uiUtils.getCurrentlyPlayingLiveEntry());
            } else if (entry == null && uiUtils.getCurrentlyPlayingChannel() != null) {
                entry = PvpEntry.initFromLiveEntry(uiUtils.getCurrentlyPlayingChannel().entry);
            }

            // The price is a string; only a non-empty value parsing above zero is looked up, for
            // example "2.5" becomes 2.5f. A non-numeric string throws NumberFormatException here.
            if (entry != null && !TextUtils.isEmpty(entry.info.price) && Float.parseFloat(entry.info.price) > 0D) {
                String productId = getProductIdByPrice(Float.parseFloat(entry.info.price));

                if (!TextUtils.isEmpty(productId)) {
                    products.put(productId, AuthViewType.PAY_PER_VIEW.toInt());
                }
            }

            // Runs even when a pay-per-view product was added, so package products can join it; if
            // the package fetch fails, entryPackageRequestFail still shows whatever is already in
            // products.
            processPackage();
        }

        previous_card.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        next_card.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
    }

    private void toggleLeftArrow(Boolean enabled) {
        previous_card.setEnabled(enabled);
        // Disabled arrows keep the icon at alpha 63 of 255, roughly a quarter opacity.
        previous_card.setImageAlpha(enabled?255:63);

    }

    private void toggleRightArrow(Boolean enabled) {
        next_card.setEnabled(enabled);
        next_card.setImageAlpha(enabled?255:63);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            entryPackagesLists.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Package sources in priority order: the first ID in the current category's "packages" info,
     * an already known entryPackage, the entry's own packageId, then all current category packages
     * joined by commas. When none applies, no request is made and no list is shown.
     */
    private void processPackage() {
        if (uiUtils.getCurrentCategory() != null &&
                uiUtils.getCurrentCategory().info != null &&
                uiUtils.getCurrentCategory().info.containsKey("packages") &&
                !((ArrayList) uiUtils.getCurrentCategory().info.get("packages")).isEmpty()) {
            // Only the first package ID of the category is requested, even when the list holds
            // several.
            final String packageId = (String) ((ArrayList) uiUtils.getCurrentCategory().info.get("packages")).get(0);
            entryModel.getPackage(packageId, this);
        } else {
            if (entryPackage == null) {
                if (entry != null && entry.info.packageId != null && entry.info.packageId.length() > 0) {
                    entryModel.getPackage(entry, this);
                } else if (uiUtils.getCurrentCategoryPackages() != null && uiUtils.getCurrentCategoryPackages().size() > 0) {
                    String packages = "";
                    // Joins IDs with commas and no leading comma, for example ["a", "b", "c"]
                    // becomes "a,b,c".
                    for (int i = 0; i < uiUtils.getCurrentCategoryPackages().size(); i++) {
                        if (packages.isEmpty())
                            packages = (String) uiUtils.getCurrentCategoryPackages().get(i);
                        else
                            packages += "," + (String) uiUtils.getCurrentCategoryPackages().get(i);
                    }
                    entryModel.getPackage(packages, this);
                }
            } else {
                // Reuses the known package by driving the success callback directly, with no extra
                // package list.
                entryPackageRequestSuccess(entryPackage);
            }
        }
    }

    /**
     * Rebuilds the child list from the current products on each call and replaces any earlier
     * child; it does nothing when the fragment is not attached.
     */
    public void displayProductList() {
        if (isAdded()) {
            productListFragment = BambooProductListFragment.newInstance(products);
            productListFragment.listener = this;
            productListFragment.setEntry(entry);
            productListFragment.setEntryPackage(entryPackage);
            productListFragment.setEntryPackgesLists(entryPackagesLists);

            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.product_list_fragment, productListFragment);
            try{
                // commit throws once the host state is saved, so the fallback commits allowing
                // state loss; a failure there is swallowed and no list appears.
                ft.commit();
            }catch (Exception e){
                try {
                    ft.commitAllowingStateLoss();
                }catch (Exception e2){}
            }

            if (purchaseListener != null) {
                // Reports the product count, for example 3 when three distinct IDs were collected.
                purchaseListener.onPurchaseProductsLoaded(products.size());
            }


            // Handler() binds to the calling thread's Looper; after 800 ms the index label shows
            // "1/N" when more than one product exists on a non-TV screen, and errors such as a
            // destroyed view are ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!pvpHelper.isTvScreen()) {
                            if (products.size() > 1) {
                                tv_package_index.setVisibility(View.VISIBLE);
                                tv_package_index.setText("1/" + products.size());
                            } else {
                                tv_package_index.setVisibility(View.GONE);
                            }
                        } else {
                            tv_package_index.setVisibility(View.GONE);
                        }
                    }catch (Exception e){

                    }
                }
            }, 800);
        }
    }

    @Override
    public void userPurchaseRestoreSuccess() {
        if (listener != null) {
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.SUCCESS);
        }
    }

    @Override
    public void userPurchaseRestoreFail() {
        if (listener != null) {
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);
        }
    }

    /**
     * Checks existing ownership before buying: an offline package is verified first; when no paid
     * subscription is required, the resolved entry is verified; otherwise SUCCESS is reported with
     * no check at all.
     */
    public void purchaseIfNeeded() {
        if (AuthViewType.OFFLINE_PACKAGE.equals(authViewType) && !TextUtils.isEmpty(pvpHelper.getOfflinePackageId())) {
            userPurchaseModel.verifyPackagePurchased(pvpHelper.getOfflinePackageId(), new PvpUserPurchaseModel.PvpVerifyPackagePurchasedCallback() {
                @Override
                public void verifyPackagePurchasedSuccess(boolean isPurchased) {
                    if (isPurchased) {
                        if (listener != null) {
                            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.SUCCESS);
                        }
                    } else {
                        // Not purchased yet -> start the purchase
                        subscribe_button();
                    }
                }

                @Override
                public void verifyPackagePurchasedFail() {
                    // Verification failed -> start the purchase
                    subscribe_button();
                }
            });
        } else if (!pvpHelper.isPaidSubscriptionRequired()) {
            if (entry == null) {
                entry = uiUtils.getCurrentlyPlayingEntry();
                if (entry == null && uiUtils.getCurrentlyPlayingLiveEntry() != null) {
                    entry = PvpEntry.initFromLiveEntry(uiUtils.getCurrentlyPlayingLiveEntry());
                } else if (entry == null && uiUtils.getCurrentlyPlayingChannel() != null) {
                    entry = PvpEntry.initFromLiveEntry(uiUtils.getCurrentlyPlayingChannel().entry);
                }
            }

            // With no resolvable entry, nothing is verified and no result is reported.
            if (entry != null) {
                entryModel.verifyPurchaseForEntry(entry, new PvpEntryPurchaseCallback() {
                    @Override
                    public void entryPurchaseSuccess() {
                        if (listener != null) {
                            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.SUCCESS);
                        }
                    }

                    @Override
                    public void entryPurchaseFail() {
                        subscribe_button();
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.SUCCESS);
            }
        }
    }

    @Click(R.id.previous_card)
    public void previous_card() {
        // The arrows are enabled only from onProductSelected, the child's callback, so the child
        // fragment exists whenever they can be clicked.
        productListFragment.showPrevPlan();
    }

    @Click(R.id.next_card)
    public void next_card() {
        productListFragment.showNextPlan();
    }

    @Click(R.id.subscribe_button)
    public void subscribe_button() {
        try {
            if (productListFragment != null && selectedProduct != null) {
                // Plans of type "subs" or offline package or subscription view types are bought
                // against a package ID; anything else is bought against the entry ID.
                if ("subs".equals(selectedProduct.getType()) || AuthViewType.OFFLINE_PACKAGE.equals(selectedProduct.getViewType())|| AuthViewType.SUBSCRIPTION.equals(selectedProduct.getViewType())) {
                    purchaseType = "8";
                    PvpPackage pp ;
                    // Prefers the package resolved for the selection and otherwise looks one up by
                    // the store product ID; a null result throws and is swallowed below.
                    if(entryPackage!=null)
                        pp = entryPackage;
                    else
                        pp =pvpHelper.getPackageforID(selectedProduct.getProductId());
                    productListFragment.buyProduct(selectedProduct, pp._id.getMongoId(), purchaseType);
                } else {
                    purchaseType = "1";
                    productListFragment.buyProduct(selectedProduct, entry.id, purchaseType);
                }

                // Logged only after buyProduct was called; any exception in this method is caught
                // and ignored, so nothing reports a result for it.
                setFirebaseSubscription("add_to_cart"
                        , "add_to_cart"
                        , purchaseType
                        , entryPackage.getAndroidProductId()
                        , entryPackage.name
                );
            }
        } catch (Exception ex) {
        }
    }

    @Click(R.id.restore_button)
    public void restorePurchases() {
        // Restore outcomes return through onRestorePurchaseSuccess or onRestorePurchaseFailed.
        if (productListFragment != null) {
            productListFragment.restorePurchases();
        }
    }

    /**
     * Two shapes of result: a single package, or a null package with a list in the first vararg. A
     * null package with no list changes nothing.
     */
    @Override
    public void entryPackageRequestSuccess(PvpPackage entryPackage, List<PvpPackage>... pPackages) {
        if (entryPackage != null) {
            System.out.println("got entry package");
            this.entryPackage = entryPackage;
            // Amazon devices use the Amazon store ID and other devices the Android one.
            productId = pvpHelper.isAmazonDevice() ? entryPackage.getAmazonProductId() : entryPackage.getAndroidProductId();

            if (productId != null && productId.length() > 0) {
                // The kind is SUBSCRIPTION only for a subscription view; every other view type is
                // recorded as an offline package.
                int productPurchaseType = AuthViewType.SUBSCRIPTION.equals(authViewType) ? AuthViewType.SUBSCRIPTION.toInt() : AuthViewType.OFFLINE_PACKAGE.toInt();
                products.put(productId, productPurchaseType);
                // The list is only shown when the single package carries a store ID.
                displayProductList();
            }
        } else if (pPackages.length > 0) {
            entryPackagesLists = pPackages[0];
            for (int i = 0; i < entryPackagesLists.size(); i++) {
                // Always takes the first package, so entryPackage starts as the list head whatever
                // IDs follow; invalidateEntryPacakge later replaces it per selection.
                this.entryPackage = entryPackagesLists.get(0);
                productId = pvpHelper.isAmazonDevice() ? entryPackagesLists.get(i).getAmazonProductId() : entryPackagesLists.get(i).getAndroidProductId();
                // Packages without a store ID are skipped, for example IDs "a", "" and "b" add
                // only "a" and "b".
                if (productId != null && productId.length() > 0) {
                    int productPurchaseType = AuthViewType.SUBSCRIPTION.equals(authViewType) ? AuthViewType.SUBSCRIPTION.toInt() : AuthViewType.OFFLINE_PACKAGE.toInt();
                    products.put(productId, productPurchaseType);
                }
            }
            // Shown even when no ID was added, giving an empty list.
            displayProductList();
        }

    }

    @Override
    public void entryPackageRequestFail() {
        System.out.println("no package found");
        // Products already collected, such as a pay-per-view match, are still shown; only an empty
        // map ends with FAILURE.
        if (products.size() > 0) {
            displayProductList();
        } else if (listener != null) {
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);
        }
    }

    @Override
    public void onProductSelected(BambooSubscriptionPlan product, int position) {
        LogUtils.logDebug("PRODUCT_SELECTION", "position--" + position + "Name-->" + product.getName());

        this.selectedProduct = product;
        // Runs before the arrow update so the package matches the new selection before any buy.
        invalidateEntryPacakge();

        // Enable the arrow buttons according to the selected position
        toggleLeftArrow(position != 0);
        // Position 0 disables the left arrow and position size-1 the right one; with 3 products,
        // position 2 enables left and disables right, and a single product disables both.
        toggleRightArrow(position != products.size() - 1);

        try {
            if (!pvpHelper.isTvScreen() && products.size() > 1) {
                // Integer addition happens before concatenation, so position 1 of 3 shows "2/3".
                tv_package_index.setText(position + 1 + "/" + products.size());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only with more than one package does this compare the selected store ID case-insensitively
     * against each package's device store ID; the last match wins, and with no match entryPackage
     * keeps its value.
     */
    private void invalidateEntryPacakge() {
        String productId = selectedProduct.getProductId();

        if (entryPackagesLists.size() > 1) {
            for (int i = 0; i < entryPackagesLists.size(); i++) {
                PvpPackage pPackage = entryPackagesLists.get(i);

                if (pvpHelper.isAmazonDevice()) {
                    if (pPackage.getAmazonProductId().equalsIgnoreCase(productId)) {
                        entryPackage = pPackage;
                    }
                } else {
                    if (pPackage.getAndroidProductId().equalsIgnoreCase(productId)) {
                        entryPackage = pPackage;
                    }
                }
            }
        }

        System.out.print(entryPackage);
    }

    @Override
    public void onProductPurchaseSuccess(HashMap<String, String> purchaseInfo) {
        System.out.println("purchase success");

        try {
            // Runs inside the same try as finalizing, so an exception from the analytics call also
            // skips finalizePurchase and the progress dialog, leaving only a debug log.
            setFirebaseSubscription("purchase"
                    , "Success"
                    , purchaseType
                    , entryPackage.getAndroidProductId()
                    , entryPackage.name
            );
            // The result returns through userPurchaseSuccess or userPurchaseFail, which close the
            // progress dialog shown next.
            userModel.finalizePurchase(purchaseInfo, this);
            progressDialog.setMessage(localizationHelper.localizedString(getString(R.string.please_wait_text)));
            progressDialog.show();
        } catch (Exception e) {
            LogUtils.logDebug("EXCEPTION-->", e.getMessage());
        }
    }

    @Override
    public void onProductInfoRetrieved(List<BambooSubscriptionPlan> products) {
        System.out.println("got info");
        // Selects the first plan in the child list once store details arrive.
        productListFragment.setSelectedProduct(0);
    }

    @Override
    public void onProductPurchaseFail() {
        System.out.println("purchase fail");

        try {
            // Analytics failures are ignored so FAILURE is still reported.
            setFirebaseSubscription("purchase"
                    , "Fail"
                    , purchaseType
                    , entryPackage.getAndroidProductId()
                    , entryPackage.name
            );
        } catch (Exception e) {
        }

        if (listener != null) {
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);
        }
    }

    @Override
    public void userPurchaseSuccess() {
        // Runs after finalizePurchase succeeds; it reports SUCCESS before closing the progress
        // dialog.
        try {
            if (listener != null) {
                listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.SUCCESS);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onRestorePurchaseSuccess() {
        try {
            // The toast appears only when a listener is set; getString throws if the fragment is
            // detached, which is logged instead.
            if (listener != null) {
                listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.RESTORE_SUCESS);
                showToast(localizationHelper.localizedString(getString(R.string.restore_success)));
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    @Override
    public void onRestorePurchaseFailed() {
        try {
            if (listener != null) {
                listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);
                showToast(localizationHelper.localizedString(getString(R.string.restore_failed)));
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }


    public void showToast(String message) {
        // Uses getContext(), so it needs the fragment attached.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void userPurchaseFail() {
        System.out.println("purchase fail");

        try {

            // Reports FAILURE first, then closes the progress dialog opened in
            // onProductPurchaseSuccess.
            if (listener != null) {
                listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2, result code 1 retries the buy through subscribe_button and any other
        // result reports FAILURE; request code 3 goes to the child list and all other codes are
        // ignored.
        if (requestCode == 2) {
            if (resultCode == 1) {
                subscribe_button();
            } else {
                System.out.println("purchase fail");
                if (listener != null) {
                    listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);
                }
            }
        } else if (requestCode == 3) {
            productListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * eventNameTag becomes the event name and event goes into the "data" field; userId is added
     * only when a current user exists, and currency is always "USD".
     */
    public void setFirebaseSubscription(String eventNameTag, String event, String contentType, String productId, String packageName) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        Bundle bundle = new Bundle();

        bundle.putString("user_udid", sharedPreferences.userDeviceId().get());

        if (pvpHelper.getCurrentUser() != null)
            bundle.putString("userId", pvpHelper.getCurrentUser() != null ? pvpHelper.getCurrentUser().id : null);

        bundle.putString("data", event);

        bundle.putString("currency", "USD");
        bundle.putString("content_type", contentType);
        bundle.putString("method", "purchase");
        bundle.putString("item_id", productId);
        bundle.putString("item_name", packageName);

        mFirebaseAnalytics.logEvent(eventNameTag, bundle);
    }

    /**
     * Read by afterViews, purchaseIfNeeded and entryPackageRequestSuccess, so it has to be set
     * before the views are bound to affect loading.
     */
    public void setAuthViewType(AuthViewType authViewType) {
        this.authViewType = authViewType;
    }

    /**
     * Receives the product count each time the list is shown.
     */
    public void setPurchaseListener(IPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    private String getProductIdByPrice(float price) {
        List<String> productIds = pvpHelper.getPayPerViewProducts();

        TreeMap<Float, String> map = new TreeMap<>();
        // The greedy prefix makes the capture the digits after the last underscore followed by a
        // digit, for example "ppv_199" maps to 199.0f; IDs without one are skipped, and equal
        // numbers overwrite so the later ID wins.
        Pattern pattern = Pattern.compile(".*_([0-9]+)", Pattern.CASE_INSENSITIVE);

        for (String id : productIds) {
            Matcher matcher = pattern.matcher(id);
            if (matcher.find()) {
                map.put(Float.parseFloat(matcher.group(1)), id);
            }
        }

        return closestProductId(price, map);
    }

    /**
     * Walks keys in ascending TreeMap order and returns the first key not below price; with keys
     * 99, 199 and 299, price 150 picks the 199 ID, and a price above every key or an empty map
     * gives null.
     */
    private String closestProductId(float price, TreeMap<Float, String> map) {
        for(Map.Entry<Float, String> entry : map.entrySet()) {
            Float key = entry.getKey();
            if (key >= price) {
                return map.get(key);
            }
        }

        return null;
    }
}
