/*
 * Lists the products a user can buy and runs the purchase through Amazon in-app purchasing on
 * Amazon devices and through an in-app billing helper everywhere else. On the billing path, setup
 * finishes in onIabSetupFinished, which stores the helper and starts two inventory queries, one
 * for subscriptions and one for in-app items; each answer is turned into plans in
 * onQueryInventoryFinished. On Amazon, product data comes back in setMagazineSubsAvail. buyProduct
 * fills the shared currentPurchaseInfo map before starting a purchase, and the success callbacks
 * add an "info" node to that same map before passing it to the listener. The entry, package and
 * package list setters feed plan names and icons, so they only take effect if called before
 * inventory results arrive.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.ProductDetails;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonIapManager;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchaseInterface;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchasingListener;
import com.evdevia.bamboobilling.iab_utils.IabResult;
import com.evdevia.bamboobilling.iab_utils.InAppBillingHelper;
import com.evdevia.bamboobilling.iab_utils.Inventory;
import com.evdevia.bamboobilling.iab_utils.Purchase;
import com.evdevia.bamboobilling.iab_utils.SkuDetails;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity;
import com.evdevia.bamboomobileui.view.adapter.BambooSubscriptionPlanListAdapter;
import com.evdevia.bamboomobileui.view.adapter.PackageItemSelectedListener;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the receiver for both stores: it implements the Amazon purchase interface and the
 * billing helper's setup, inventory and purchase callbacks, and forwards the outcomes through
 * BambooProductListener.
 */
@EFragment
public class BambooProductListFragment extends Fragment implements PvpAmazonPurchaseInterface, InAppBillingHelper.QueryInventoryFinishedListener,
        InAppBillingHelper.OnIabPurchaseFinishedListener, InAppBillingHelper.OnIabSetupFinishedListener {
    /**
     * Request code passed to launchPurchaseFlow so the purchase result can be matched to this
     * flow.
     */
    public static final int ACTIVITY_REQUEST_CODE_PURCHASE = 3;

    /**
     * Maps each product ID to a view-mode int. The keys are the SKUs queried from billing and
     * matched against Amazon SKUs, and a value equal to AuthViewType.PAY_PER_VIEW.toInt() selects
     * the entry-based plan layout.
     */
    public HashMap<String, Integer> productsMap = new HashMap<>();

    @Bean
    PvpHelper pvpHelper;

    @Bean
    PvpTokenModel tokenModel;

    @Bean
    PvpUserModel userModel;

    @ViewById
    ViewPager2 product_list_listview;

    @ViewById
    RecyclerView rv_product_lists;

    @ViewById
    ImageView iv_subscription_thumbnail;

    @ViewById
    TextView tv_package_detail_title;
    @ViewById
    TextView tv_package_detail_description;
    @ViewById
    LinearLayout wrapper_sub_details;

    @Bean
    PvpLocalizationHelper localizationHelper;

    @Bean
    PvpColors pvpColors;

    @Bean
    BambooSubscriptionPlanListAdapter productListAdapter;

    /**
     * Stays null until onIabSetupFinished runs; restorePurchases, getPurchaseItems and
     * buyGoogleSubscriptionPlan do nothing while it is null.
     */
    private InAppBillingHelper iabHelper;

    /**
     * Used for pay-per-view plan names and icons, and as the purchase name when the type is "1";
     * it may be null, and that case is checked.
     */
    private PvpEntry entry;
    /**
     * Fallback package that getPvpEntry returns when no package in entryPackagesLists matches a
     * SKU, or when the search throws.
     */
    private PvpPackage entryPackage;


    /**
     * Created only on Amazon devices whose configured Amazon SKU list is non-empty;
     * setMagazineSubsAvail reads availableSkus from it.
     */
    private PvpAmazonIapManager amazonIapManager;
    /**
     * Last plan that was selected or bought; parseResultInfoNode reads its type to set
     * productType.
     */
    private BambooSubscriptionPlan currentPlan;
    /**
     * Holds the pending purchase. Each buy clears and refills it, a success adds "info", and then
     * the whole map goes to the listener. It is assigned in afterViews, so buyProduct must not run
     * before that.
     */
    private HashMap currentPurchaseInfo;
    @Bean
    BambooUiUtils uiUtils;
    private BambooUiHelper uiHelper;

    /**
     * Searched by getPvpEntry to find the package whose Amazon or Android product ID matches a
     * SKU.
     */
    private List<PvpPackage> entryPackagesLists;

    public interface BambooProductListener {
        void onProductSelected(BambooSubscriptionPlan plan, int position);

        void onProductPurchaseSuccess(HashMap<String, String> result);

        void onProductPurchaseFail();

        void onProductInfoRetrieved(List<BambooSubscriptionPlan> list);

        void onRestorePurchaseSuccess();

        void onRestorePurchaseFailed();
    }

    /**
     * Every callback checks this for null, so events are dropped silently when no listener is set.
     */
    public BambooProductListener listener;

    public static BambooProductListFragment newInstance(HashMap<String, Integer> products) {
        BambooProductListFragment_ demoFragment = new BambooProductListFragment_();
        demoFragment.productsMap = products;
        return demoFragment;
    }

    @AfterViews
    void afterViews() {
        // Created first because the TV focus listener set up in setupListViews draws its
        // background with it.
        uiHelper = new BambooUiHelper(getContext());
        if (pvpHelper.isAmazonDevice()) {
            setupAmazonIAP();
        } else {
            setupAndroidIAP();
        }
        setupListViews();
        setupTheme();
        // The purchase map is created only after store setup. A purchase request made before this
        // point would find it null.
        currentPurchaseInfo = new HashMap();

    }

    /**
     * Takes colours from the config keys. The custom font is requested by weight string, "700" for
     * the title and "600" for the description.
     */
    private void setupTheme() {
        tv_package_detail_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_package_detail_description.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"));
        if (pvpHelper.isCustomFontsEnabled()) {
            tv_package_detail_title.setTypeface(pvpHelper.getCustomFont("700"));
            tv_package_detail_description.setTypeface(pvpHelper.getCustomFont("600"));
        }
    }

    /**
     * Builds ten sample plans with price multiplier times 500; i=0 is forced to multiplier 1, so
     * the prices are 500, 500, 1000 up to 4500. entry must be non-null because every icon URL
     * comes from it.
     */
    private void setupDummyData() {
        List<BambooSubscriptionPlan> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            int multiplier = i;
            if (i == 0) {
                multiplier = 1;
            }
            int price = (multiplier) * 500;
            list.add(new BambooSubscriptionPlan()
                    .setProductId("testItem-Item" + i)
                    .setName("Test Product Item number." +
                            "Test productItem data." +
                            "Test Product Item number." +
                            "Test productItem data. " +
                            "Test Product Item number." +
                            "Test productItem data." + i)
                    .setDescription("Product description.\n" +
                            " Test product Description Data.\n" +
                            " Should not be seen in production." +
                            "Test Product Item number." +
                            "Test productItem data." + i)
                    .setmIabSkuDetails("details item" + i)
                    .setSubscriptionPeriod("p1y")
                    .setCurrencyCode("Nrs")
                    .setPrice(String.valueOf(price))
                    .setType("1")
                    .setViewType(AuthViewType.PAY_PER_VIEW)
                    .setIconUrl(entry.generateThumbnailURL(getContext(), 800, 450, 5).toString()));
        }
        if (list != null && list.size() > 0) {
            // Appends without clearing, so any plans already in the adapter stay in the list.
            productListAdapter.items.addAll(list);
        }
        // The adapter is notified on the UI thread because this can run from a callback off the
        // main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productListAdapter.notifyDataSetChanged();
            }
        });

        if (listener != null)
            listener.onProductInfoRetrieved(list);
    }

    public HashMap getCurrentPurchaseInfo() {
        return currentPurchaseInfo;
    }

    /**
     * Setup runs asynchronously, and its completion arrives in onIabSetupFinished.
     */
    private void setupAndroidIAP() {
        uiUtils.createNewIabHelper(this, getActivity());
    }


    private void setupAmazonIAP() {
        // If the configured Amazon SKU list is empty, no listener is registered and
        // amazonIapManager stays null.
        List<String> skuList = pvpHelper.getSubscriptionPlans("Amazon");
        if (skuList.size() > 0) {
            amazonIapManager = new PvpAmazonIapManager(this, getActivity());
            PvpAmazonPurchasingListener purchasingListener = new PvpAmazonPurchasingListener(amazonIapManager);

            // The listener is registered before any request because the Amazon responses are
            // delivered to it.
            PurchasingService.registerListener(getActivity().getApplicationContext(), purchasingListener);
            final Set<String> skuSet = new HashSet<>(skuList);

            PurchasingService.getProductData(skuSet);
            PurchasingService.getUserData();
            // With reset set to true, Amazon returns the full purchase history rather than only
            // the changes since the last call.
            PurchasingService.getPurchaseUpdates(true);

        }
    }

    void setupListViews() {
        // TV screens use the horizontal RecyclerView with a detail panel. Other screens use the
        // ViewPager2 and hide that panel.
        if (pvpHelper.isTvScreen()) {
            product_list_listview.setVisibility(View.GONE);
            rv_product_lists.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rv_product_lists.setLayoutManager(layoutManager);
            rv_product_lists.setAdapter(productListAdapter);
            rv_product_lists.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events for left and right are consumed to move focus through
                    // the adapter; every other key and action returns false so normal handling
                    // continues.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            productListAdapter.focusPrevItem();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            productListAdapter.focusNextItem();
                            return true;
                        }
                    }
                    return false;
                }
            });
            rv_product_lists.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // While the list has focus, its background is a selectable drawable built from
                    // the background colour and a lightened highlight colour; losing focus removes
                    // the background.
                    if (hasFocus) {
                        v.setBackgroundColor(pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("buttonBorderColor"), 0.9f));
                        int mainBackgroundColor = pvpColors.getParsingColorFromConfig("backgroundColor");
                        int primaryHightlightColor = pvpColors.getParsingColorFromConfig("primaryHighlightColor");
                        v.setBackground(uiHelper.getSelectableItemDrawable(
                                mainBackgroundColor,
                                pvpColors.lightenColor(primaryHightlightColor, 0.8f)));
                    } else {
                        v.setBackground(null);
                    }
                }
            });
            productListAdapter.setItemListener(new PackageItemSelectedListener() {
                @Override
                public void onItemSelected(int position, BambooSubscriptionPlan packge) {
                    // The plan is read from the adapter's list at the position rather than taken
                    // from the callback argument.
                    currentPlan = productListAdapter.items.get(position);
                    rv_product_lists.scrollToPosition(position);
                    if (listener != null) {
                        listener.onProductSelected(currentPlan, position);
                    }
                    setUpPackageDetails();

                }
            });
        } else {
            // The detail panel is only filled on TV, through setUpPackageDetails, so it is hidden
            // on this path.
            wrapper_sub_details.setVisibility(View.GONE);
            product_list_listview.setVisibility(View.VISIBLE);
            rv_product_lists.setVisibility(View.GONE);
            product_list_listview.setAdapter(productListAdapter);
            product_list_listview.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Guards against a page callback arriving while the list is empty, where
                    // items.get would throw.
                    if (productListAdapter.items != null && productListAdapter.items.size() > 0) {

                        currentPlan = productListAdapter.items.get(position);

                        if (listener != null) {
                            listener.onProductSelected(currentPlan, position);
                        }
                    }
                }
            });
            product_list_listview.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    // A translucent white tint marks the pager as focused.
                    view.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }
    }

    /**
     * Any exception is swallowed, including a failed cast when the host is not
     * BambooPaidSubscriptionActivity or a null currentPlan in the signed-in branch, so a failure
     * leaves the panel as it was.
     */
    private void setUpPackageDetails() {
        try {
            if (currentPlan != null)
                ((BambooPaidSubscriptionActivity) getContext()).showPackageDescription(currentPlan);
            // The thumbnail, title and description are shown only to a signed-in user with a
            // current user object; everyone else gets the panel hidden.
            if (tokenModel.isLoggedIn() && pvpHelper.getCurrentUser() != null) {
                wrapper_sub_details.setVisibility(View.VISIBLE);
                wrapper_sub_details.setBackgroundColor(pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("buttonBorderColor"), 0.9f));
                Picasso.with(getContext())
                        .load(currentPlan.getIconUrl())
                        .into(iv_subscription_thumbnail);
                tv_package_detail_title.setText(currentPlan.getName());
                tv_package_detail_description.setText(currentPlan.getDescription());

                // After 300 ms, focus is moved back to the list so D-pad navigation continues
                // after the detail views change.
                new Handler().postDelayed(() -> rv_product_lists.requestFocus(), 300);
            } else {
                wrapper_sub_details.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    public void buyProduct(BambooSubscriptionPlan plan, String type) {
        // Uses the configured current instance ID as the object ID.
        buyProduct(plan, pvpHelper.getConfig().currentInstanceId, type);
    }

    public void buyProduct(BambooSubscriptionPlan plan, String objectId, String type) {
        currentPlan = plan;
        // On Amazon, the raw price string is stored and the SKU is purchased; the result arrives
        // in onPurchaseSuccess or onPurchaseFail.
        if (pvpHelper.isAmazonDevice()) {
            currentPurchaseInfo.clear();
            currentPurchaseInfo.put("price", plan.getPrice());
            currentPurchaseInfo.put("objectId", objectId);
            currentPurchaseInfo.put("type", type);
            PurchasingService.purchase(plan.getProductId());
        } else {
            buyGoogleSubscriptionPlan(plan, objectId, type);
        }
    }

    /**
     * Only works through the billing helper. When the helper is null, nothing happens and no
     * listener callback fires.
     */
    public void restorePurchases() {
        if (iabHelper != null) {
            try {
                iabHelper.getPurchasedItems(new InAppBillingHelper.PurchasesQueryListener() {
                    @Override
                    public void onPurchaseQueryFinished(ArrayList<String> purchaseDataList) {
                        // An empty purchase list counts as a failed restore and is never sent to
                        // the user model.
                        if (purchaseDataList.size() == 0) {
                            if (listener != null) {
                                listener.onRestorePurchaseFailed();
                            }
                            return;
                        }
                        // Restoration itself is delegated to the user model, whose callbacks are
                        // mapped onto the listener.
                        userModel.restorePurchases(purchaseDataList, new PvpUserModel.PvpUserPurchaseRestoreCallback() {
                            @Override
                            public void userPurchaseRestoreSuccess() {
                                if (listener != null) {
                                    listener.onRestorePurchaseSuccess();
                                }
                            }

                            @Override
                            public void userPurchaseRestoreFail() {
                                if (listener != null) {
                                    listener.onRestorePurchaseFailed();
                                }
                            }
                        });
                        System.out.println("yay");
                    }
                });
            } catch (Exception e) {
                // An exception thrown while starting the query is also reported as a failed
                // restore.
                if (listener != null) {
                    listener.onRestorePurchaseFailed();
                }
                Log.e("PURCHASE_ERROR", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills currentPurchaseInfo before launching the flow, because the purchase callback forwards
     * this map. For example, a plan priced "$4.99" in "USD" stores price "4.99" and currency
     * "USD". productType is "2" for "subs" plans and "1" otherwise.
     */
    private void buyGoogleSubscriptionPlan(BambooSubscriptionPlan plan, String obId, String type) {
        try {
            currentPlan = plan;
            currentPurchaseInfo.clear();
            currentPurchaseInfo.put("objectId", obId);
            currentPurchaseInfo.put("type", type);
            currentPurchaseInfo.put("currency", parseCurrency(plan.getCurrencyCode()));
            currentPurchaseInfo.put("price", parsePrice(plan.getPrice()));
            currentPurchaseInfo.put("productId", plan.getProductId());
            currentPurchaseInfo.put("productType", "subs".equals(currentPlan.getType()) ? "2" : "1");
            currentPurchaseInfo.put("service", "7");
            // The entry's name replaces the plan name only when the type is "1" and an entry is
            // set.
            if ("1".equals(type) && entry != null) {
                currentPurchaseInfo.put("name", entry.name);
            } else {
                currentPurchaseInfo.put("name", plan.getName());
            }

            if (iabHelper != null) {
                // The stored billing details object and the plan type are passed in with an empty
                // payload string, and the result returns to onIabPurchaseFinished.
                iabHelper.launchPurchaseFlow(getActivity(), plan.getmIabSkuDetails(), ACTIVITY_REQUEST_CODE_PURCHASE, this, "", plan.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position must index an existing item because items.get is called with it. showNextPlan
     * and showPrevPlan pass the current page plus or minus one as is.
     */
    public void setSelectedProduct(int position) {
        if (product_list_listview != null && listener != null && productListAdapter.items != null && productListAdapter.items.size() > 0) {
            product_list_listview.setCurrentItem(position);
            listener.onProductSelected(productListAdapter.items.get(position), position);
        }
    }

    public void showNextPlan() {
        setSelectedProduct(product_list_listview.getCurrentItem() + 1);
    }

    public void showPrevPlan() {
        setSelectedProduct(product_list_listview.getCurrentItem() - 1);
    }

    /**
     * Builds plans from Amazon product data whose SKU matches a productsMap key, ignoring case. A
     * product is added once for each matching key. Unlike the billing path, this replaces the
     * adapter's items and does not call onProductInfoRetrieved.
     */
    @Override
    public void setMagazineSubsAvail(boolean success, boolean isSubscriptionAvailable) {
        List<Product> skuDetails = new ArrayList<>(amazonIapManager.availableSkus.values());
        List<BambooSubscriptionPlan> plans = new ArrayList<>();
        for (Product item : skuDetails) {
            for (String productId : productsMap.keySet()) {
                if (productId.equalsIgnoreCase(item.getSku().toLowerCase())) {
                    plans.add(new BambooSubscriptionPlan()
                            .setProductId(item.getSku())
                            .setName(item.getTitle())
                            .setDescription(item.getDescription())
                            .setType(item.getProductType().toString().toLowerCase().equals("subscription") ? "subs" : "inapp")
                            .setPrice(item.getPrice())
                            .setIconUrl(item.getSmallIconUrl()));
                }
            }
        }
        productListAdapter.items.clear();
        productListAdapter.items.addAll(plans);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPurchaseSuccess(HashMap<String, String> map) {
        System.out.println("purchase success. creating user...");
        try {
            currentPurchaseInfo.put("service", map.get("service"));
            map.remove("service");
            ObjectMapper oMapper = new ObjectMapper();
            JsonNode node = oMapper.convertValue(map, JsonNode.class);
            currentPurchaseInfo.put("info", node);
            if (listener != null)
                listener.onProductPurchaseSuccess(currentPurchaseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void getPurchaseItems() {
        // Cleared once here because the two queries below each append their own results in
        // onQueryInventoryFinished. As a result the listener gets onProductInfoRetrieved twice,
        // each time with one query's plans only.
        if (productListAdapter != null) {
            productListAdapter.items.clear();
        }
        if (iabHelper != null) {
            try {
                iabHelper.queryInventoryAsync(true, new ArrayList<>(productsMap.keySet()), "subs", BambooProductListFragment.this);
                iabHelper.queryInventoryAsync(true, new ArrayList<>(productsMap.keySet()), "inapp", BambooProductListFragment.this);
            } catch (Exception e) {
                Log.e("PURCHASE_ERROR", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPurchaseFail() {
        System.out.println("purchase failed");
        if (listener != null)
            listener.onProductPurchaseFail();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // A successful result with a purchase stores the purchase's own JSON as "info".
        if (result.isSuccess() && info != null) {
            if (listener != null) {
                parseResultInfoNode(info.getOriginalJson());
                listener.onProductPurchaseSuccess(currentPurchaseInfo);
            }
        }
        else if (result.getResponse() == 7) {
            if (listener != null) {
                parseResultInfoNode(new JSONObject(currentPurchaseInfo).toString());
                listener.onProductPurchaseSuccess(currentPurchaseInfo);
            }
        }
        else {

            if (listener != null) {
                listener.onProductPurchaseFail();
            }
        }

    }

    /**
     * The JSON must be an object because the node is cast to ObjectNode; only IOException is
     * caught. productType follows the same "subs" to "2", otherwise "1" rule as
     * buyGoogleSubscriptionPlan.
     */
    private void parseResultInfoNode(String json) {
        try {
            JsonNode node = new ObjectMapper().readTree(json);
        ((ObjectNode) node).put("productType", "subs".equals(currentPlan.getType()) ? "2" : "1");
        currentPurchaseInfo.put("info",
                node);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed query is only printed, and the listener is not called.
        if (result.isFailure()) {
            System.out.println("boo");
        } else {
            Context ctx = getContext();
            Map<String, SkuDetails> skusMap = inv.getmSkuMap();
            inv.getPurchaseMap();
            Map<String, ProductDetails> skuDetailsMap = inv.getmIabSkuDetail();
            List<SkuDetails> skuDetails = new ArrayList<>(skusMap.values());
            List<BambooSubscriptionPlan> plans = new ArrayList<>();

            for (int i = 0; i < skuDetails.size(); i++) {
                SkuDetails pvpSku = skuDetails.get(i);
                // The billing details object is looked up by SKU and stored on the plan so
                // buyGoogleSubscriptionPlan can pass it to launchPurchaseFlow.
                Object skuInfo = skuDetailsMap.get(pvpSku.getSku());

                Integer viewMode = productsMap.get(pvpSku.getSku());
                // Pay-per-view plans take their name and an 800 by 450 thumbnail from the entry.
                // This needs a context, an entry and a mapped view mode equal to PAY_PER_VIEW;
                // otherwise the store title is used.
                if (ctx != null && entry != null && viewMode != null && viewMode.intValue() == AuthViewType.PAY_PER_VIEW.toInt()) {
                    plans.add(new BambooSubscriptionPlan()
                            .setProductId(pvpSku.getSku())
                            .setName(entry.getName(ctx))
                            .setDescription(pvpSku.getDescription())
                            .setmIabSkuDetails(skuInfo)
                            .setSubscriptionPeriod(pvpSku.getSubscriptionPeriod())
                            .setCurrencyCode(pvpSku.getPriceCurrencyCode())
                            .setPrice(pvpSku.getPrice())
                            .setType(pvpSku.getType())
                            .setViewType(AuthViewType.PAY_PER_VIEW)
                            .setIconUrl(entry.generateThumbnailURL(ctx, 800, 450, 5).toString()));
                } else {
                    plans.add(new BambooSubscriptionPlan()
                            .setProductId(pvpSku.getSku())
                            .setName(pvpSku.getTitle())
                            .setDescription(pvpSku.getDescription())
                            .setCurrencyCode(pvpSku.getPriceCurrencyCode())
                            .setSubscriptionPeriod(pvpSku.getSubscriptionPeriod())
                            .setmIabSkuDetails(skuInfo)
                            .setPrice(pvpSku.getPrice())
                            .setType(pvpSku.getType())
                            .setIconUrl(getPvpEntry(pvpSku.getSku()) != null ? getPvpEntry(pvpSku.getSku()).thumbnailUrl : ""));
                }
            }
            if (plans.size() > 0) {
                productListAdapter.items.addAll(plans);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productListAdapter.notifyDataSetChanged();
                }
            });
            if (listener != null)
                listener.onProductInfoRetrieved(plans);
        }
    }

    /**
     * Starts with entryPackage. Only when the list holds two or more packages does it scan them
     * all, matching the Amazon or Android product ID to the SKU while ignoring case, and the last
     * match wins. A null list, or a null product ID, throws and falls back to entryPackage.
     */
    private PvpPackage getPvpEntry(String sku) {
        try {
            PvpPackage p = entryPackage;
            if (entryPackagesLists.size() > 0 && entryPackagesLists.size() > 1) {

                for (int i = 0; i < entryPackagesLists.size(); i++) {
                    PvpPackage pp = entryPackagesLists.get(i);
                    if (pvpHelper.isAmazonDevice()) {
                        if (pp.getAmazonProductId().equalsIgnoreCase(sku)) {
                            p = pp;
                        }
                    } else {
                        if (pp.getAndroidProductId().equalsIgnoreCase(sku)) {
                            p = pp;
                        }
                    }
                }
            }
            return p;
        } catch (Exception e) {
            return entryPackage;
        }
    }

    /**
     * Returns the first run of digits, with at most one decimal point, or the input when there is
     * none. "$4.99" gives "4.99", but "Rs. 1,299.00" gives "1" because the comma ends the match.
     */
    private String parsePrice(String rawPrice) {
        String numPattern = "([0-9]*\\.?[0-9]+)";

        Pattern pattern = Pattern.compile(numPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(rawPrice);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return rawPrice;
        }
    }

    /**
     * Returns the first run of letters, so "USD" stays "USD", or the input when it contains no
     * letters.
     */
    private String parseCurrency(String code) {
        String numPattern = "([A-Za-z]+)";

        Pattern pattern = Pattern.compile(numPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(code);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return code;
        }
    }

    /**
     * Takes effect only for inventory results that arrive after this call.
     */
    public void setEntry(PvpEntry entry) {
        this.entry = entry;
    }

    public void setEntryPackage(PvpPackage entryPackage) {
        this.entryPackage = entryPackage;
    }

    public void setEntryPackgesLists(List<PvpPackage> packages) {
        this.entryPackagesLists = packages;
    }

    /**
     * The result flag is not read. The helper is fetched from uiUtils and the inventory queries
     * start at once.
     */
    @Override
    public void onIabSetupFinished(Boolean result) {
      iabHelper=  uiUtils.getIabHelper();
      getPurchaseItems();
    }
}
