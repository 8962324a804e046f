/*
 * Runs a login screen. When views are injected it localizes and themes the form, decides which
 * links and buttons show, and logs in automatically if credentials were saved. A submitted login
 * passes through a chain of model callbacks: token request, current-user fetch, then either a
 * purchase check or a purchase fetch. The chain then routes to a splash-screen account switch, the
 * host's auth callback, a playback channel lookup, or the gallery. The progress bar's visibility
 * serves as the in-flight flag that blocks repeat submissions. The token, user and purchase-check
 * failure paths all hide it again.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.IAuthCallback;
import com.evdevia.bamboomobileui.view.activity.BambooForgotPasswordActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity;
import com.evdevia.bamboomobileui.view.activity.BambooSplashScreenActivity_;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment_;
import com.evdevia.bamboomobileui.view.item.BambooCustomEditText;
import com.evdevia.pvpclient.models.PvpBaseModel;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.PvpUserPurchaseModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each model call passes this fragment as its callback, so every asynchronous result comes back
 * through one of the overrides below.
 */
public class BambooLoginFragment extends Fragment implements PvpTokenModelCallback, PvpUserModelCallback,
        PvpChannelModelCallback, PvpUserPurchaseModel.PvpUserPurchasesCallback, PvpUserPurchaseModel.PvpUserLoginPurchaseVerifyCallback {

    public static final String ACIVITY_INTENT_ACTION_LOGIN_MODAL = "loginModal";
    public static final String ACTIVITY_INTENT_ACTION_REGISTER = "registerAction";
    public static final int ACTIVITY_REQUEST_CODE_REGISTER = 1;
    public static final int ACTIVITY_REQUEST_CODE_MODAL = 2;
    public static final int ACTIVITY_RESULT_CODE_REGISTER_SUCCESS = 1;
    public static final int ACTIVITY_RESULT_CODE_REGISTER_CANCEL = 2;
    /**
     * Layout
     */
    RelativeLayout activity_login;
    /**
     * AndroidAnnotations fills these view fields before afterViews runs, and they are null until
     * then.
     */
    @ViewById(R.id.email_edit_text)
    BambooCustomEditText email_edit_text;
    @ViewById(R.id.password_edit_text)
    BambooCustomEditText password_edit_text;
    @ViewById(R.id.login_button)
    Button login_button;
    @ViewById(R.id.sign_up_button_text)
    TextView sign_up_button_text;
    @ViewById(R.id.forgot_password_button)
    TextView forgot_password_button;
    @ViewById(R.id.faq_button)
    TextView faq_button;
    @ViewById(R.id.privacy_and_terms_row)
    TextView privacy_and_terms_row;
    @ViewById(R.id.logo)
    ImageView appLogo;
    @ViewById(R.id.login_progress_bar)
    ProgressBar login_progress_bar;
    @ViewById(R.id.info_help_message)
    TextView infoHelp;
    @ViewById(R.id.ll_buttons)
    LinearLayout ll_buttons;
    @ViewById(R.id.til_email)
    TextInputLayout til_email;
    @ViewById(R.id.til_password)
    TextInputLayout til_password;
    @Bean
    BambooUiUtils uiUtils;
    /**
     * Holds the host activity intent's action as read in afterViews, and can be null when the
     * intent has no action.
     */
    String action = "";
    @Bean
    PvpLocalizationHelper pvpLocalizationHelper;
    @Bean
    PvpColors pvpColors;
    @Bean
    PvpHelper helper;
    @Bean
    PvpTokenModel pvpTokenModel;
    @Bean
    PvpUserModel pvpUserModel;
    /**
     * Generated preferences wrapper holding the saved login id and password, the account instance
     * id, the currently playing item, and the device id sent to analytics.
     */
    @Pref
    SharedPreferences_ sharedPreferences;
    @Bean
    PvpBaseModel baseModel;
    /**
     * A new one is built for each submitted login and handed to the token model.
     */
    PvpLogin pvpLogin;
    @Bean
    PvpUserPurchaseModel userPurchaseModel;
    @Bean
    PvpChannelModel channelModel;


    private IAuthCallback authCallback;
    /**
     * Overwritten by every popup opened from this screen: first-launch, forgot-password, FAQ,
     * terms and privacy.
     */
    private BambooPopupFragment popupFragment;
    /**
     * Set in userRequestSuccess and read by handleSuccessLogin for the instance comparison, so a
     * successful user fetch must come first.
     */
    private PvpUser pvpUser;
    private BambooUiHelper uiHelper;
    /**
     * Stays null unless setViewType is called; every check calls equals on the constant, so null
     * is treated as not pay-per-view.
     */
    private AuthViewType viewType;
    /**
     * Static, so it is shared by all instances; only the forgot-password handler writes it.
     */
    private static Intent intent;

    @AfterViews
    void afterViews() {
        Log.d("Debug", "ENTERED_LOGIN_ACTIVITY");
        setFirebaseLogin("entered_login", "ENTERED_LOGIN_ACTIVITY");
        // uiHelper must exist before setupTheme runs a few lines below, since it builds the button
        // backgrounds there.
        uiHelper = new BambooUiHelper(getContext());
        setCustomFontsIfNeed();

        // The forceRtl config value is cast to Boolean and unboxed, so it must be present as a
        // non-null Boolean when the key exists.
        if (helper.getConfig().mobile.containsKey("forceRtl")) {
            if ((Boolean) helper.getConfig().mobile.get("forceRtl")) {
                getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        if (!pvpLocalizationHelper.isRtl()) {
            sign_up_button_text.setGravity(Gravity.START);
            forgot_password_button.setGravity(Gravity.END);
        } else {

            sign_up_button_text.setGravity(Gravity.START);
            forgot_password_button.setGravity(Gravity.END);
        }

        sign_up_button_text.setText(
                pvpLocalizationHelper.localizedString(helper.getSignupTitle())
        );

        login_button.setText(
                pvpLocalizationHelper.localizedString(helper.getLoginTitle())
        );

        // Username mode also drops the email-format check in login_button, so the hint and the
        // validation stay in step.
        if (helper.isUsernameHint()) {
            til_email.setHint(pvpLocalizationHelper.localizedString(getString(R.string.username)));
        } else {
            til_email.setHint(pvpLocalizationHelper.localizedString(getString(R.string.email)));
        }
        setupTheme();

        til_password.setHint(pvpLocalizationHelper.localizedString(getString(R.string.password)));

        forgot_password_button.setText(
                pvpLocalizationHelper.localizedString(getString(R.string.forgot_password))
        );

        faq_button.setText(
                pvpLocalizationHelper.localizedString(getString(R.string.faq))
        );
        // Html.fromHtml renders the localized markup; setPrivacyAndTermsRow later wraps this
        // rendered text, so its span offsets count visible characters, not markup.
        privacy_and_terms_row.setText(
                Html.fromHtml(pvpLocalizationHelper.localizedString(getString(R.string.terms_and_privacy_login)))
        );



        action = getActivity().getIntent().getAction();

        // Tints the indeterminate spinner by multiplying it with the configured primary text
        // color.
        login_progress_bar.getIndeterminateDrawable()
                .setColorFilter(pvpColors.getParsingColorFromConfig("primaryTextColor"), PorterDuff.Mode.MULTIPLY);

        // These three controls start hidden and disabled and are turned back on below only when
        // their conditions hold; forgot-password is always re-enabled.
        forgot_password_button.setVisibility(View.GONE);
        forgot_password_button.setEnabled(false);

        faq_button.setVisibility(View.GONE);
        faq_button.setEnabled(false);

        privacy_and_terms_row.setVisibility(View.GONE);
        privacy_and_terms_row.setEnabled(false);
        boolean isFullscreen = (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

        // && binds tighter than ||, so this reads as (not TV and SDK is not O) or fullscreen; a TV
        // activity in fullscreen is therefore still locked to portrait.
        if (!helper.isTvScreen() && Build.VERSION.SDK_INT != Build.VERSION_CODES.O || isFullscreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        forgot_password_button.setVisibility(View.VISIBLE);
        forgot_password_button.setEnabled(true);

        if (helper.isFaqEnabled() && !helper.isTvScreen()) {
            faq_button.setVisibility(View.VISIBLE);
            faq_button.setEnabled(true);
        }

        // The pay-per-view view type never shows the terms and privacy row.
        if (!AuthViewType.PAY_PER_VIEW.equals(viewType)) {
            if (helper.isPrivacyPolicyEnabled() && helper.isTermsOfUseEnabled()) {
                privacy_and_terms_row.setVisibility(View.VISIBLE);
                privacy_and_terms_row.setEnabled(true);
                setPrivacyAndTermsRow();
            }
        }

        String infoText = "";
        // Any value under loginInfoText is turned into text with toString; an empty result hides
        // the help message.
        if (helper.getConfig().mobile.containsKey("loginInfoText")) {
            infoText = helper.getConfig().mobile.get("loginInfoText").toString();
        }

        if (!TextUtils.isEmpty(infoText)) {
            infoHelp.setText(infoText);
            infoHelp.setVisibility(View.VISIBLE);
        } else infoHelp.setVisibility(View.GONE);

        // Show register button
        if (enableRegister()) {
            sign_up_button_text.setVisibility(View.VISIBLE);
        }

        // Pay-per-view hides the button row but forces sign-up visible whatever enableRegister
        // returns.
        if (AuthViewType.PAY_PER_VIEW.equals(viewType)) {
            ll_buttons.setVisibility(View.GONE);
            sign_up_button_text.setVisibility(View.VISIBLE);
        }

        String loginEmail = sharedPreferences.loggedInUserId().get();
        String loginPassword = sharedPreferences.loggedInUserPass().get();

        // Both saved values must be non-null and non-empty. tokenRequestFail resets them to empty
        // strings, so a failed automatic login is not repeated on the next launch.
        if (loginEmail != null && loginPassword != null) {
            if (loginEmail.length() > 0 && loginPassword.length() > 0) {
                email_edit_text.setText(loginEmail);
                password_edit_text.setText(loginPassword);
                // Runs the same validation and request path as a tap on the button.
                login_button();
            }
        }

        handleFirstLaunchIfNeeded();
        // On TV the email field takes focus so remote navigation starts in the form.
        if (helper.isTvScreen()) {
            email_edit_text.requestFocus();
        }
    }

    /**
     * Configures button colors and logo image.
     */
    private void setupTheme() {
        // Every styling step shares one try block with an empty catch, so an exception at any step
        // silently skips all the steps after it.
        try {

            // TV hides the logo; other screens load the configured logo URL into it through Glide.
            if (helper.isTvScreen()) appLogo.setVisibility(View.GONE);
            else Glide.with(getContext()).load(helper.getLogoUrl()).into(appLogo);

            login_button.setBackground(
                    uiHelper.getSelectableItemDrawable(
                            pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"),
                            pvpColors.getColorHexStringFromConfig("buttonBorderColor")
                    ));
            // Replaces the button background on every focus change. Focused uses the bordered
            // drawable, filled with the primary color lightened by 0.2 and given a 2dp border
            // stroke. Unfocused uses the plain rounded drawable with the secondary color. Until
            // the first focus change, the selectable drawable set just above stays in place.
            login_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {
                    GradientDrawable currentButton = (GradientDrawable) ContextCompat.getDrawable(
                            getContext(),
                            hasFocus ? R.drawable.rounded_border_button : R.drawable.rounded_button
                    );

                    int fromColor = hasFocus ? pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"), 0.2f)
                            : pvpColors.getParsingColorFromConfig("buttonSecondaryColor");

                    int toColor = hasFocus ? pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"), 0.2f)
                            : pvpColors.getParsingColorFromConfig("buttonSecondaryColor");
                    // Start and end colors are the same value, so the gradient draws as one flat
                    // fill.
                    currentButton.setColors(new int[]{fromColor, toColor});
                    if (hasFocus) {
                        currentButton.setStroke(helper.convertDpToPixel(2f), pvpColors.getParsingColorFromConfig("buttonBorderColor"));
                    }
                    view.setBackground(currentButton);
                }
            });


            forgot_password_button.setBackground(
                    uiHelper.getSelectableItemDrawable(
                            pvpColors.getColorHexStringFromConfig("buttonBorderColor")
                    ));

            sign_up_button_text.setBackground(
                    uiHelper.getSelectableItemDrawable(
                            pvpColors.getColorHexStringFromConfig("buttonBorderColor")
                    ));

            faq_button.setBackground(
                    uiHelper.getSelectableItemDrawable(
                            pvpColors.getColorHexStringFromConfig("buttonBorderColor")
                    ));

            sign_up_button_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryColor"));
            sign_up_button_text
                    .setPaintFlags(sign_up_button_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            sign_up_button_text.setTypeface(null, Typeface.BOLD);
            login_button.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
            infoHelp.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            privacy_and_terms_row.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));

            forgot_password_button.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryColor"));
            // Copies the sign-up text's paint flags, which already carry the underline set a few
            // lines up, so this line depends on running after that one.
            forgot_password_button
                    .setPaintFlags(sign_up_button_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            forgot_password_button.setTypeface(null, Typeface.BOLD);
            faq_button.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            email_edit_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));
            password_edit_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));

            // Both input layouts get the helper's text input style after their edit texts are
            // colored.
            uiHelper.setTextInputStyle(getContext(), til_email);
            uiHelper.setTextInputStyle(getContext(), til_password);

        } catch (Exception e) {
        }

    }

    /**
     * Gives every text control on the form the custom font looked up under "400", but only when
     * custom fonts are enabled in config; afterViews calls it before setupTheme.
     */
    private void setCustomFontsIfNeed(){
        if (helper.isCustomFontsEnabled()) {
            email_edit_text.setTypeface(helper.getCustomFont("400"));
            password_edit_text.setTypeface(helper.getCustomFont("400"));
            login_button.setTypeface(helper.getCustomFont("400"));
            sign_up_button_text.setTypeface(helper.getCustomFont("400"));
            forgot_password_button.setTypeface(helper.getCustomFont("400"));
            faq_button.setTypeface(helper.getCustomFont("400"));
            privacy_and_terms_row.setTypeface(helper.getCustomFont("400"));
            infoHelp.setTypeface(helper.getCustomFont("400"));
        }
    }

    /**
     * Shows popup if first time opening the app
     */
    void handleFirstLaunchIfNeeded() {
        // Reads the firstTimePage config entry as a HashMap. A missing entry shows nothing, and a
        // value of another type throws a cast exception that the empty catch absorbs. Nothing here
        // marks the app as visited.
        if (!helper.hasVisitedApp()) {
            try {
                HashMap popupConfig = (HashMap) helper.getConfig().mobile.get("firstTimePage");
                if (popupConfig != null) {
                    popupFragment = new BambooPopupFragment_();
                    // TV screens use the account dialog style; other screens use the no-padding
                    // style.
                    popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, helper.isTvScreen() ? R.style.AccountDialogStyle : R.style.NoPaddingDialog);
                    popupFragment.navItem = popupConfig;
                    popupFragment.show(getActivity().getSupportFragmentManager(), "BambooPopupFragment");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Widens the view to 80% when registration is enabled
     *
     * @param view -> view to update
     */
    void updatePercentLayout(View view) {
        // The view's layout params must be PercentRelativeLayout params or the cast throws. When
        // registration is enabled the width becomes 80 percent, and requestLayout applies it.
        if (enableRegister()) {
            PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
            lp.getPercentLayoutInfo().widthPercent = 0.8f;
            view.requestLayout();
        }
    }

    /**
     * Action when user chooses to register
     */
    @Click(R.id.sign_up_button_text)
    void sign_up_button_text() {
        // Passes the typed email so the host can reuse it; with no callback set, the tap does
        // nothing.
        if (authCallback != null) {
            authCallback.onSignUpClicked(email_edit_text.getText().toString());
        }
    }


    /**
     * Action when user chooses to login
     */
    @Click(R.id.login_button)
    public void login_button() {
        String email = email_edit_text.getText().toString();
        String password = password_edit_text.getText().toString();

        // A visible progress bar means a login is already in flight, so a second tap only shows a
        // wait toast.
        if (login_progress_bar.getVisibility() == View.VISIBLE) {
            String message;
            message = pvpLocalizationHelper.localizedString(
                    getString(R.string.please_wait_text)
            );
            toastMessage(getContext(), message, Toast.LENGTH_LONG);
            return;
        }

        // Rejects an id that fails the email pattern unless username mode is on, and rejects an
        // empty id. It also rejects a password whose length changes when trimmed: "abc " has
        // length 4 but trims to 3. An empty password passes, since trimming leaves its length at
        // 0.
        if ((!helper.isUsernameHint() && !isEmailValid(email)) || email.length() < 1
                || password.length() != password.trim().length()) {
            String message;
            message = pvpLocalizationHelper.localizedString(
                    getString(R.string.login_incorrect_credentials)
            );
            toastMessage(getContext(), message, Toast.LENGTH_LONG);
        } else {
            // The progress bar is shown before the request so any re-entry during the request hits
            // the in-flight check above.
            showProgress();
            pvpLogin = new PvpLogin(
                    email,
                    password,
                    helper.getInstanceID()
            );

            String deviceId = PvpHelper.getDeviceId(getContext());
            // The device token is tagged with the platform name "Amazon" or "Android", depending
            // on the helper's device check.
            pvpLogin.setDeviceToken(deviceId,helper.isAmazonDevice()?"Amazon":"Android");

            // The result returns through tokenRequestSuccess or tokenRequestFail.
            pvpTokenModel.getToken(pvpLogin, this);
        }
    }

    /**
     * Action when user chooses to reset his password
     */
    @Click(R.id.forgot_password_button)
    void forgot_password_button() {
        // With no configured URL, or on TV, the native forgot-password activity opens. Otherwise
        // the URL opens in a modal webview popup.
        String url = helper.getUrlFromMobileConfigs("forgotPasswordUrl");
        if (url == null || url.isEmpty()) {
            intent = new Intent(getActivity(), BambooForgotPasswordActivity_.class);
            startActivity(intent);
        } else {
            if (helper.isTvScreen()) {
                intent = new Intent(getActivity(), BambooForgotPasswordActivity_.class);
                startActivity(intent);
            } else {
                popupFragment = new BambooPopupFragment_();
                popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, helper.isTvScreen() ? R.style.AccountDialogStyle : R.style.NoPaddingDialog);
                popupFragment.navItem = helper.buildPopupFragmentItem("webview", "modal", url, "forgotPasswordUrl");
                // Shows through the fragment's own manager, whereas the other popups here use the
                // activity's support manager.
                popupFragment.show(getFragmentManager(), "BambooPopupFragment");
            }
        }
    }

    /**
     * Shows the FAQ page
     */
    @Click(R.id.faq_button)
    void faq_button() {
        System.out.println("Showing faq modal");
        // Opens the configured FAQ URL in a modal webview popup using the no-padding style.
        popupFragment = new BambooPopupFragment_();
        popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
        popupFragment.navItem = helper.buildPopupFragmentItem("webview",
                "modal",
                helper.getUrlFromMobileConfigs("faqUrl"),
                "faqUrl", true);
        popupFragment.show(getActivity().getSupportFragmentManager(), "BambooPopupFragment");
    }

    /**
     * Makes the terms and privacy parts of the row open their pages, hides the row on TV
     */
    public void setPrivacyAndTermsRow() {
        ClickableSpan termsSpan, privacySpan;

        if (!helper.isTvScreen()) {
            // Wraps the row's current text, which afterViews already rendered from localized HTML,
            // so the spans land on the visible characters.
            SpannableString str = new SpannableString(privacy_and_terms_row.getText());
            // Opens the configured terms URL in a half-height webview popup.
            termsSpan = new ClickableSpan() {
                public void onClick(View textView) {
                    System.out.println("Showing faq modal");
                    popupFragment = new BambooPopupFragment_();
                    popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
                    popupFragment.navItem = helper.buildPopupFragmentItem("webview",
                            "half",
                            helper.getUrlFromMobileConfigs("terms"),
                            "termsOfUseUrl", true);
                    popupFragment.show(getActivity().getSupportFragmentManager(), "BambooPopupFragment");
                }

                // Overriding without calling super keeps the row's own text color and only adds
                // the underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };

            // Opens the configured privacy policy URL in a half-height webview popup, styled the
            // same way as the terms link.
            privacySpan = new ClickableSpan() {
                public void onClick(View textView) {
                    System.out.println("Showing faq modal");
                    popupFragment = new BambooPopupFragment_();
                    popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
                    popupFragment.navItem = helper.buildPopupFragmentItem("webview",
                            "half",
                            helper.getUrlFromMobileConfigs("privacyPolicy"),
                            "privacyPolicyUrl", true);
                    popupFragment.show(getActivity().getSupportFragmentManager(), "BambooPopupFragment");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };

            try {
                // Fixed span positions of the terms and privacy texts
                if (!pvpLocalizationHelper.isRtl()) {
                    // Offsets are fixed per direction and not measured from the text. setSpan
                    // throws when an offset passes the text length, and the catch then leaves the
                    // row as plain text. For example, an LTR text of 50 characters gets the terms
                    // span at 36 to 41, but the privacy span at 69 throws and is skipped.
                    str.setSpan(termsSpan, 36, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(privacySpan, 69, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    str.setSpan(termsSpan, 20, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(privacySpan, 60, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } catch (Exception e) {

            }

            privacy_and_terms_row.setText(str);
            // Without LinkMovementMethod the clickable spans would not receive taps.
            privacy_and_terms_row.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // TV screens never show this row, even after afterViews has made it visible.
            privacy_and_terms_row.setVisibility(View.GONE);
            privacy_and_terms_row.setEnabled(false);
        }
    }

    /**
     * Checks if inputted email is valid
     *
     * @param email -> to check
     * @return boolean
     */
    private boolean isEmailValid(String email) {
        // The pattern runs on the untrimmed string, so a trailing space makes an otherwise valid
        // address fail.
        return email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Callback
     */
    @Override
    public void tokenRequestSuccess() {

        // The next step of the chain: the result arrives in userRequestSuccess or userRequestFail.
        pvpUserModel.getCurrentUser(this);
    }

    /**
     * Callback
     */
    @Override
    public void tokenRequestFail(String message, boolean... retry) {

        // The typed email is logged as the data of the login_failed event.
        if (email_edit_text != null) {
            setFirebaseLogin("login_failed", email_edit_text.getText().toString());
        }
        hideProgress();

        // Clearing the saved credentials keeps afterViews from retrying an automatic login that
        // has just failed.
        sharedPreferences.loggedInUserId().put("");
        sharedPreferences.loggedInUserPass().put("");
        String defaultMessage = pvpLocalizationHelper.localizedString(
                getString(R.string.login_incorrect_credentials)
        );
        // A null or empty message, as sent by userRequestFail, falls back to the localized
        // incorrect-credentials text.
        if (message == null || message.isEmpty()) {
            message = defaultMessage;
        }
        toastMessage(getContext(), message, Toast.LENGTH_LONG);

    }

    /**
     * Callback onLogin
     */
    @Override
    public void userRequestSuccess(PvpUser user) {
        setFirebaseLogin("login", email_edit_text.getText().toString());
        pvpUser = user;

        // When a paid subscription is required, users with neither special rights nor the bypass
        // go through purchase checking, answered in userLoginPurchaseVerifyCallback or
        // userLoginPurchaseVerifyFail. Everyone else only has purchases fetched, answered in
        // userPurchaseCallback.
        if (helper.isPaidSubscriptionRequired() && !pvpUser.isSpecialRightsUser() &&!pvpUser.bypassPurchaseRestriction()) {
            userPurchaseModel.verifyLoginPurchase(this);
        } else {
            userPurchaseModel.getUserPurchase(this);
        }
    }

    /**
     * Callback after the user purchases are fetched
     */
    @Override
    public void userPurchaseCallback() {
        handleSuccessLogin();
    }

    /**
     * Callback on login purchase verify, if purchase is valid, login the user
     */
    @Override
    public void userLoginPurchaseVerifyCallback(Boolean isValid) {

        // Credentials are saved before the result is checked. If the purchase is invalid and no
        // auth callback is set, tokenRequestFail then clears them again.
        sharedPreferences.loggedInUserId().put(email_edit_text.getText().toString());
        sharedPreferences.loggedInUserPass().put(password_edit_text.getText().toString());

        // isValid is a Boolean that is unboxed here, so a null value would throw.
        if (isValid) {
            handleSuccessLogin();
        } else {
            if (isProgressShowing()) {
                hideProgress();
            }
            if (authCallback != null) {
                authCallback.onSubscriptionRequired();
            } else {
                tokenRequestFail(getString(R.string.login_validation_error_toast));

            }
        }
    }

    @Override
    public void userLoginPurchaseVerifyFail() {
        // Hides the progress bar first, then reports through tokenRequestFail, which also clears
        // the saved credentials.
        if (isProgressShowing()) {
            hideProgress();
        }
        tokenRequestFail(getString(R.string.login_validation_error_toast));
    }

    /**
     * Logs firebase event
     *
     * @param event -> event name
     * @param data  -> data event name
     */
    void setFirebaseLogin(String event, String data) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        Bundle params = new Bundle();
        // Each event carries the stored device id and the data string; the userId is added only
        // while the helper reports a current user.
        params.putString("user_udid", sharedPreferences.userDeviceId().get());
        if (helper.getCurrentUser() != null) {
            params.putString("userId",helper.getCurrentUser() != null ? helper.getCurrentUser().id : null);
        }
        params.putString("data", data);
        firebaseAnalytics.logEvent(event, params);
    }

    /**
     * Handle actions on successful login
     */
    void handleSuccessLogin() {
        // Hides the spinner before any routing, so the channel callbacks that run later do not
        // need to.
        if (isProgressShowing()) {
            hideProgress();
        }

        sharedPreferences.loggedInUserId().put(email_edit_text.getText().toString());
        sharedPreferences.loggedInUserPass().put(password_edit_text.getText().toString());

        // Routing checks run in order, and the first match wins. A different account instance is
        // stored and then reloaded through the splash screen. Pay-per-view goes to the auth
        // callback, and a playbackOnStart config leads to a channel lookup. Anything else opens
        // the gallery. For example, a stored instance "a" with a user instance "b" switches
        // account even in pay-per-view.
        if (!sharedPreferences.pvpInstanceId().get().equals(pvpUser.instance)) {
            sharedPreferences.pvpInstanceId().put(pvpUser.instance);
            setFirebaseLogin("switch_account", pvpUser.instance);
            switchAccount();
        } else if (AuthViewType.PAY_PER_VIEW.equals(viewType)) {
            // No null check here, so the pay-per-view view type needs an auth callback set before
            // login completes.
            authCallback.onSignInSuccess();
        } else if (helper.getConfig().mobile.containsKey("playbackOnStart")) {
            getCurrentlyPlayingItem();
        } else {
            enterGallery();
            try {
                // Closes the host when it is the paid-subscription activity; with any other host
                // the cast throws, and the catch ignores it.
                BambooPaidSubscriptionActivity activity = (BambooPaidSubscriptionActivity) getContext();
                activity.finish();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens gallery
     */
    void enterGallery() {
        // Reached from the default login route and from every channel callback, including the
        // failure one, so playback lookup problems still end in the gallery.
        Intent intent = new Intent(getActivity(), BambooGalleryActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens the splash screen to load the new account
     */
    void switchAccount() {
        // Starts the splash screen for the newly stored instance without finishing the current
        // activity.
        startActivity(new Intent(getActivity(), BambooSplashScreenActivity_.class));
    }

    /**
     * Called to get the item user was last watching (or get the default one if app is launched first time)
     */
    public void getCurrentlyPlayingItem() {
        // The stored type must be non-null for the length check. When it is empty, the
        // playbackOnStart config value is used and saved, so later launches read it from
        // preferences.
        String type = sharedPreferences.currentlyPlayingItemType().get();
        String id = sharedPreferences.currentlyPlayingItemId().get();
        if (type.length() == 0) {
            type = (String) helper.getConfig().mobile.get("playbackOnStart");
            sharedPreferences.currentlyPlayingItemType().put(type);
        }
        // Only "channel" with a non-empty saved id fetches that one channel, as with id "abc".
        // Every other case fetches the channel list, and the list callback plays its first entry.
        switch (type) {
            case "channel":
                if (id != null) {
                    if (id.length() > 0) channelModel.getChannel(id, this, true);
                    else channelModel.getChannels(this, true);
                } else {
                    channelModel.getChannels(this, true);
                }
                break;
            default:
                channelModel.getChannels(this, true);
        }
    }

    /**
     * Callback, called after success fetch of channel
     */
    @Override
    public void channelRequestSuccess(PvpChannel channel) {
        // Records the channel as currently playing before opening the gallery.
        uiUtils.setCurrentlyPlayingChannel(channel);
        enterGallery();
    }

    /**
     * Callback, called after success fetch of channel
     */
    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {
        // An empty or null list opens the gallery without setting a channel; otherwise the first
        // channel is used as if fetched alone.
        if (channels == null || channels.isEmpty()) {
            enterGallery();
            return;
        }
        channelRequestSuccess(channels.get(0));
    }

    @Override
    public void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int i) {

    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
        // A schedule result is handled exactly like a single fetched channel.
        channelRequestSuccess(channel);
    }

    /**
     * Callback, called when the channel request fails
     */
    @Override
    public void channelRequestFail() {
        // A failed channel lookup still finishes the login by opening the gallery.
        enterGallery();
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {

    }

    /**
     * Called on get user request fails
     */
    @Override
    public void userRequestFail() {
        // The empty message makes tokenRequestFail show its default incorrect-credentials text.
        tokenRequestFail("");
    }

    /**
     * Checks if register button should be visible or not
     *
     * @return Boolean
     */
    private Boolean enableRegister() {
        // Three independent rules, any one of which enables registration. The first is a non-TV
        // screen with registration not disabled. The second is a required paid subscription on an
        // Amazon device, TV or not. The third is a TV with TV registration enabled. For example,
        // an Amazon TV with a paid subscription and TV registration off still returns true.
        Boolean register = false;

        if (!helper.isTvScreen() && !helper.disableRegistration()) {
            register = true;
        }

        if (helper.isPaidSubscriptionRequired() && helper.isAmazonDevice()) {
            register = true;
        }

        if (helper.isTvScreen() && helper.isEnableTvRegistration()) {
            register = true;
        }

        return register;
    }

    /**
     * Shows toast message
     *
     * @param message  message
     * @param duration duration of toast
     */
    void toastMessage(Context context, String message, int duration) {
        // Posting to the main looper lets model callbacks on other threads show toasts, but
        // getActivity must be non-null at call time.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.post(() -> {
            try {
                Spannable mSpannable = new SpannableStringBuilder(message);
                // Enlarges the whole message 1.35 times and always shows it long; the duration
                // argument is only used in the fallback when the span path throws.
                mSpannable.setSpan(new RelativeSizeSpan(1.35f), 0, message.length(), 0);
                Toast.makeText(context, mSpannable, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(context, message, duration).show();

            }
        });
    }

    /**
     * Shows the progress bar and disables the login button
     */
    void showProgress() {
        // Exceptions are swallowed, for example when a view field is still null.
        try {
            login_button.setClickable(false);
            login_progress_bar.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the progress bar and enables the login button
     */
    void hideProgress() {
        try {
            login_button.setClickable(true);
            login_progress_bar.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Returns is progress bar visible
     */
    boolean isProgressShowing() {
        try {
            // Returns false if the check throws, so callers then skip hiding the progress bar.
            return (login_progress_bar.getVisibility() == View.VISIBLE);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The callback receives sign-up taps, subscription-required results and pay-per-view success.
     */
    public void setAuthCallback(IAuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    /**
     * afterViews and handleSuccessLogin both read this, so it must be set before views are
     * injected for the pay-per-view layout to apply.
     */
    public void setViewType(AuthViewType viewType) {
        this.viewType = viewType;
    }
}
