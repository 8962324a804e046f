/*
 * Runs a paid-access screen that shows a login or registration form, a list of purchase options,
 * or both, chosen from the auth view type in the launching intent and from whether a user is
 * logged in when the views are ready. The theme is picked in onCreate before super.onCreate, and
 * afterViews then takes one of two paths: a logged-in user goes straight to the purchase list, and
 * anyone else gets the login or registration form. The forms and the purchase fragment report back
 * through the auth, purchase and dialog-dismiss callbacks. Those callbacks switch views, request a
 * token, start a purchase, or finish with one of the result codes. Several pieces of state are
 * read and rewritten by both the layout methods and the callbacks: authViewType, canGoBack,
 * isLoggedInInitially, currentAuthFragment and purchaseFragment. TV screens get their own
 * placement, margins and link rows.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.bamboobilling.iab_utils.InAppBillingHelper;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooSpannableHelper;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.IAuthCallback;
import com.evdevia.bamboomobileui.util.IPurchaseListener;
import com.evdevia.bamboomobileui.util.SpannableClickListener;
import com.evdevia.bamboomobileui.view.adapter.BambooSubscriptionPlanListAdapter;
import com.evdevia.bamboomobileui.view.fragment.BambooLoginFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooLoginFragment_;
import com.evdevia.bamboomobileui.view.fragment.BambooRegistrationFragment;
import com.evdevia.bamboomobileui.view.fragment.BambooRegistrationFragment_;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooDialogFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment_;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPurchaseFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPurchaseFragment_;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static com.evdevia.bamboomobileui.util.AuthViewType.PAY_PER_VIEW;

@SuppressWarnings("WeakerAccess")
@EActivity(R.layout.activity_login_paid_subscription)
public class BambooPaidSubscriptionActivity extends AppCompatActivity implements IAuthCallback, BambooDialogFragment.BambooDialogFragmentListener, IPurchaseListener {

    /**
     * Result codes passed to setResult just before finish. The skip code comes from skip_button,
     * and the success, cancel and failure codes come from onDialogFragmentDismiss.
     */
    public static final int ACTIVITY_SKIP_RESULT_CODE = 1001;
    public static final int ACTIVITY_PURCHASE_SUCCESS_RESULT_CODE = 1002;
    /**
     * Intent extra keys. AUTH_VIEW_TYPE_EXTRA carries an int that is parsed into an AuthViewType.
     * For AUTH_VIEW_SKIP_NOT_ALLOWED only the presence of the key is checked, and its value is
     * never read.
     */
    public static final String AUTH_VIEW_TYPE_EXTRA = "AUTH_VIEW_TYPE_EXTRA";
    public static final String AUTH_VIEW_SKIP_NOT_ALLOWED = "AUTH_VIEW_SKIP_ALLOWED";

    /**
     * Tags passed to setThemeOptions, which uses them to look up a background image through
     * helper.getBackgroundImage.
     */
    public static final String THEME_TAG_LOGIN = "Login";
    public static final String THEME_TAG_REGISTRATION = "Registration";
    public static final int ACTIVITY_PURCHASE_CANCEL_RESULT_CODE = 1004;
    public static final int ACTIVITY_REQUEST_CODE_PURCHASE = 3;
    public static final int ACTIVITY_PURCHASE_FAILURE_RESULT_CODE = 1003;
    /**
     * Bound by the generated subclass after inflation, so every view field is null in onCreate and
     * first usable in afterViews.
     */
    @ViewById
    LinearLayout wrapper_dialog_package_detail;
    @ViewById
    TextView tv_package_detail_title;
    @ViewById
    TextView tv_package_detail_description;
    @ViewById
    Button subscribe_button;
    @ViewById
    Button skip_button;
    @ViewById
    Button cancel_button;
    @ViewById
    TextView switch_to_auth_view;
    @ViewById
    ViewGroup auth_fragment_container;
    @ViewById
    ViewGroup ll_skip_button;
    @ViewById
    TextView terms_of_use_link;
    @ViewById
    TextView tv_privacy_policy;
    @ViewById
    TextView tv_terms_of_service;
    @ViewById
    LinearLayout container_terms_of_use;
    @ViewById
    TextView faq_link;
    @ViewById
    TextView free_trial_message;
    @ViewById
    TextView restore_button;
    @ViewById
    TextView select_option_text;
    @ViewById
    ViewPager2 plan_list_listview;
    @ViewById
    ProgressBar progress_subscription;
    @ViewById
    NestedScrollView container_nestedview_content;
    @ViewById
    TextView premium_title_text;
    @ViewById
    LinearLayout content;
    @ViewById
    LinearLayout containerWrapper;
    @ViewById
    RelativeLayout container_premium_subscription;
    @ViewById
    RelativeLayout container_premium_sub_primary;
    @ViewById
    RelativeLayout container_premium_sub_secondary;
    @ViewById
    ViewGroup product_fragment;
    @ViewById
    ConstraintLayout card_border;
    @ViewById
    CardView purchase_dialog_main_view;
    @ViewById
    LinearLayout container_landing;
    @ViewById
    TextView tv_landing_header_title;
    @ViewById
    TextView tv_landing_subtitle;
    @ViewById
    ImageView iv_landing_logo;
    @ViewById
    ImageView subscription_item_icon;
    @ViewById
    ImageView activity_registration_image_bg;
    @ViewById
    ImageView appLogo;
    @ViewById
    View wrapper_auth_overlay;
    @ViewById
    LinearLayout divider_landing;
    @ViewById
    EditText confirm_password;
    /**
     * Injected beans shared by the whole flow: the token model decides logged-in state, and the
     * helper supplies configuration flags and screen type.
     */
    @Bean
    PvpUserModel userModel;
    @Bean
    PvpHelper helper;
    @Bean
    PvpTokenModel tokenModel;
    @Bean
    PvpLocalizationHelper localizationHelper;
    @Bean
    BambooSubscriptionPlanListAdapter planListAdapter;
    @Bean
    InAppBillingHelper iabHelper;
    /**
     * Supplies the device id for analytics and stores the credentials saved after a successful
     * sign-up.
     */
    @Pref
    SharedPreferences_ sharedPreferences;
    @Bean
    BambooUiUtils uiUtils;
    @Bean
    PvpColors pvpColors;
    /**
     * Filled from the "user" extra in afterViews, and stays null when that extra is absent.
     */
    PvpUser user = null;

    /**
     * Created in afterViews and used to make the phone terms row clickable.
     */
    private BambooSpannableHelper spannableHelper;
    /**
     * Created in onCreate ahead of setTheme, because setupTheme later builds button backgrounds
     * through it.
     */
    private BambooUiHelper uiHelper;
    /**
     * Starts as NONE and is overwritten from the intent. The flows change it: LOGIN_FAILED becomes
     * LOGIN, LOGIN becomes SIGN_UP on purchase registration, and it becomes SUBSCRIPTION in
     * showSubscriptionView. The login and purchase fragments receive the value current at their
     * creation.
     */
    private AuthViewType authViewType = AuthViewType.NONE;
    /**
     * canGoBack makes a back press return to the login form instead of finishing.
     * isLoggedInInitially decides whether a successful purchase opens the gallery and whether a
     * failure clears the user. canSkip turns false when the intent forbids skipping.
     */
    private Boolean canGoBack = false, isLoggedInInitially = false, canSkip = true;
    /**
     * Set by showAuthFragment to the form currently placed in the container. subscribe_button and
     * the focus listener dispatch on its type.
     */
    private Fragment currentAuthFragment;
    /**
     * The most recent popup created by showPopupFragment.
     */
    private BambooPopupFragment popupFragment;
    /**
     * Replaced on every getPurchaseList call. Null until the first purchase list is requested, so
     * each caller checks it before use.
     */
    private BambooPurchaseFragment purchaseFragment;

    /**
     * Logs an analytics event whose name is the login argument. The bundle holds the device id,
     * the current user's id (null when nobody is signed in), and the phone argument as "data".
     * afterViews calls it with event "begin_checkout" and data "ENTERED_PURCHASE_ACTIVITY".
     */
    void setSubscriptionRegistration(String login, String phone) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("user_udid", sharedPreferences.userDeviceId().get());
        String userId = helper.getCurrentUser() != null ? helper.getCurrentUser().id : null;
        bundle.putString("userId", userId);
        bundle.putString("data", phone);
        mFirebaseAnalytics.logEvent(login, bundle);
    }


    /**
     * The theme is applied before super.onCreate so it is in effect when the window and the views
     * are created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        uiHelper = new BambooUiHelper(this);
        setTheme();
        super.onCreate(savedInstanceState);
    }


    /**
     * Reads the view type and the skip flag from the intent, and applies AppTheme except when the
     * view type is SUBSCRIPTION or PAY_PER_VIEW and the theme already declared for the activity
     * can be kept. For example, with no extra the type stays NONE, the else branch runs, and
     * AppTheme is applied.
     */
    private void setTheme() {

        Intent intent = getIntent();

        if (intent != null) {

            if (intent.hasExtra(AUTH_VIEW_TYPE_EXTRA)) {
                authViewType = AuthViewType.parse(intent.getIntExtra(AUTH_VIEW_TYPE_EXTRA, 0));
            }

            // For the two purchase types, AppTheme replaces the declared theme only on a TV with
            // no current user or no valid token. A phone, or a TV with a logged-in user, keeps the
            // declared theme. A null result from parse falls to the else branch.
            if (authViewType != null && (authViewType == AuthViewType.SUBSCRIPTION || authViewType == PAY_PER_VIEW)) {
                if (helper.isTvScreen()) {
                    if (helper.getCurrentUser() == null || !tokenModel.isLoggedIn()) {
                        setTheme(R.style.AppTheme);
                    }
                }
            } else {
                setTheme(R.style.AppTheme);
            }

            // The key's presence alone disables the skip button in showLoginView.
            if (intent.hasExtra(AUTH_VIEW_SKIP_NOT_ALLOWED)) {
                canSkip = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the category package list held by uiUtils to an empty list when the screen goes
        // away.
        uiUtils.setCurrentCategoryPackages(new ArrayList<>());
    }

    /**
     * Decides the initial screen after the views are bound: the purchase list for a user already
     * logged in, otherwise the login or registration form. It then applies fonts, colours and the
     * TV link handlers.
     */
    @AfterViews
    void afterViews() {

        // For purchase types the window behind is dimmed to 85%. The screen is anchored to the
        // bottom on phones, and to the end edge with a slide animation on TV.
        if (authViewType != null && (authViewType == PAY_PER_VIEW || authViewType == AuthViewType.SUBSCRIPTION)) {

            getWindow().setDimAmount((float) 0.85);

            if (!helper.isTvScreen()) {
                getWindow().getAttributes().gravity = Gravity.BOTTOM;
            } else {
                overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_in_right);
                getWindow().getAttributes().gravity = Gravity.END;
            }
        }

        appLogo.setVisibility(View.GONE);

        spannableHelper = new BambooSpannableHelper(this);

        setSubscriptionRegistration("begin_checkout", "ENTERED_PURCHASE_ACTIVITY");
        Intent i = getIntent();
        // An absent extra gives null without an exception. The catch covers a value stored under
        // "user" that is not a PvpUser.
        try {
            user = (PvpUser) i.getSerializableExtra("user");

        } catch (Exception ex) {
            System.out.println("no user passed, will go back to previous activity without creating the user");
        }
        // A failed login is treated as not logged in, even if a current user is cached, and is
        // shown as a plain login form.
        if (authViewType == AuthViewType.LOGIN_FAILED) {
            isLoggedInInitially = false;
            authViewType = AuthViewType.LOGIN;
        } else isLoggedInInitially = helper.getCurrentUser() != null;

        //region Focus Button
        View.OnFocusChangeListener buttonFocusChangeListener = (v, hasFocus) -> {
            Drawable gradientDrawable = ContextCompat.getDrawable(BambooPaidSubscriptionActivity.this,
                    hasFocus ? R.drawable.rounded_border_button: R.drawable.rounded_button
            );

            int mainColor;
            int middleColor;
            int borderColor;


            // The lightened colours are computed first and replaced below when the view loses
            // focus.
            mainColor = pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"), 0.2f);
            middleColor = pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"), 0.2f);


            if (!hasFocus) {
                mainColor = pvpColors.getParsingColorFromConfig("primaryHighlightColor");
                middleColor = pvpColors.getParsingColorFromConfig("buttonPrimaryColor");
            }

            ((GradientDrawable) gradientDrawable).setColors(new int[]{mainColor, middleColor});

            if (hasFocus) {
                ((GradientDrawable) gradientDrawable).setStroke(helper.convertDpToPixel(2),
                        pvpColors.getParsingColorFromConfig("buttonBorderColor"));
            }

            v.setBackground(gradientDrawable);
        };

        subscribe_button.setOnFocusChangeListener(buttonFocusChangeListener);
        cancel_button.setOnFocusChangeListener(buttonFocusChangeListener);
        //endregion

        //region Loader
        progress_subscription.getIndeterminateDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryTextColor"), PorterDuff.Mode.MULTIPLY);
        //endregion

        switch_to_auth_view.setText(Html.fromHtml(localizationHelper.localizedString(getString(R.string.already_a_member))));

        //region Select text view remove keyboard when it has focus
        switch_to_auth_view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && currentAuthFragment instanceof BambooRegistrationFragment)
                ((BambooRegistrationFragment) currentAuthFragment).hideKeybard();
        });
        //endregion


        if (tokenModel.isLoggedIn() && isLoggedInInitially)
        {
            hideAuthFragment();
            setThemeOptions(THEME_TAG_REGISTRATION);


            // Only purchase-type views load products here. For any other type a logged-in user is
            // left with the forms hidden and no purchase list.
            if (PAY_PER_VIEW.equals(authViewType) || AuthViewType.SUBSCRIPTION.equals(authViewType) || AuthViewType.OFFLINE_PACKAGE.equals(authViewType)) {

                subscribe_button.setVisibility(View.VISIBLE);
                premium_title_text.setText(localizationHelper.localizedString(getString(R.string.premium_content)));
                premium_title_text.setVisibility(View.VISIBLE);
                subscribe_button.setText(localizationHelper.localizedString(getString(R.string.Purchase)));


                // On TV the product area is moved into content at child index 2. Each removal
                // before addView avoids the IllegalStateException Android throws when a view that
                // already has a parent is added again.
                if (helper.isTvScreen()) {

                    if (containerWrapper != null && containerWrapper.findViewById(R.id.product_fragment) != null) {
                        containerWrapper.removeView(product_fragment);
                    }

                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    product_fragment.setLayoutParams(linearParams);

                    if (content.findViewById(R.id.product_fragment) != null) {
                        content.removeView(product_fragment);
                    }
                    content.addView(product_fragment, 2);

                    // A forced width of 0 makes mLeft 0, so the nested content and the auth
                    // container both get zero side margins.
                    setAuthContainerMargins(false, 0);

                    appLogo.setVisibility(View.GONE);

                    container_premium_sub_primary.setVisibility(View.GONE);
                    // The purchase panel takes 35% of the screen width, for example 672 px on a
                    // 1920 px wide screen.
                    container_premium_subscription.getLayoutParams().width = (int) (helper.getScreenDimensions("width") * 0.35);

                } else {
                    // On a phone, mLeft is 30% of the width and the auth margins are half of that.
                    // A 1080 px screen gives 324, and so 162 px on each side.
                    setAuthContainerMargins(false);
                }

                getPurchaseList();
            }

        } else {

            if (helper.isTvScreen()) {
                setTheme(R.style.AppTheme);
            }

            // Only LOGIN opens the login form. Every other type, including NONE, SIGN_UP and
            // SUBSCRIPTION for a user not logged in, opens registration.
            if (AuthViewType.LOGIN.equals(authViewType)) {
                setThemeOptions(THEME_TAG_LOGIN);
                setauthFragmentHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                showLoginView();
            } else {
                setThemeOptions(THEME_TAG_REGISTRATION);
                setauthFragmentHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                showRegisterView();
                // showRegisterView sets canGoBack to true, and it is reset here so that back on an
                // initial registration screen finishes the activity.
                canGoBack = false;
            }

        }

        setCustomFontsIfNeed();

        setupTheme();

        // TV uses separate terms and privacy links that open full modal web popups. Any exception
        // while wiring them is ignored.
        if (helper.isTvScreen()) {

            try {
                tv_privacy_policy.setOnClickListener(v -> {
                    showPopupFragment("webview", "modal", helper.getUrlFromMobileConfigs("privacyPolicy"), "privacyPolicyUrl", true);
                });

                tv_terms_of_service.setOnClickListener(v -> {
                    showPopupFragment("webview", "modal", helper.getUrlFromMobileConfigs("terms"), "termsOfUseUrl", true);
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Applies the configured colours and selectable backgrounds to the links and buttons.
     * Everything sits in one try block, so the first exception logs an error and leaves the
     * remaining views unstyled.
     */
    private void setupTheme() {

        try {
            subscribe_button.setBackground(uiHelper.getSelectableItemDrawable(
                    pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"),
                    pvpColors.getColorHexStringFromConfig("buttonBorderColor")
            ));
            subscribe_button.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));

            switch_to_auth_view.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
            faq_link.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
            restore_button.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
            terms_of_use_link.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));

            switch_to_auth_view.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            faq_link.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            terms_of_use_link.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            free_trial_message.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            select_option_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            premium_title_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));

            skip_button.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            premium_title_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            tv_landing_header_title.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            tv_landing_subtitle.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "secondaryColor"));

            divider_landing.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));

            // On TV these calls override the link text colours set just above with the
            // secondary-text key.
            if (helper.isTvScreen()) {
                faq_link.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "primaryTextColor"));
                tv_terms_of_service.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "primaryTextColor"));
                tv_privacy_policy.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "primaryTextColor"));
                terms_of_use_link.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "primaryTextColor"));

                tv_terms_of_service.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
                tv_privacy_policy.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));

                container_premium_subscription.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

            }

            cancel_button.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
            skip_button.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));

        } catch (Exception ex) {
            LogUtils.logError("Paid subscription page", ex.getMessage());
        }
    }

    /**
     * canGoBack is true after registration or the subscription view was opened from login. Back
     * then returns to the login form and hides the package detail panel. Otherwise the activity
     * finishes directly.
     */
    @Override
    public void onBackPressed() {
        if (canGoBack) {
            showLoginView();
            hideRegisterView();
            canGoBack = false;
            if (wrapper_dialog_package_detail != null)
                wrapper_dialog_package_detail.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * The cast requires auth_fragment_container to sit in a LinearLayout. The same params object
     * is changed and set back so that the new height is laid out.
     */
    public void setauthFragmentHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) auth_fragment_container.getLayoutParams();
        lp.height = height;
        auth_fragment_container.setLayoutParams(lp);
    }

    /**
     * Opens registration with no prefilled email.
     */
    void showRegisterView() {
        showRegisterView(null);
    }

    /**
     * Shows a plan's name and description in the TV detail panel. This happens only when the user
     * is not both logged in and logged in from the start, and only while the primary premium
     * container is visible. For LOGIN the panel is hidden instead. Exceptions, such as from a null
     * plan, are swallowed.
     */
    public void showPackageDescription(BambooSubscriptionPlan subscriptionPlan) {
        try {
            if (!tokenModel.isLoggedIn() || !isLoggedInInitially) {
                if (helper.isTvScreen() && container_premium_sub_primary.getVisibility() == View.VISIBLE) {
                    if (!authViewType.equals(AuthViewType.LOGIN)) {
                        setupPackageDetailTheme();
                        wrapper_dialog_package_detail.setVisibility(View.VISIBLE);
                        tv_package_detail_description.setText(subscriptionPlan.getDescription());
                        tv_package_detail_title.setText(subscriptionPlan.getName());
                    } else {
                        wrapper_dialog_package_detail.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The panel background is the config background colour darkened by 20%. The title is
     * underlined by OR-ing the underline flag into the existing paint flags.
     */
    private void setupPackageDetailTheme() {

        wrapper_dialog_package_detail.setBackgroundColor(pvpColors.darkenColor(
                pvpColors.getParsingColorFromConfig("backgroundColor"), 0.2f)
        );
        tv_package_detail_title.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
        tv_package_detail_description.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "secondaryColor"));
        tv_package_detail_title.setPaintFlags(tv_package_detail_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (helper.isCustomFontsEnabled()) {
            tv_package_detail_title.setTypeface(helper.getCustomFont("700"));
            tv_package_detail_description.setTypeface(helper.getCustomFont("600"));
        }
    }

    /**
     * Places a new registration form with the given email, hides skip, and sets the registration
     * header. Unless a registration URL form is configured, it then configures the purchase
     * section, the submit button and the terms links.
     */
    void showRegisterView(String identifier) {
        canGoBack = true;
        BambooRegistrationFragment form = new BambooRegistrationFragment_();
        form.setAuthCallback(this);
        form.setEmail(identifier);
        ll_skip_button.setVisibility(View.GONE);
        showAuthFragment(form);
        setupHeaderData(
                localizationHelper.localizedString(getString(R.string.text_registration_header_title)),
                localizationHelper.localizedString(getString(R.string.text_regisration_header_subtitle))
        );

        // With a registration URL form, the method stops here and the button, margins and links
        // keep their previous state.
        if (helper.isCanShowRegistrationUrlForm()) {
            return;
        }

        boolean shouldSetDefaultMargins = false;

        // Purchase is part of sign-up when a paid subscription is required or the view is
        // pay-per-view. On a TV without TV purchase, only the blocking dialog is shown and no
        // product list is loaded.
        if (helper.isPaidSubscriptionRequired() || PAY_PER_VIEW.equals(authViewType)) {

            if (helper.isTvScreen() && !helper.isTvPurchaseEnabled()) {
                // Show Alert Dialog
                purchaseBlocked();
            } else {
                shouldSetDefaultMargins = true;
                // Turning LOGIN into SIGN_UP before getPurchaseList means the purchase fragment
                // and the phone card padding both see SIGN_UP.
                if (authViewType.equals(AuthViewType.LOGIN)) {
                    authViewType = AuthViewType.SIGN_UP;
                }

                getPurchaseList();
            }

            // Runs even when purchase is blocked, so the header and button use the purchase
            // wording in both cases.
            subscribe_button.setTextSize(COMPLEX_UNIT_SP, 15);
            setupHeaderData(
                    localizationHelper.localizedString(getString(R.string.text_registration_header_title_with_purchase)),
                    localizationHelper.localizedString(getString(R.string.text_registration_header_subtitle_with_purchase))
            );

            subscribe_button.setText(localizationHelper.localizedString(getString(R.string.text_registration_header_title_with_purchase)));

        } else {
            // Without purchase, the button is enabled here. On the purchase path getPurchaseList
            // disables it until onPurchaseProductsLoaded.
            subscribe_button.setText(localizationHelper.localizedString(getString(R.string.sign_up)));
            subscribe_button.setEnabled(true);
        }

        setAuthContainerMargins(shouldSetDefaultMargins);
        switch_to_auth_view.setVisibility(View.VISIBLE);
        subscribe_button.setVisibility(View.VISIBLE);
        subscribe_button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        subscribe_button.setGravity(Gravity.CENTER);

        if (helper.hasFreeTrial()) {
            free_trial_message.setVisibility(View.VISIBLE);
        }

        if (helper.isFaqEnabled()) {
            faq_link.setText(localizationHelper.localizedString(getString(R.string.faq)));
            faq_link.setPaintFlags(faq_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            faq_link.setVisibility(View.VISIBLE);
            faq_link.setEnabled(true);
            faq_link.setFocusable(true);
        } else {
            faq_link.setVisibility(View.GONE);
            faq_link.setEnabled(false);
            faq_link.setFocusable(false);
        }


        // Portrait is requested on a phone running any API level except 26, and on any device
        // whose window has FLAG_FULLSCREEN set.
        boolean isFullScreen = (this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if ((!helper.isTvScreen() && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) || isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        switch_to_auth_view.setFocusable(true);
        String termsRow;
        // TV shows the fixed terms and privacy link row. On a phone, one HTML sentence is built
        // from localized pieces depending on which documents are enabled.
        if (helper.isTvScreen()) {
            container_terms_of_use.setVisibility(View.VISIBLE);
            tv_terms_of_service.setText(localizationHelper.localizedString(getString(R.string.terms_of_use)));
            tv_privacy_policy.setText(localizationHelper.localizedString(getString(R.string.privacy_policy)));
        } else {
            // With both documents enabled and untranslated strings, the row reads "By registering,
            // you agree to our Terms & that you have read our Privacy Policy."
            termsRow = localizationHelper.localizedString("By registering, you agree");

            if (helper.isTermsOfUseEnabled()) {
                termsRow += localizationHelper.localizedString(" to our Terms");
                terms_of_use_link.setVisibility(View.VISIBLE);
                terms_of_use_link.setEnabled(true);

            } else {
                terms_of_use_link.setVisibility(View.GONE);
                terms_of_use_link.setEnabled(false);
            }

            if (helper.isPrivacyPolicyEnabled()) {
                if (helper.isTermsOfUseEnabled()) {
                    termsRow += " &";
                }

                termsRow += localizationHelper.localizedString(" that you have read our Privacy Policy.");
                // An enabled privacy policy shows the link even when terms of use are disabled.
                terms_of_use_link.setVisibility(View.VISIBLE);
                terms_of_use_link.setEnabled(true);
                terms_of_use_link.setFocusable(true);
            }

            terms_of_use_link.setText(Html.fromHtml(termsRow));

            // The helper turns parts of the row into clickable spans, which open the documents in
            // half-height web popups.
            spannableHelper.setRegistrationRTermsRow(getSupportFragmentManager(), terms_of_use_link, new SpannableClickListener() {

                @Override
                public void onTermsClicked() {
                    showPopupFragment("webview", "half", helper.getUrlFromMobileConfigs("terms"), "termsOfUseUrl", true);
                }

                @Override
                public void onPrivacyPolicyClicked() {
                    showPopupFragment("webview", "half", helper.getUrlFromMobileConfigs("privacyPolicy"), "privacyPolicyUrl", true);
                }
            });
        }
    }

    /**
     * Sets side margins for the auth container and the views below it. With a forced width, the
     * margins come from that fraction of the screen and the nested content is also given margins.
     * Without one, the margins come from the screen type.
     */
    private void setAuthContainerMargins(Boolean withDefaultValue, double... forcedWidth) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int width = BambooUiUtils.getScreenWidth();
        // This evaluates to 0.3 of the width on a phone and 0.03 on a TV. For example, a 1920 px
        // TV gives mLeft 57.6 and 28 px per side.
        double mLeft = width * (((withDefaultValue || !helper.isTvScreen()) && !helper.isTvScreen()) ? 0.3 : 0.03);

        // A forced fraction overrides mLeft. For 0.4 on a 1920 px screen, mLeft is 768, the nested
        // margins are 768 / 1.3 = 590 px, and the auth margins are 384 px.
        if (forcedWidth.length > 0) {
            mLeft = width * forcedWidth[0];
            int nestedMargin = (int) (mLeft / 1.3);
            // The nested content gets its own params, separate from the auth container below
            LinearLayout.LayoutParams nestedParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            nestedParams.setMargins(nestedMargin, 0, nestedMargin, 0);
            container_nestedview_content.setLayoutParams(nestedParams);
        } else if(helper.isTvScreen()) {

            LinearLayout.LayoutParams nestedLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            container_nestedview_content.setLayoutParams(nestedLayoutParams);
        }

        //region Auth Container
        int authLayoutMargin = (int) (mLeft / 2.0);

        linearParams.setMargins(authLayoutMargin, 0, authLayoutMargin, 0);
        auth_fragment_container.setLayoutParams(linearParams);

        free_trial_message.setPadding(authLayoutMargin, 0, authLayoutMargin, 0);
        //endregion

        if (!helper.isTvScreen()) {
            // The same params object is handed to several views, so changing it later would change
            // all of them together.
            terms_of_use_link.setLayoutParams(linearParams);
            faq_link.setLayoutParams(linearParams);
        }

        ll_skip_button.setLayoutParams(linearParams);
    }

    /**
     * Shows a non-cancelable alert explaining that purchase is unavailable on TV, followed by the
     * website text. Its OK button moves to the login form.
     */
    void purchaseBlocked() {


        new AlertDialog.Builder(this)
                .setTitle(localizationHelper.localizedString(getString(R.string.premium_content)))
                .setMessage(localizationHelper.localizedString(getString(R.string.tv_purchase_locked)) + helper.getWebsiteText())
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.ok)), (dialogInterface, i) -> switch_to_auth_view())
                .setCancelable(false)
                .show();
    }

    /**
     * Used only for a logged-in user. On TV the product area is moved into content at index 2 and
     * the auth margins are set with a forced 0.4 fraction. Then SUBSCRIPTION is set before
     * getPurchaseList, so the new purchase fragment receives that type. Any exception is
     * swallowed.
     */
    void showSubscriptionView() {
        try {
            if (tokenModel.isLoggedIn()) {

                if (helper.isTvScreen()) {
                    containerWrapper.removeView(product_fragment);

                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );


                    product_fragment.setLayoutParams(linearParams);

                    // The index-based removal avoids adding the view a second time when it already
                    // sits in content.
                    if (content.indexOfChild(product_fragment) > -1) {
                        int index = content.indexOfChild(product_fragment);
                        content.removeViewAt(index);
                    }
                    content.addView(product_fragment, 2);


                    setAuthContainerMargins(false, 0.4);

                    appLogo.setVisibility(View.GONE);
                }

                setThemeOptions(THEME_TAG_REGISTRATION);

                authViewType = AuthViewType.SUBSCRIPTION;

                subscribe_button.setVisibility(View.VISIBLE);
                restore_button.setVisibility(View.VISIBLE);
                cancel_button.setVisibility(View.VISIBLE);
                premium_title_text.setVisibility(View.VISIBLE);

                subscribe_button.setText(localizationHelper.localizedString(getString(R.string.purchase)));

                // From here on, content names this local string and not the LinearLayout field
                // used above.
                SpannableString content = new SpannableString(localizationHelper.localizedString(getString(R.string.restore_purchases)));
                // Underlines the whole localized label, from index 0 to its length.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                restore_button.setText(content);
                restore_button.setFocusable(true);
                cancel_button.setText(localizationHelper.localizedString(getString(R.string.cancel)));

                getPurchaseList();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Hides the purchase area and its buttons without touching the auth forms.
     */
    void hideSubscriptionView() {
        product_fragment.setVisibility(View.GONE);
        subscribe_button.setVisibility(View.GONE);
        cancel_button.setVisibility(View.GONE);
        restore_button.setVisibility(View.GONE);
        premium_title_text.setVisibility(View.GONE);
    }

    /**
     * Hides the registration extras, gives the auth container full height, and switches to the
     * login background, ready for showLoginView.
     */
    void hideRegisterView() {
        product_fragment.setVisibility(View.GONE);
        subscribe_button.setVisibility(View.GONE);
        switch_to_auth_view.setVisibility(View.GONE);
        free_trial_message.setVisibility(View.GONE);
        faq_link.setVisibility(View.GONE);
        terms_of_use_link.setVisibility(View.GONE);
        free_trial_message.setVisibility(View.GONE);
        setauthFragmentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setThemeOptions(THEME_TAG_LOGIN);
    }

    /**
     * The AndroidAnnotations subclass runs the body as a task on the main thread instead of
     * calling it in place.
     */
    @UiThread()
    void showLoginView() {

        try {
            // The login fragment created below is always given LOGIN as its view type.
            if (!authViewType.equals(AuthViewType.LOGIN)) {
                authViewType = AuthViewType.LOGIN;
            }
            setAuthContainerMargins(false);
            BambooLoginFragment loginFormView = new BambooLoginFragment_();
            loginFormView.setAuthCallback(this);
            loginFormView.setViewType(authViewType);
            showAuthFragment(loginFormView);
            setupHeaderData(
                    localizationHelper.localizedString(getString(R.string.text_login_header_title)),
                    localizationHelper.localizedString(getString(R.string.text_login_header_subtitle))
            );

            // Skip is offered only when configuration allows it and the launching intent did not
            // forbid it.
            if (helper.isAllowSkip() && canSkip) {
                skip_button.setText(localizationHelper.localizedString(getString(R.string.skip)));
                ll_skip_button.setVisibility(View.VISIBLE);
                skip_button.setEnabled(true);
                skip_button.setPaintFlags(skip_button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                ll_skip_button.setVisibility(View.GONE);
            }

            if (PAY_PER_VIEW.equals(authViewType)) {
                subscribe_button.setText(localizationHelper.localizedString(getString(R.string.sign_in_and_purchase)));
                getPurchaseList();
                subscribe_button.setVisibility(View.VISIBLE);

                if (helper.isTermsOfUseEnabled()) {
                    terms_of_use_link.setVisibility(View.VISIBLE);
                    terms_of_use_link.setEnabled(true);
                } else {
                    terms_of_use_link.setVisibility(View.INVISIBLE);
                    terms_of_use_link.setEnabled(false);
                }
            } else {
                subscribe_button.setVisibility(View.GONE);
            }

            // TV shows the terms and privacy link row and, when enabled, the FAQ link. On a phone
            // the terms link is hidden on the login form.
            if (helper.isTvScreen()) {
                container_terms_of_use.setVisibility(View.VISIBLE);
                tv_privacy_policy.setPaintFlags(tv_privacy_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_terms_of_service.setPaintFlags(tv_privacy_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_terms_of_service.setText(localizationHelper.localizedString(getString(R.string.terms_of_use)));
                tv_privacy_policy.setText(localizationHelper.localizedString(getString(R.string.privacy_policy)));
                if (helper.isFaqEnabled()) {
                    faq_link.setVisibility(View.VISIBLE);
                }
            } else {
                terms_of_use_link.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            LogUtils.logError("PAIDSUBSCRIPTIONACTIVITY-->", ex.toString());
        }
    }

    /**
     * On a phone, the landing header is hidden. On TV, the header is hidden when both texts are
     * null, and the subtitle is hidden when it is empty. The logo is loaded with the bundled logo
     * as placeholder. Exceptions are swallowed.
     */
    public void setupHeaderData(String title, String subtitle) {
        try {

            if (!helper.isTvScreen()) {
                if (container_landing != null) container_landing.setVisibility(View.GONE);
                return;
            }

            if (title == null && subtitle == null) {
                container_landing.setVisibility(View.GONE);
                return;
            }

            container_landing.setVisibility(View.VISIBLE);
            tv_landing_header_title.setText(title);

            if (subtitle.length() > 0) {
                tv_landing_subtitle.setText(subtitle);
                tv_landing_subtitle.setVisibility(View.VISIBLE);
            } else {
                tv_landing_subtitle.setVisibility(View.GONE);
            }

            Picasso.with(this).load(helper.getLogoUrl())
                    .placeholder(R.drawable.app_logo)
                    .into(iv_landing_logo);
        } catch (Exception ignored) {

        }
    }

    /**
     * Hides the purchase area and the login extras, and switches to the registration background
     * before a registration form is shown.
     */
    void hideLoginView() {
        product_fragment.setVisibility(View.GONE);
        subscribe_button.setVisibility(View.GONE);
        terms_of_use_link.setVisibility(View.GONE);
        setauthFragmentHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setThemeOptions(THEME_TAG_REGISTRATION);
    }

    /**
     * Records the form as currentAuthFragment and replaces whatever the auth container holds.
     * commit throws IllegalStateException once the state has been saved, so the code retries with
     * commitAllowingStateLoss. A second failure is ignored and the form is not shown.
     */
    void showAuthFragment(Fragment clientStartFragment) {

        // Sets the product area's own params back on it unchanged, which only requests a new
        // layout pass.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_fragment.getLayoutParams();
        product_fragment.setLayoutParams(lp);

        auth_fragment_container.setVisibility(View.VISIBLE);
        currentAuthFragment = clientStartFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.auth_fragment_container, clientStartFragment);
        try {
            fragmentTransaction.commit();
        } catch (Exception ex) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Removes the current form and collapses the container to height 0, then hides it and the
     * switch link. currentAuthFragment is left pointing at the removed form.
     */
    void hideAuthFragment() {

        if (currentAuthFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(currentAuthFragment);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) auth_fragment_container.getLayoutParams();
            lp.height = 0;
            auth_fragment_container.setLayoutParams(lp);

            try {
                fragmentTransaction.commit();
            } catch (Exception ex) {
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception ignored) {
                }
            }
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_fragment.getLayoutParams();
        product_fragment.setLayoutParams(lp);
        switch_to_auth_view.setVisibility(View.GONE);
        auth_fragment_container.setVisibility(View.GONE);
    }

    /**
     * With a background image for the tag, Glide loads it under a black overlay. The overlay alpha
     * is 80 of 255 (about 31%) on TV and 125 (about 49%) on a phone. Without an image, plain
     * config colours are used instead.
     */
    public void setThemeOptions(String tag) {

        String backgroundUrl = helper.getBackgroundImage(tag);

        if (backgroundUrl != null && !backgroundUrl.isEmpty()) {

            Glide.with(this)
                    .load(backgroundUrl)
                    .into(activity_registration_image_bg);

            activity_registration_image_bg.setVisibility(View.VISIBLE);
            wrapper_auth_overlay.setVisibility(View.VISIBLE);
            wrapper_auth_overlay.setBackgroundColor(Color.BLACK);

            if (helper.isTvScreen()) {
                // The TV panels get the background colour at the given transparency values, 60 for
                // the primary panel and 98 for the secondary one.
                container_premium_sub_primary.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 60));
                container_premium_sub_secondary.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 98));
                wrapper_auth_overlay.getBackground().setAlpha(80);
            } else {
                wrapper_auth_overlay.getBackground().setAlpha(125);
            }
        } else {

            if (helper.isTvScreen()) {
                wrapper_auth_overlay.setVisibility(View.GONE);

                container_premium_sub_secondary.setBackgroundColor(pvpColors.darkenColor(
                        pvpColors.getParsingColorFromConfig("backgroundColor"), 0.2f)
                );
                container_premium_sub_primary.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
            } else {
                activity_registration_image_bg.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
            }

        }
    }

    /**
     * Leaves registration for the login form. Called from the OK button of the blocked-purchase
     * dialog.
     */
    void switch_to_auth_view() {
        hideRegisterView();
        showLoginView();
    }

    /**
     * Applies the configured custom font by weight: "600" for titles and "400" for buttons and
     * links. The TV-only links are handled only on TV.
     */
    private void setCustomFontsIfNeed() {
        if (!helper.isCustomFontsEnabled()) {
            return;
        }

        premium_title_text.setTypeface(helper.getCustomFont("600"));
        select_option_text.setTypeface(helper.getCustomFont("600"));
        subscribe_button.setTypeface(helper.getCustomFont("400"));
        switch_to_auth_view.setTypeface(helper.getCustomFont("400"));
        free_trial_message.setTypeface(helper.getCustomFont("400"));
        terms_of_use_link.setTypeface(helper.getCustomFont("400"));
        faq_link.setTypeface(helper.getCustomFont("400"));
        skip_button.setTypeface(helper.getCustomFont("400"));

        if (helper.isTvScreen()) {
            tv_terms_of_service.setTypeface(helper.getCustomFont("400"));
            tv_privacy_policy.setTypeface(helper.getCustomFont("400"));
        }
    }

    public void setLoaderVisibility(int visibility) {
        progress_subscription.setVisibility(visibility);
    }

    /**
     * The work is posted to a Handler so it runs after the current click has finished. A logged-in
     * user starts the purchase through the purchase fragment. Otherwise the button logs in through
     * the login form, or submits the registration form only when validateInput returns 0.
     */
    @Click()
    void subscribe_button() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (tokenModel.isLoggedIn()){
                    if (purchaseFragment != null)
                        purchaseFragment.subscribe_button();
                } else if (currentAuthFragment instanceof BambooLoginFragment) {
                    ((BambooLoginFragment) currentAuthFragment).login_button();
                } else if (currentAuthFragment instanceof BambooRegistrationFragment) {
                    if (((BambooRegistrationFragment) currentAuthFragment).validateInput() == 0) {
                        ((BambooRegistrationFragment) currentAuthFragment).submit_button();
                    }
                }
            }
        });
    }

    /**
     * The loader shown here is hidden again when a RESTORE_SUCESS or FAILURE dismissal arrives.
     */
    @Click()
    void restore_button() {
        if (purchaseFragment != null) {
            setLoaderVisibility(View.VISIBLE);
            purchaseFragment.restorePurchases();
        }
    }

    /**
     * Drops the stored user and session, then returns from the subscription view to a plain login
     * form.
     */
    @Click()
    void cancel_button() {
        tokenModel.cleanUser();
        authViewType = AuthViewType.LOGIN;
        hideSubscriptionView();
        showLoginView();
    }

    @Click
    void faq_link() {
        showPopupFragment("webview", "modal", helper.getUrlFromMobileConfigs("faqUrl"), "faqUrl", true);
    }

    /**
     * Each call creates a new frameless dialog. Its nav item is built by the helper from the
     * arguments, and the optional flags are passed through.
     */
    void showPopupFragment(String pageType, String displayType, String url, String labelKey, boolean... key) {
        popupFragment = new BambooPopupFragment_();
        popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
        popupFragment.navItem = helper.buildPopupFragmentItem(pageType, displayType, url, labelKey, key);
        popupFragment.show(getSupportFragmentManager(), "BambooPopupFragment");
    }

    /**
     * Disables the subscribe button until onPurchaseProductsLoaded and fades the product area back
     * in after the hide methods set it GONE. It then replaces the product container with a new
     * purchase fragment. That fragment captures authViewType as it is now and reports to this
     * activity as both listener and purchase listener.
     */
    void getPurchaseList() {
        subscribe_button.setEnabled(false);

        uiUtils.fadeIn(product_fragment);

        String selectText = localizationHelper.localizedString(getString(R.string.select_an_option));

        if (helper.isTvScreen()) {
            selectText = localizationHelper.localizedString(getString(R.string.text_select_package));
        } else {
            if (authViewType == AuthViewType.SIGN_UP) {
                // For phone sign-up the cards get 10% of the screen width as side padding, for
                // example 108 px on a 1080 px screen.
                int cardWrapperMargin = (int) (helper.getScreenDimensions("width") * 0.1);
                product_fragment.setPadding(cardWrapperMargin, 0, cardWrapperMargin, 0);
            }
        }

        select_option_text.setText(selectText);

        purchaseFragment = new BambooPurchaseFragment_();
        purchaseFragment.setAuthViewType(authViewType);
        purchaseFragment.listener = this;
        purchaseFragment.setPurchaseListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.product_fragment, purchaseFragment);

        try {
            // Same fallback as in showAuthFragment: when commit throws after the state has been
            // saved, the code retries with commitAllowingStateLoss.
            fragmentTransaction.commit();
        } catch (Exception ex) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every activity result to the current purchase fragment, so results delivered to
        // the activity reach the purchase flow.
        if (purchaseFragment != null)
            purchaseFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the gallery and finishes with the skip code.
     */
    @Click
    void skip_button() {
        enterGallery();
        setResult(ACTIVITY_SKIP_RESULT_CODE);
        finish();
    }

    /**
     * Starts the gallery through its generated AndroidAnnotations subclass.
     */
    void enterGallery() {
        Intent intent = new Intent(this, BambooGalleryActivity_.class);
        startActivity(intent);
    }

    /**
     * Called from the login form to open registration prefilled with the given email.
     */
    @Override
    public void onSignUpClicked(String email) {
        hideLoginView();
        showRegisterView(email);
    }

    /**
     * Called after sign-in when a subscription is still needed. It hides both forms and shows the
     * purchase view, and back returns to login.
     */
    @Override
    public void onSubscriptionRequired() {
        hideLoginView();
        hideAuthFragment();
        canGoBack = true;
        showSubscriptionView();
    }

    /**
     * Saves the new credentials, then decides whether purchase must follow. That happens when a
     * purchase fragment exists and either a required subscription is not yet completed or the view
     * is pay-per-view. A user not yet logged in first gets a token with those credentials.
     * Otherwise the flow returns to the login form.
     */
    @Override
    @UiThread
    public void onSignUpSuccess(String userId, String password, Boolean isSubscriptionCompleted) {
        sharedPreferences.loggedInUserId().put(userId);
        sharedPreferences.loggedInUserPass().put(password);

        if (purchaseFragment != null && ((helper.isPaidSubscriptionRequired() && !isSubscriptionCompleted) || PAY_PER_VIEW.equals(authViewType))) {
            if (!tokenModel.isLoggedIn()) {

                final PvpLogin user = new PvpLogin(userId, password, helper.getInstanceID());

                tokenModel.getToken(user, new PvpTokenModelCallback() {
                    @Override
                    public void tokenRequestSuccess() {
                        // Marking the user as initially logged in means a later SUCCESS dismissal
                        // skips opening the gallery, and a FAILURE keeps the user.
                        isLoggedInInitially = true;
                        purchaseFragment.subscribe_button();
                    }

                    @Override
                    public void tokenRequestFail(String s, boolean ... confirm) {

                    }
                });

            } else {
                purchaseFragment.subscribe_button();
            }
        } else {
            // DO LOGIN
            hideRegisterView();
            showLoginView();
        }
    }

    /**
     * Re-enables the subscribe button. The "select an option" prompt is shown only to a logged-in
     * user with more than one product, so a count of 1 hides it.
     */
    @Override
    public void onPurchaseProductsLoaded(int productCount) {
        subscribe_button.setEnabled(true);

        if (tokenModel.isLoggedIn() && productCount > 1) {
            select_option_text.setVisibility(View.VISIBLE);
        } else {
            select_option_text.setVisibility(View.GONE);
        }
    }

    /**
     * After sign-in, the purchase fragment decides whether a purchase still has to be made.
     */
    @Override
    public void onSignInSuccess() {
        if (purchaseFragment != null)
            purchaseFragment.purchaseIfNeeded();
    }

    /**
     * Handles the end of a purchase or restore dialog. FAILURE hides the loader and, unless the
     * user was logged in from the start or the view is SUBSCRIPTION, clears the user.
     */
    @Override
    public void onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult result) {
        LogUtils.logDebug("DIALOGFRAGMENT DISMISS", result.toString());
        switch (result) {
            case FAILURE:

                setLoaderVisibility(View.GONE);

                if (!isLoggedInInitially && !AuthViewType.SUBSCRIPTION.equals(authViewType)) {
                    tokenModel.cleanUser();
                }

                // Outside SUBSCRIPTION, and when no paid subscription is required, failure ends
                // the activity with the failure code. Otherwise the screen stays and only the
                // registration spinner is stopped.
                if (!AuthViewType.SUBSCRIPTION.equals(authViewType) && !helper.isPaidSubscriptionRequired()) {
                    setResult(ACTIVITY_PURCHASE_FAILURE_RESULT_CODE);
                    finish();
                } else {
                    if (currentAuthFragment instanceof BambooRegistrationFragment) {
                        ((BambooRegistrationFragment) currentAuthFragment).hideProgress();
                    }
                }
                break;
            case SUCCESS:

                // The gallery is opened only for users who were not logged in when the screen
                // started. The success code is set in both cases.
                if (!isLoggedInInitially) {
                    enterGallery();
                }

                setResult(ACTIVITY_PURCHASE_SUCCESS_RESULT_CODE);
                finish();
                break;
            case CANCEL:
            case DEFAULT:
                // Cancel or default dismissal finishes only when purchase is optional and the view
                // is not SUBSCRIPTION. Otherwise the user stays on the purchase screen.
                if (!AuthViewType.SUBSCRIPTION.equals(authViewType) && !helper.isPaidSubscriptionRequired()) {
                    setResult(ACTIVITY_PURCHASE_CANCEL_RESULT_CODE);
                    finish();
                }
                break;
            // After a successful restore, both the purchase and registration views are hidden and
            // the login form is shown. As the last case it needs no break.
            case RESTORE_SUCESS:
                setLoaderVisibility(View.GONE);
                hideSubscriptionView();
                hideRegisterView();
                showLoginView();
        }
    }
}
