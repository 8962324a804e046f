/*
 * Settings screen that shows either a signed-in profile with an inline edit form or an anonymous
 * login and sign-up prompt, along with language, picture-in-picture, notification, support,
 * purchase and account-switch sections. afterViews is the entry point. It localizes labels, hides
 * the purchase sections by default, registers a receiver for the "userLoginChanged" broadcast,
 * applies theme colors and fonts, and then calls setupData, which decides each section's
 * visibility from the login state, config helpers and device manufacturer. myAccountMode switches
 * between the read-only profile and the edit form, and it shares editView and currentUser with
 * submit_button and onbackPressed. Billing is prepared for either the Amazon store or the in-app
 * billing helper. Each network call, such as deleting the account, updating the profile or
 * restoring purchases, is bracketed by showProgress and hideProgress.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaltura.client.utils.LogUtils;
import com.onesignal.OneSignal;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonIapManager;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchaseInterface;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchasingListener;
import com.evdevia.bamboobilling.iab_utils.IabResult;
import com.evdevia.bamboobilling.iab_utils.InAppBillingHelper;
import com.evdevia.bamboobilling.iab_utils.Inventory;
import com.evdevia.bamboobilling.iab_utils.Purchase;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.AuthViewType;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.activity.BambooGalleryActivity;
import com.evdevia.bamboomobileui.view.activity.BambooPaidSubscriptionActivity_;
import com.evdevia.bamboomobileui.view.activity.BambooSplashScreenActivity_;
import com.evdevia.bamboomobileui.view.adapter.BambooPurchasedPackageAdapter;
import com.evdevia.bamboomobileui.view.adapter.BambooSettingsListAdapter;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooChangeAccountDialog_;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpUserInstanceModel;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpPurchase;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.objects.PvpUserInstances;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the callback target for the user model (profile updates and purchase restore), the
 * user-instance model (account switching), billing helper setup and Amazon purchasing, so those
 * models report straight back into this fragment.
 */
public class BambooSettingsFragment extends Fragment
        implements PvpUserModelCallback, AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
        InAppBillingHelper.QueryInventoryFinishedListener, InAppBillingHelper.OnIabPurchaseFinishedListener,
        InAppBillingHelper.OnIabSetupFinishedListener, PvpAmazonPurchaseInterface,
        PvpUserModel.PvpUserPurchaseRestoreCallback, PvpUserInstanceModel.PvpPvpUserInstanceModelCallback {

    PvpHelper pvpHelper;
    PvpColors pvpColors;
    BambooSettingsListAdapter settingsListAdapter;
    PvpLocalizationHelper localizationHelper;
    PvpTokenModel tokenModel;
    BambooUiUtils uiUtils;
    SharedPreferences_ sharedPreferences;
    PvpUserModel userModel;
    PvpEncryptionHelper encryptionHelper;
    PvpUserInstanceModel userInstanceModel;
    /**
     * Snapshot of the signed-in user, taken when myAccountMode(false) runs. The edit form is
     * filled from it, and submit_button compares each field against it so that only changed values
     * are sent.
     */
    PvpUser currentUser;
    /**
     * Instance name picked in the account dialog. switch_account_submit_btn turns it back into an
     * instance id by matching on the name.
     */
    private String selectedAccount;
    /**
     * Name of the instance whose id equals pvpHelper.getInstanceID(). It stays null until
     * setSwitchAccountView finds a match.
     */
    private String currInstanceName = null;
    /**
     * Countdown start for submit_button. Email, first name and last name each count one, and the
     * password pair counts two, so a fully valid form brings it to exactly 0.
     */
    final int NUM_OF_INPUTS = 5;
    /**
     * Result codes compared against pvpHelper.passwordValidation. Any value other than 1 marks
     * both password fields red, and codes 2–4 each pick a specific toast.
     */
    final int PASSWORD_VALID = 1;
    final int PASSWORD_NOT_MATCH = 2;
    final int PASSWORD_TOO_SHORT = 3;
    final int PASSWORD_WITH_SPACES = 4;
    private BambooUiHelper uiHelper;
    CardView card_setting_profile_header, cv_profile_header_edit;
    ProgressBar settings_progress_view;
    LinearLayout setting_section_notifications, container_support,
            setting_section_restorepurchase, settings_purchases_section, cancel_membership_section, how_to_cancel_membership_section,
            setting_subsection_membership, ll_buttons, first_name_linear_layout, last_name_linear_layout,
            email_linear_layout, password_linear_layout, confirm_password_linear_layout, anonymous_ll, account_option_container;
    TextView how_to_cancel_membership_text, restore_purchase_text, cancel_membership_section_text,
            delete_account;
    LinearLayout setting_profile_header, switch_account_top, switch_account_bottom, switch_account,
            setting_purchasedpackage_contaner, settings_support_container, switch_account_submit;
    RelativeLayout container_settings_primary, container_settings_lists, fragment_settings_poweredby, fragment_settings_main_view;
    RecyclerView rv_purchased_packages;
    Button submit_button, cancel_button, anonymous_login, anonymous_signup, switch_account_submit_btn;
    EditText first_name_edit, last_name_edit, email_edit_text, password, confirm_password;
    TextView current_account_text, account_option_label, tv_change_language_text, tv_pipselection_description,
            tv_pipselection_title, tv_setting_profile_initial, tv_setting_username, account_logout_label,
            restore_purchase_labeltext, fragment_settings_poweredby_title, fragment_settings_version_text,
            account_text_title, purchasd_packages_labeltext, settings_support_label,
            anonymous_text, tv_membership_sectionheader_title, tv_setting_email, first_name_title, last_name_title,
            email_text_title, password_title, confirm_password_title, cancel_membership_description, tv_purchases_sectionheader_title,
            tv_notification_title, tv_notification_description, tv_languageselection_title, tv_header_editprofile,
            tv_header_support, tv_header_account_option, tv_header_settings;
    ImageView fragment_settings_poweredby_image, iv_support_link, iv_cancelmember_link, iv_cancelmember_info_link,
            iv_setting_account_logout, iv_setting_cancelmembership, iv_setting_restorepurchase, iv_purchased_packages,
            iv_setting_notification_icon, iv_settings_support, iv_settings_bg, iv_setting_pip_icon, iv_setting_language_icon,
            iv_setting_account_delete, iv_landing_logo;
    SwitchCompat switch_notification, switch_pip;
    TextView tv_landing_header_title, tv_landing_subtitle;
    LinearLayout container_settings, container_account_delete, divider_landing, container_landing,
            fragment_account_settings, language_section, pip_section, container_account_logout;
    ImageButton edit_details_button;
    NestedScrollView settings_scrollview;
    /**
     * Created once in afterViews, guarded by a null check so it is registered only once, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver loginReceiver;
    /**
     * Null until onIabSetupFinished stores the helper from uiUtils. getPurchaseItems does nothing
     * while it is null.
     */
    InAppBillingHelper iabHelper;
    private BambooPopupFragment popupFragment;
    private AlertDialog.Builder logoutDialog;
    /**
     * Set to true by setupData or setupPurchasePackages when there are plans or stored purchases
     * for a signed-in user. myAccountMode toggles the purchase sections only when this is true, so
     * otherwise they keep whatever visibility setupData gave them.
     */
    private boolean displayPurchaseSections;
    private PvpAmazonIapManager amazonIapManager;
    /**
     * Built on the first setupPurchasePackages call and then refilled with setLists, so reloading
     * the settings reuses the same adapter.
     */
    private BambooPurchasedPackageAdapter mPurchaseAdapter;
    private boolean refreshOnResume = false;
    /**
     * Cleared by setupData when both the language and PiP sections are hidden. myAccountMode reads
     * it so that the settings container is not shown again when returning to view mode.
     */
    private boolean settingsAvailable = true;
    /**
     * getUserInstances replaces this with an empty list and userInstanceSuccess replaces it with
     * the server list. myAccountMode calls isEmpty on it, so it must be assigned before the first
     * myAccountMode call.
     */
    private ArrayList<PvpUserInstances> userInstances;
    /**
     * True while the edit form is showing. onbackPressed reads it to decide whether Back only
     * closes the form.
     */
    private boolean editView = false;

    public BambooSettingsFragment() {
        // Purchase sections start off and are turned on only once setupData or
        // setupPurchasePackages finds plans or purchases.
        displayPurchaseSections = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Assumes every view field and every helper field (pvpHelper, pvpColors, localizationHelper,
     * tokenModel, userModel and so on) is already assigned before it runs. It dereferences them
     * without null checks.
     */
    void afterViews() {
        // Build-time resource flag. Even when it is true, TV screens never get the notification
        // section.
        boolean isNotificationSettingDisplayed = getContext().getResources().getBoolean(R.bool.app_notifications);
        uiHelper = new BambooUiHelper(getContext());
        setToolbar();
        setVersionText();
        setPoweredBy();
        // Must run before setupData. setupData can reach myAccountMode, which calls
        // userInstances.isEmpty(), and this call is what first assigns that list.
        getUserInstances();
        // If the notification preference or views throw, the exception is dropped, and the section
        // keeps the visibility the layout gave it.
        try {
            if (isNotificationSettingDisplayed && !pvpHelper.isTvScreen()) {
                setting_section_notifications.setVisibility(View.VISIBLE);
                switch_notification.setChecked(sharedPreferences.notificationsEnabled().get());
            } else {
                setting_section_notifications.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // Each label is built by looking up the resource string and passing it through
        // localizationHelper.localizedString, so the text follows the language chosen in the
        // language dialog.
        tv_purchases_sectionheader_title.setText(localizationHelper.localizedString(getString(R.string.purchases)));
        cancel_membership_section_text.setText(localizationHelper.localizedString(getString(R.string.cancel_membership)));
        how_to_cancel_membership_text
                .setText(localizationHelper.localizedString(getString(R.string.how_to_cancel_membership)));
        restore_purchase_text.setText(localizationHelper.localizedString(getString(R.string.restore)));
        restore_purchase_labeltext.setText(localizationHelper.localizedString(getString(R.string.restore_purchases)));
        first_name_title.setText(localizationHelper.localizedString(getString(R.string.first_name)));
        last_name_title.setText(localizationHelper.localizedString(getString(R.string.last_name)));
        email_text_title.setText(localizationHelper.localizedString(getString(R.string.email)));
        password_title.setText(localizationHelper.localizedString(getString(R.string.password)));
        confirm_password_title.setText(localizationHelper.localizedString(getString(R.string.confirm_password)));
        cancel_button.setText(localizationHelper.localizedString(getString(R.string.cancel)));
        submit_button.setText(localizationHelper.localizedString(getString(R.string.submit)));
        anonymous_text.setText(localizationHelper.localizedString(getString(R.string.anonymous_text)));
        // The login and sign-up button titles come from pvpHelper config rather than resources,
        // but they are localized the same way.
        anonymous_login.setText(localizationHelper.localizedString(pvpHelper.getLoginTitle()));
        anonymous_signup.setText(localizationHelper.localizedString(pvpHelper.getSignupTitle()));
        tv_pipselection_title.setText(localizationHelper.localizedString(getString(R.string.pip)));
        tv_pipselection_description.setText(localizationHelper.localizedString(getString(R.string.pip_description)));
        account_logout_label.setText(localizationHelper.localizedString(getString(R.string.log_out)));
        tv_header_support.setText(localizationHelper.localizedString(getString(R.string.settings_support)));
        tv_notification_title.setText(localizationHelper.localizedString(getString(R.string.notification)));
        tv_notification_description.setText(localizationHelper.localizedString(getString(R.string.notification_description)));
        tv_header_editprofile.setText(localizationHelper.localizedString(getString(R.string.edit_details)));
        tv_header_settings.setText(localizationHelper.localizedString(getString(R.string.settings)));
        tv_header_account_option.setText(localizationHelper.localizedString(getString(R.string.account_option_text)));
        delete_account.setText(localizationHelper.localizedString(getString(R.string.delete)));
        account_option_label.setText(localizationHelper.localizedString(getString(R.string.delete_account_text)));
        // Colors are read by config key. The progress spinner is tinted with the primary color
        // using MULTIPLY, so the drawable's own shading is kept.
        fragment_settings_main_view.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
        settings_progress_view.getIndeterminateDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"), PorterDuff.Mode.MULTIPLY);
        // All purchase and membership sections start hidden and disabled. setupData turns them
        // back on only for non-TV devices with purchase encryption on, at least one subscription
        // plan and a signed-in user.
        settings_purchases_section.setEnabled(false);
        settings_purchases_section.setVisibility(View.GONE);
        restore_purchase_text.setEnabled(false);
        cancel_membership_section.setVisibility(View.GONE);
        cancel_membership_section_text.setEnabled(false);
        how_to_cancel_membership_section.setVisibility(View.GONE);
        how_to_cancel_membership_text.setEnabled(false);

        if (loginReceiver == null) {
            // Each "userLoginChanged" broadcast reruns setupData through reloadSettings, so the
            // screen switches between profile and anonymous mode without being recreated.
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reloadSettings();
                }
            };
            getActivity().registerReceiver(loginReceiver, new IntentFilter("userLoginChanged"));
        }

        // Theme runs before data so that the colors and drawables set here exist before setupData
        // and myAccountMode change visibility. setupTheme also colors the switch thumbs from the
        // stored preferences.
        setupTheme();
        setupData();

        tv_change_language_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeLanguageDialog(view);
            }
        });

        tv_change_language_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                System.out.println(b);
            }
        });

        // The preference is written first because setupSwitchTheme reads the stored value, not the
        // switch, to decide the thumb color.
        switch_pip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.isPipEnabled().put(isChecked);
                setupSwitchTheme();
            }
        });

        // The notification listener is attached only off TV, matching the rule above that hides
        // the section on TV. The push service is disabled whenever the switch is off.
        if (!pvpHelper.isTvScreen()) {
            switch_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sharedPreferences.notificationsEnabled().put(isChecked);
                    OneSignal.disablePush(!isChecked);
                    setupSwitchTheme();
                }
            });
        }

        // The edit card grows by 20% while it has focus and returns to normal size when focus
        // leaves, giving a visible focus cue.
        cv_profile_header_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cv_profile_header_edit.setScaleX(1.2f);
                    cv_profile_header_edit.setScaleY(1.2f);

                } else {
                    cv_profile_header_edit.setScaleX(1f);
                    cv_profile_header_edit.setScaleY(1f);
                }
            }
        });


    }

    void container_account_logout() {
        // The cast requires the host to be a BambooGalleryActivity. Any other host throws
        // ClassCastException here.
        BambooGalleryActivity activity = (BambooGalleryActivity) getActivity();
        activity.showLogOUtDialog();
    }

    void delete_account() {
        // Asks for confirmation first. Only the positive button deletes the account, and the
        // negative button and cancelling both just close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(localizationHelper.localizedString(getString(R.string.delete_account_text)))
                .setMessage(localizationHelper.localizedString(getString(R.string.delete_account_confirm)))
                .setCancelable(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_leave_app_dialog_yes_btn)), (dialog12, e) -> {
                    // Progress is shown before the delete request and hidden in both the success
                    // and failure callbacks.
                    showProgress();
                    userModel.deleteUserAccount(new PvpUserModel.PvpUserDeleteCallback() {
                        @Override
                        public void userDeleteSuccess() {
                            hideProgress();
                            // The toast is posted with runOnUiThread so it appears on the main
                            // thread no matmatter which thread the delete callback arrives on.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.user_delete_success)), Toast.LENGTH_LONG).show();
                                }
                            });

                            // After a successful delete the session is ended through
                            // tokenModel.logout.
                            tokenModel.logout();
                        }

                        @Override
                        public void userDeleteFailed(String message) {

                            hideProgress();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.registration_something_went_wrong_toast)), Toast.LENGTH_LONG).show();
                                }
                            });


                        }
                    });

                })
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_leave_app_dialog_no_btn)), (dialog1, which) -> {

                })
                .create();


        // Dialog buttons exist only once the dialog is shown, so the focus handling is installed
        // in the show listener rather than right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);


                // Focus moves to the negative ("no") button after 300 ms, so a stray confirm press
                // does not delete the account.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        negativeButton.requestFocus();
                    }
                }, 300);


                // Each dialog button grows to 1.3 times its size while focused and returns to
                // normal size when focus leaves.
                negativeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            view.setScaleX(1.3f);
                            view.setScaleY(1.3f);

                        } else {
                            view.setScaleX(1f);
                            view.setScaleY(1f);
                        }
                    }
                });

                positiveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            view.setScaleX(1.3f);
                            view.setScaleY(1.3f);

                        } else {
                            view.setScaleX(1f);
                            view.setScaleY(1f);
                        }
                    }
                });

            }

        });
        dialog.show();
    }


    /**
     * Rebuilds section visibility from current state and can run repeatedly, through afterViews
     * and reloadSettings. The whole body shares one try, so an exception at any step skips every
     * later visibility decision and only logs the error.
     */
    private void setupData() {
        try {
            // The billing backend is chosen by manufacturer. Only an exact "Amazon" match uses the
            // Amazon store, and every other device uses the in-app billing helper.
            if (Build.MANUFACTURER.equals("Amazon")) {
                setupAmazonIAP();
            } else {
                setupAndroidIAP();
            }

            // A signed-in user gets the read-only profile (myAccountMode(false)). Everyone else
            // gets the anonymous login and sign-up panel.
            if (tokenModel.isLoggedIn()) {
                myAccountMode(false);
            } else {
                setSettingsAnonymousMode();
            }

            // The language picker appears only when there are at least two languages to choose
            // from. The section takes focus, and its click is forwarded to the text view through
            // language_section.
            if (localizationHelper.availableLanguages().size() > 1) {
                language_section.setVisibility(View.VISIBLE);
                language_section.setFocusable(true);
                language_section.setEnabled(true);
                language_section.requestFocus();
                tv_change_language_text.setEnabled(true);
                tv_change_language_text.setFocusable(false);
                tv_change_language_text.requestFocus();

                tv_languageselection_title.setText(localizationHelper.localizedString(getString(R.string.language)));
                tv_change_language_text.setText(localizationHelper.getLanguageName());
            } else {
                language_section.setVisibility(View.GONE);
                tv_change_language_text.setEnabled(false);
                tv_change_language_text.setFocusable(false);
            }

            // PiP needs config support for both PiP mode and background playback, a non-TV screen,
            // and API 24 (N) or newer. The switch starts from the stored preference.
            if (pvpHelper.pipMode() && pvpHelper.isAllowBackgroundPlayback()
                    && !pvpHelper.isTvScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pip_section.setVisibility(View.VISIBLE);
                switch_pip.setChecked(sharedPreferences.isPipEnabled().get());
            } else {
                pip_section.setVisibility(View.GONE);
            }

            // The support row is shown only when a support email is configured. It is made
            // clickable and focusable only off TV, where it can open an email app.
            if (!pvpHelper.getSupportEmail().isEmpty()) {
                settings_support_container.setVisibility(View.VISIBLE);
                settings_support_label.setText(pvpHelper.getSupportEmail());
                boolean focusable = !pvpHelper.isTvScreen();
                container_support.setClickable(focusable);
                container_support.setFocusable(focusable);
            } else {
                settings_support_container.setVisibility(View.GONE);
            }

            // Purchase sections apply only off TV and only when purchase encryption is on. Amazon
            // devices read the plan list keyed "Amazon", and all others pass null.
            if (!pvpHelper.isTvScreen() && encryptionHelper.encryptPurchases()) {
                List<String> items = null;

                if (Build.MANUFACTURER.equals("Amazon")) {
                    items = pvpHelper.getSubscriptionPlans("Amazon");
                } else {
                    items = pvpHelper.getSubscriptionPlans(null);
                }


                // The membership, cancel and restore rows need at least one plan and a current
                // user. Without them only the restore row is explicitly hidden here.
                if (items.size() > 0 && pvpHelper.getCurrentUser() != null) {


                    displayPurchaseSections = true;
                    settings_purchases_section.setVisibility(View.VISIBLE);
                    restore_purchase_text.setEnabled(true);

                    cancel_membership_section.setVisibility(View.VISIBLE);
                    cancel_membership_section_text.setEnabled(true);
                    how_to_cancel_membership_section.setVisibility(View.VISIBLE);
                    how_to_cancel_membership_text.setEnabled(true);

                    // The membership container itself is made non-interactive, and the inner text
                    // views handle the clicks.
                    setting_subsection_membership.setEnabled(false);
                    setting_subsection_membership.setClickable(false);
                    setting_section_restorepurchase.setVisibility(View.VISIBLE);
                } else {
                    setting_section_restorepurchase.setVisibility(View.GONE);
                }

                // Purchased packages are checked separately from plans, so stored purchases can
                // show the purchases section even when the plan list is empty.
                setupPurchasePackages();

            }
            // Only language and PiP count toward the settings container, so hiding both hides the
            // whole container.
            if (language_section.getVisibility() == View.GONE && pip_section.getVisibility() == View.GONE) {
                settingsAvailable = false;
            }
            if (settingsAvailable) {
                container_settings.setVisibility(View.VISIBLE);
            } else {
                container_settings.setVisibility(View.GONE);
            }

            // On TV the edit buttons and support arrow are hidden. The landing header shows
            // "settings" with the config logo, which falls back to the bundled app logo while
            // loading.
            if (pvpHelper.isTvScreen()) {
                ll_buttons.setVisibility(View.GONE);
                iv_support_link.setVisibility(View.GONE);
                tv_landing_header_title.setText(localizationHelper.localizedString(getString(R.string.settings)));
                tv_landing_subtitle.setVisibility(View.GONE);
                Glide.with(this)
                        .load(pvpHelper.getLogoUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.app_logo).fitCenter())
                        .into(iv_landing_logo);
            } else {
                iv_support_link.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logError("SettingsFragment", e.toString());
        }
    }

    /**
     * Parses the stored userPurchases preference into PvpPurchase items. With at least one
     * purchase and a current user it shows them in a vertical list. Otherwise, or if parsing
     * throws, the purchased-packages container is hidden.
     */
    private void setupPurchasePackages() {
        try {
            List<PvpPurchase> purchases = PvpPurchase.getListFromString(sharedPreferences.userPurchases().get());
            if (purchases.size() > 0 && pvpHelper.getCurrentUser() != null) {


                displayPurchaseSections = true;
                settings_purchases_section.setVisibility(View.VISIBLE);

                setting_purchasedpackage_contaner.setVisibility(View.VISIBLE);

                if (mPurchaseAdapter == null) {
                    mPurchaseAdapter = new BambooPurchasedPackageAdapter(getContext(), purchases);
                } else {
                    mPurchaseAdapter.setLists(purchases);
                }

                // A new vertical layout manager is attached on each call, while the adapter is
                // reused.
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

                rv_purchased_packages.setLayoutManager(layoutManager);
                rv_purchased_packages.setAdapter(mPurchaseAdapter);


            } else {

                setting_purchasedpackage_contaner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            setting_purchasedpackage_contaner.setVisibility(View.GONE);
        }

    }

    private void setupTheme() {

        // Each input field gets a white fill with the configured border color through uiHelper.
        first_name_edit.setBackground(uiHelper
                .getSelectableItemDrawable("#ffffff", pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        email_edit_text.setBackground(uiHelper
                .getSelectableItemDrawable("#ffffff", pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        last_name_edit.setBackground(uiHelper
                .getSelectableItemDrawable("#ffffff", pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        password.setBackground(uiHelper
                .getSelectableItemDrawable("#ffffff", pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
        confirm_password.setBackground(uiHelper
                .getSelectableItemDrawable("#ffffff", pvpColors.getColorHexStringFromConfig("buttonBorderColor")));

        // Plain background colors are set first. On TV the next block replaces these with
        // selectable drawables that use the same fill plus a border, so focus is visible.
        cancel_button.setBackgroundColor(pvpColors.getParsingColorFromConfig("buttonSecondaryColor"));
        edit_details_button.setColorFilter(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"), PorterDuff.Mode.SRC_ATOP);
        switch_account_submit_btn.setBackgroundColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"));
        submit_button.setBackgroundColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"));

        if (pvpHelper.isTvScreen()) {
            cancel_button.setBackground(uiHelper
                    .getSelectableItemDrawable(pvpColors.getParsingColorFromConfig("buttonSecondaryColor"),
                            pvpColors.getParsingColorFromConfig("buttonBorderColor")));
            submit_button.setBackground(uiHelper
                    .getSelectableItemDrawable(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"),
                            pvpColors.getParsingColorFromConfig("buttonBorderColor")));
        }


        // The profile header and edit card use the secondary color at transparency level 50.
        card_setting_profile_header.setCardBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("secondaryColor", 50));
        cv_profile_header_edit.setCardBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("secondaryColor", 50));
        // Only the switch tracks are tinted here. The thumbs are colored by setupSwitchTheme from
        // the stored on or off state.
        switch_pip.getTrackDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);

        if (switch_notification != null) {
            switch_notification.getTrackDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        }
        iv_setting_language_icon.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_setting_notification_icon.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_setting_pip_icon.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_setting_restorepurchase.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_cancelmember_info_link.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_support_link.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_setting_cancelmembership.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_cancelmember_link.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_setting_account_delete.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_setting_account_logout.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_settings_support.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);
        iv_purchased_packages.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"), PorterDuff.Mode.SRC_ATOP);


        switch_account_submit_btn.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
        cancel_button.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
        submit_button.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));

        first_name_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_setting_profile_initial.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_setting_username.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        password_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        confirm_password_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        last_name_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        email_text_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        fragment_settings_poweredby_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

        tv_setting_email.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_pipselection_description.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_notification_description.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_languageselection_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        how_to_cancel_membership_text.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        restore_purchase_labeltext.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_pipselection_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        tv_notification_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        cancel_membership_section_text.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        account_option_label.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        account_logout_label.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        settings_support_label.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        purchasd_packages_labeltext.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        cancel_membership_description.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

        tv_membership_sectionheader_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        restore_purchase_text.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        tv_change_language_text.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        delete_account.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        tv_header_settings.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        tv_header_account_option.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        tv_header_editprofile.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        tv_header_support.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));
        tv_purchases_sectionheader_title.setTextColor(pvpColors.getParsingColorFromConfig("primaryColor"));

        // The delete, restore and language texts are underlined so they look like links. The rows
        // get a selectable background so press and focus states show.
        delete_account.setPaintFlags(delete_account.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        container_account_logout.setBackground(uiHelper.getSelectableItemDrawable());
        restore_purchase_text.setBackground(uiHelper.getSelectableItemDrawable());
        delete_account.setBackground(uiHelper.getSelectableItemDrawable());
        container_account_delete.setBackground(uiHelper.getSelectableItemDrawable());
        language_section.setBackground(uiHelper.getSelectableItemDrawable());
        container_support.setBackground(uiHelper.getSelectableItemDrawable());
        restore_purchase_text.setPaintFlags(restore_purchase_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_change_language_text.setPaintFlags(restore_purchase_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setupSwitchTheme();
        // The background image is shown only for a non-null, non-empty URL. With one present, the
        // TV panels below become translucent so it shows through.
        String backgroundImage = pvpHelper.getBackgroundImage("");
        if (backgroundImage != null && !backgroundImage.isEmpty()) {
            iv_settings_bg.setVisibility(View.VISIBLE);
            Picasso.with(this.getContext()).load(backgroundImage).into(iv_settings_bg);
        }
        if (pvpHelper.isTvScreen()) {


            tv_landing_header_title.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            tv_landing_subtitle.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "secondaryColor"));
            divider_landing.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));

            // With a background image, the primary panel uses the background color at transparency
            // level 60, and the list panel uses the background color darkened by 20%.
            if (backgroundImage != null && !backgroundImage.isEmpty()) {
                container_settings_primary.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 60));
                container_settings_lists.setBackgroundColor(pvpColors.darkenColor(pvpColors.getParsingColorFromConfig("backgroundColor"), 0.2f));

            } else {
                container_settings_primary.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
                // Pure black cannot be darkened any further, so on a black background the list
                // panel is lightened by 20% instead, to stay distinct from the primary panel. Any
                // other color is darkened by 20%.
                if (pvpColors.getParsingColorFromConfig("backgroundColor") == Color.BLACK) {
                    container_settings_lists.setBackgroundColor(pvpColors.lightenColor(pvpColors.getParsingColorFromConfig("backgroundColor"), 0.2f));
                } else {
                    container_settings_lists.setBackgroundColor(pvpColors.darkenColor(pvpColors.getParsingColorFromConfig("backgroundColor"), 0.2f));
                }
            }
        }

        // Headings, titles and buttons get the "700" weight of the custom font, and body labels
        // and inputs get the "400" weight.
        if (pvpHelper.isCustomFontsEnabled()) {
            anonymous_text.setTypeface(pvpHelper.getCustomFont("700"));
            tv_header_settings.setTypeface(pvpHelper.getCustomFont("700"));
            tv_header_account_option.setTypeface(pvpHelper.getCustomFont("700"));
            tv_header_editprofile.setTypeface(pvpHelper.getCustomFont("700"));
            tv_header_support.setTypeface(pvpHelper.getCustomFont("700"));
            tv_membership_sectionheader_title.setTypeface(pvpHelper.getCustomFont("700"));
            tv_setting_username.setTypeface(pvpHelper.getCustomFont("700"));
            first_name_title.setTypeface(pvpHelper.getCustomFont("400"));
            tv_setting_email.setTypeface(pvpHelper.getCustomFont("400"));
            fragment_settings_poweredby_title.setTypeface(pvpHelper.getCustomFont("700"));
            first_name_edit.setTypeface(pvpHelper.getCustomFont("400"));
            last_name_title.setTypeface(pvpHelper.getCustomFont("400"));
            last_name_edit.setTypeface(pvpHelper.getCustomFont("400"));
            email_text_title.setTypeface(pvpHelper.getCustomFont("400"));
            email_edit_text.setTypeface(pvpHelper.getCustomFont("400"));
            tv_notification_title.setTypeface(pvpHelper.getCustomFont("400"));
            password_title.setTypeface(pvpHelper.getCustomFont("400"));
            password.setTypeface(pvpHelper.getCustomFont("400"));
            confirm_password_title.setTypeface(pvpHelper.getCustomFont("400"));
            confirm_password.setTypeface(pvpHelper.getCustomFont("400"));
            cancel_button.setTypeface(pvpHelper.getCustomFont("400"));
            submit_button.setTypeface(pvpHelper.getCustomFont("400"));
            restore_purchase_text.setTypeface(pvpHelper.getCustomFont("700"));
            cancel_membership_section_text.setTypeface(pvpHelper.getCustomFont("700"));
            how_to_cancel_membership_text.setTypeface(pvpHelper.getCustomFont("700"));
            fragment_settings_version_text.setTypeface(pvpHelper.getCustomFont("700"));
            anonymous_login.setTypeface(pvpHelper.getCustomFont("700"));
            anonymous_signup.setTypeface(pvpHelper.getCustomFont("700"));
            switch_account_submit_btn.setTypeface(pvpHelper.getCustomFont("400"));
            account_text_title.setTypeface(pvpHelper.getCustomFont("400"));
            tv_change_language_text.setTypeface(pvpHelper.getCustomFont("400"));
            tv_pipselection_description.setTypeface(pvpHelper.getCustomFont("400"));
            tv_notification_description.setTypeface(pvpHelper.getCustomFont("400"));
            tv_pipselection_title.setTypeface(pvpHelper.getCustomFont("400"));
            delete_account.setTypeface(pvpHelper.getCustomFont("700"));
            account_logout_label.setTypeface(pvpHelper.getCustomFont("400"));
            settings_support_label.setTypeface(pvpHelper.getCustomFont("400"));
            purchasd_packages_labeltext.setTypeface(pvpHelper.getCustomFont("400"));
        }

        // In right-to-left languages the arrow icons are turned 180 degrees so they point along
        // the reading direction.
        if (localizationHelper.isRtl()) {
            iv_cancelmember_link.setRotation(180);
            iv_support_link.setRotation(180);
        }
    }

    /**
     * Thumb color follows the stored preferences, white when on and gray when off. Exceptions are
     * dropped, which covers a missing notification switch.
     */
    private void setupSwitchTheme() {
        try {

            if (sharedPreferences.isPipEnabled().get()) {
                switch_pip.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                switch_pip.getThumbDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
            if (sharedPreferences.notificationsEnabled().get()) {
                switch_notification.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                switch_notification.getThumbDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Always resets the list to empty, so myAccountMode sees no instances until the model answers.
     * The fetch runs only when account switching is enabled and the current user's role equals the
     * admin role name. With no current user the role stays null and no fetch happens.
     */
    public void getUserInstances() {
        userInstances = new ArrayList<>();
        String currUserRole = null;
        if (pvpHelper.getCurrentUser() != null)
            currUserRole = pvpHelper.getCurrentUser().role;
        boolean isAdmin = PvpUser.userRole.adminRole.toString().equals(currUserRole);

        if (pvpHelper.isSwitchAccountEnabled() && isAdmin) {
            userInstanceModel.getUserInstanceModel(this);
        }

    }

    /**
     * Splits the instances by id. The one matching the current instance id supplies
     * currInstanceName, and the rest are listed in order, with the current name put first. For
     * example, with A(id1), B(id2), C(id3) and current id id2, names becomes [B, A, C].
     */
    public void setSwitchAccountView() {
        String currId = pvpHelper.getInstanceID();
        List<String> names = new ArrayList<>();

        for (PvpUserInstances userInstance : userInstances) {
            if (!currId.equals(userInstance._id.getMongoId())) {

                names.add(userInstance.name);
            } else {
                currInstanceName = userInstance.name;
            }
        }
        names.add(0, currInstanceName);
        if (!names.isEmpty()) {
            switch_account.setVisibility(View.VISIBLE);
            switch_account_top.setVisibility(View.VISIBLE);
            switch_account_bottom.setVisibility(View.VISIBLE);
            current_account_text.setText(currInstanceName);
            // Tapping the current account opens a picker with a copy of the names. Choosing a name
            // other than the current one shows the switch button, and choosing the current one
            // hides it again.
            current_account_text.setOnClickListener(view -> {
                BambooChangeAccountDialog_ switchAccountDialogFragment = new BambooChangeAccountDialog_();
                List<String> list = new ArrayList<>(names);
                switchAccountDialogFragment.setAccountList(list);
                switchAccountDialogFragment.setCallback(s -> {
                    // The chosen string must be one of the listed names. indexOf gives -1 for
                    // anything else, and get(-1) throws.
                    selectedAccount = list.get(list.indexOf(s));
                    current_account_text.setText(selectedAccount);
                    if (!selectedAccount.equals(currInstanceName)) {
                        displaySwitchAccountButton(View.VISIBLE);
                    } else {
                        displaySwitchAccountButton(View.GONE);
                    }
                });
                switchAccountDialogFragment.show(getChildFragmentManager(), BambooChangeAccountDialog_.class.getSimpleName());
            });
        } else {
            switch_account.setVisibility(View.GONE);
            switch_account_top.setVisibility(View.GONE);
            switch_account_bottom.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides the row that holds the switch-account submit button.
     */
    void displaySwitchAccountButton(int value) {
        switch_account_submit.setVisibility(value);
    }

    /**
     * Forwards to the language text's click listener, which opens the language dialog.
     */
    void language_section() {
        tv_change_language_text.callOnClick();
    }

    /**
     * Forwards to the delete text's click handler.
     */
    void container_account_delete() {
        delete_account.callOnClick();
    }

    /**
     * Turns the chosen name back into an instance id. If names repeat, the last matching instance
     * wins. It switches only when an id was found and it differs from the current one, and the
     * host must be a BambooGalleryActivity.
     */
    void switch_account_submit_btn() {
        String accountId = null;
        for (PvpUserInstances instances : userInstances) {
            if (selectedAccount != null && selectedAccount.equals(instances.name)) {
                accountId = instances._id.getMongoId();
            }
        }
        String currId = pvpHelper.getInstanceID();
        if (accountId != null && !accountId.equals(currId)) {
            BambooGalleryActivity activity = (BambooGalleryActivity) getActivity();
            activity.switchAccount(accountId);
        }

    }

    @Override
    public void userInstanceSuccess(ArrayList<PvpUserInstances> userInstances) {
        this.userInstances = userInstances;
        if (!userInstances.isEmpty()) {
            setSwitchAccountView();
        }
    }

    @Override
    public void userInstanceFail() {

    }

    /**
     * When enabled, the powered-by block mirrors the reading direction. The image is aligned to
     * the end in right-to-left layouts and to the start otherwise.
     */
    public void setPoweredBy() {

        if (pvpHelper.poweredByEnabled()) {
            //RTL settings
            if (localizationHelper.isRtl()) {
                fragment_settings_poweredby
                        .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                fragment_settings_poweredby_image
                        .setScaleType(ImageView.ScaleType.FIT_END);
            } else {
                fragment_settings_poweredby
                        .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                fragment_settings_poweredby_image
                        .setScaleType(ImageView.ScaleType.FIT_START);
            }

            fragment_settings_poweredby_title
                    .setText(localizationHelper.localizedString(getResources().getString(R.string.poweredby)));
            fragment_settings_poweredby_title
                    .setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
            fragment_settings_poweredby
                    .setVisibility(View.VISIBLE);

        } else {
            fragment_settings_poweredby.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the text from the installed package info. For example, versionName "1.4.2" with
     * versionCode 57 gives "Version: 1.4.2(57)". If the package lookup fails, the label is hidden.
     */
    public void setVersionText() {
        this.fragment_settings_version_text.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));
        PackageInfo pInfo = null;
        try {
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = "Version: " + pInfo.versionName + "(" + pInfo.versionCode + ")";
            this.fragment_settings_version_text.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            if (this.fragment_settings_version_text != null) {
                this.fragment_settings_version_text.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * Hides every profile, form, purchase and account-option view. Then it either shows the
     * anonymous login and sign-up panel or, when config hides login, hides the whole account
     * settings block.
     */
    public void setSettingsAnonymousMode() {
        this.first_name_linear_layout.setVisibility(View.GONE);
        this.last_name_linear_layout.setVisibility(View.GONE);
        this.email_linear_layout.setVisibility(View.GONE);
        this.password_linear_layout.setVisibility(View.GONE);
        this.confirm_password_linear_layout.setVisibility(View.GONE);
        this.ll_buttons.setVisibility(View.GONE);
        this.settings_purchases_section.setVisibility(View.GONE);
        this.how_to_cancel_membership_section.setVisibility(View.GONE);
        this.cancel_membership_section.setVisibility(View.GONE);
        this.setting_profile_header.setVisibility(View.GONE);
        this.account_option_container.setVisibility(View.GONE);

        if (!pvpHelper.hideLogin()) {
            anonymous_ll.setVisibility(View.VISIBLE);
            anonymous_login.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
            anonymous_login.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"), pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
            // While focused, the login button shows a gray focus drawable. When focus leaves it
            // becomes a solid primary-color background, not the bordered drawable set just above.
            anonymous_login.setOnFocusChangeListener(((view, hasFocus) -> {
                if (hasFocus) {
                    view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.focusable_button_gray));
                } else {
                    view.setBackgroundColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"));
                }
            }));
            // On TV, focus starts on the login button and both buttons take focus. Off TV neither
            // is focusable, so a single tap acts at once.
            if (pvpHelper.isTvScreen()) {
                anonymous_login.requestFocus();
                anonymous_login.setFocusable(true);
                anonymous_signup.setFocusable(true);

            } else {
                anonymous_login.setFocusable(false);
                anonymous_signup.setFocusable(false);
            }

            anonymous_signup.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"), pvpColors.getColorHexStringFromConfig("buttonBorderColor")));
            anonymous_signup.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));
            anonymous_signup.setOnFocusChangeListener(((view, hasFocus) -> {
                if (hasFocus) {
                    view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.focusable_button_gray));
                } else {
                    view.setBackgroundColor(pvpColors.getParsingColorFromConfig("buttonPrimaryColor"));
                }
            }));
        } else {
            fragment_account_settings.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the login screen. onActivityResult refreshes the mode when it returns.
     */
    void anonymous_login() {
        showLogin();
    }

    void anonymous_signup() {
        // Opens the auth screen in sign-up mode, with whatever is in the email field and the
        // "registerAction" action. It uses request code 3, the same as login, and onActivityResult
        // ignores the code.
        Intent intent = new Intent(getActivity(), BambooPaidSubscriptionActivity_.class);
        intent.putExtra("email", email_edit_text.getText().toString());
        intent.putExtra("AUTH_VIEW_TYPE_EXTRA", AuthViewType.SIGN_UP.toInt());
        intent.setAction("registerAction");
        startActivityForResult(intent, 3);
    }

    /**
     * The link is read from the config's mobile map, chosen by manufacturer as in setupData, and
     * cast to String. ACTION_VIEW lets any app that handles the URI open it.
     */
    void how_to_cancel_membership_text() {
        System.out.println("Showing how to cancel membership modal");
        Uri uri;
        if (Build.MANUFACTURER.equals("Amazon")) {
            uri = Uri.parse((String) pvpHelper.getConfig().mobile.get("amazonHowToCancelMembershipLink"));
        } else {
            uri = Uri.parse((String) pvpHelper.getConfig().mobile.get("androidHowToCancelMembershipLink"));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * A tap anywhere on the membership row acts like tapping its how-to-cancel text.
     */
    void setting_subsection_membership() {
        how_to_cancel_membership_text.callOnClick();
    }

    /**
     * Same manufacturer-based link lookup as above, but using the cancel-membership keys.
     */
    void cancel_membership_section_text() {
        Uri uri;
        if (Build.MANUFACTURER.equals("Amazon")) {
            uri = Uri.parse((String) pvpHelper.getConfig().mobile.get("amazonCancelMembershipLink"));
        } else {
            uri = Uri.parse((String) pvpHelper.getConfig().mobile.get("androidCancelMembershipLink"));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

        System.out.println("Open google play account");
    }

    void cancel_membership_section() {
        cancel_membership_section_text.callOnClick();
    }

    /**
     * Starts the restore flow, which shows progress and queries the billing helper.
     */
    void restore_purchase_text() {
        restorePurchases();
    }

    /**
     * Focus goes to the first-name field before the form appears. On TV the scroll view is moved
     * to the top after 200 ms so the form is in view.
     */
    void edit_details_button() {
        this.first_name_edit.requestFocus();
        if (pvpHelper.isTvScreen()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    settings_scrollview.scrollTo(0, 0);
                }
            }, 200);

        }
        myAccountMode(true);
    }

    /**
     * Forwards to the edit button's click handler.
     */
    void cv_profile_header_edit() {
        edit_details_button.callOnClick();
    }

    /**
     * visible and gone are opposites. For example, editView=true gives visible=VISIBLE and
     * gone=GONE, so the form, delete row and edit header appear while the profile header, support,
     * settings and purchase sections disappear. editView=false does the reverse.
     */
    void myAccountMode(boolean editView) {
        this.anonymous_ll.setVisibility(View.GONE);
        this.editView = editView;
        int visible = editView ? View.VISIBLE : View.GONE;
        int gone = editView ? View.GONE : View.VISIBLE;
        this.setting_profile_header.setVisibility(gone);
        // Touches the switch-account rows only when instances exist. It needs userInstances to be
        // non-null, which getUserInstances guarantees.
        if (!userInstances.isEmpty()) {
            this.switch_account.setVisibility(gone);
            this.switch_account_top.setVisibility(gone);
            this.switch_account_bottom.setVisibility(gone);
            displaySwitchAccountButton(View.VISIBLE);
        }
        this.first_name_title.setVisibility(visible);
        this.last_name_title.setVisibility(visible);
        this.email_text_title.setVisibility(visible);
        this.first_name_edit.setVisibility(visible);
        this.last_name_edit.setVisibility(visible);
        this.email_edit_text.setVisibility(visible);
        this.container_account_delete.setVisibility(visible);
        // In edit mode the email is shown but cannot be edited.
        if (editView)
            this.email_edit_text.setEnabled(false);
        this.confirm_password_linear_layout.setVisibility(visible);
        this.tv_header_editprofile.setVisibility(visible);

        if (!pvpHelper.getSupportEmail().isEmpty()) {
            this.settings_support_container.setVisibility(gone);
        } else {
            this.settings_support_container.setVisibility(View.GONE);
        }

        if (editView) {
            // Pressing D-pad down from the last-name field jumps straight to the password field.
            this.last_name_edit.setNextFocusDownId(R.id.password_edit_text);
        }

        if (settingsAvailable) {
            this.container_settings.setVisibility(gone);
        } else {
            this.container_settings.setVisibility(View.GONE);
        }

        this.password_linear_layout.setVisibility(visible);

        this.ll_buttons.setVisibility(visible);
        this.submit_button.setVisibility(visible);
        this.cancel_button.setVisibility(visible);

        if (displayPurchaseSections) {
            this.settings_purchases_section.setVisibility(gone);
            this.how_to_cancel_membership_section.setVisibility(gone);
            this.cancel_membership_section.setVisibility(gone);
        }

        // Edit mode fills the fields from the currentUser snapshot, so view mode must have run at
        // least once before. View mode refreshes the snapshot from pvpHelper and needs a non-empty
        // first name for the initial.
        if (editView) {
            this.first_name_edit.setText(currentUser.firstName);
            this.last_name_edit.setText(currentUser.lastName);
            this.email_edit_text.setText(currentUser.email);
        } else {
            currentUser = pvpHelper.getCurrentUser();
            this.tv_setting_username.setText(currentUser.firstName + " " + currentUser.lastName);
            this.tv_setting_email.setText(currentUser.email);
            this.tv_setting_profile_initial.setText(currentUser.firstName.substring(0, 1).toUpperCase());
        }

        // When the read-only flag is set, the edit button stays hidden in both modes. Otherwise it
        // shows only in view mode.
        if (getResources().getBoolean(R.bool.user_read_only)) {
            this.edit_details_button.setVisibility(View.GONE);
        } else {
            this.edit_details_button.setVisibility(gone);
        }
    }

    void cancel_button() {
        // Returns to view mode without sending anything. The next edit reloads the fields from
        // currentUser.
        myAccountMode(false);
    }

    void container_support() {
        try {
            // On TV it only shows a not-supported toast. Elsewhere it opens an email app addressed
            // to the support email with an empty subject, and any failure, such as no app to
            // handle mailto, shows the same toast.
            if (pvpHelper.isTvScreen()) {
                Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.text_feature_not_supported)), Toast.LENGTH_LONG).show();

            } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pvpHelper.getSupportEmail()});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), localizationHelper.localizedString(getString(R.string.text_feature_not_supported)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Counts down from NUM_OF_INPUTS and sends only when it reaches 0. For example, a valid email,
     * both names filled and both password fields blank gives 5-1-1-1-2 = 0. A password mismatch
     * leaves 2, so nothing is sent. Only values that differ from currentUser go into info.
     */
    void submit_button() {
        showProgress();
        Map<String, Object> info = new HashMap<>();
        int correctForm = NUM_OF_INPUTS;
        String emailStr = this.email_edit_text.getText().toString();
        if (pvpHelper.isEmailValid(emailStr)) {
            correctForm--;
            if (!emailStr.equals(currentUser.email)) {
                info.put("email", emailStr);
            }
        } else {
            // An invalid email keeps the count above zero, shows a toast and outlines the field in
            // red.
            toastMessage(getContext(), getString(R.string.registration_email_not_valid_toast), Toast.LENGTH_SHORT);
            this.email_edit_text.setBackgroundResource(R.drawable.red_border);
        }
        // An empty first or last name blocks the submit without a toast.
        if (!pvpHelper.isEmpty(this.first_name_edit)) {
            correctForm--;
            String firstNameStr = this.first_name_edit.getText().toString();
            if (!firstNameStr.equals(currentUser.firstName)) {
                info.put("firstName", firstNameStr);
            }
        }
        if (!pvpHelper.isEmpty(this.last_name_edit)) {
            correctForm--;
            String lastNameStr = this.last_name_edit.getText().toString();
            if (!lastNameStr.equals(currentUser.lastName)) {
                info.put("lastName", lastNameStr);
            }
        }

        String passwordStr = this.password.getText().toString();
        String confirmPasswordStr = this.confirm_password.getText().toString();

        // Passwords are validated only if either field has text. Two blank fields count as the two
        // password inputs passing, so other fields can change without setting a password.
        if (!passwordStr.equals("") || !confirmPasswordStr.equals("")) {
            int passwordInit = pvpHelper.passwordValidation(passwordStr, confirmPasswordStr);
            if (passwordInit == PASSWORD_VALID) {
                correctForm -= 2;
                // Password fields are added only when the password differs from the one on
                // currentUser. password_verify carries the confirm field.
                if (!passwordStr.equals(currentUser.password)) {
                    info.put("password", passwordStr);
                    info.put("password_verify", confirmPasswordStr);
                }
            } else {
                this.password.setBackgroundResource(R.drawable.red_border);
                this.confirm_password.setBackgroundResource(R.drawable.red_border);
                switch (passwordInit) {
                    case PASSWORD_TOO_SHORT:
                        toastMessage(getContext(), getString(R.string.registration_password_must_contain_toast), Toast.LENGTH_SHORT);
                        break;
                    case PASSWORD_NOT_MATCH:
                        toastMessage(getContext(), getString(R.string.registration_password_not_match_toast), Toast.LENGTH_SHORT);
                        break;
                    case PASSWORD_WITH_SPACES:
                        toastMessage(getContext(), getString(R.string.registration_password_musnt_contain_spaces_toast), Toast.LENGTH_SHORT);
                        break;
                }
            }
        } else correctForm -= 2;

        if (correctForm == 0) {

            showProgress();
            // The user model replies through userRequestSuccess or userRequestFail on this
            // fragment.
            userModel.updateUser(info, this);
        }
    }

    @Override
    public void userRequestSuccess(PvpUser user) {
        toastMessage(getContext(), getString(R.string.registration_details_updated_toast), Toast.LENGTH_SHORT);
        hideProgress();
        myAccountMode(false);
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {
        toastMessage(getContext(), getString(R.string.registration_details_updated_toast), Toast.LENGTH_SHORT);
        hideProgress();
        myAccountMode(false);
    }

    @Override
    public void userRequestFail() {
        toastMessage(getContext(), getString(R.string.registration_something_went_wrong_toast), Toast.LENGTH_SHORT);
        hideProgress();
    }

    void toastMessage(Context context, String message, int length) {
        // Posts to the main looper so it can be called from background callbacks. The context
        // argument is used for the toast, while getContext() only supplies the looper.
        new Handler(getContext().getMainLooper()).post(() -> Toast.makeText(context, message, length).show());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in afterViews.
        this.getActivity().unregisterReceiver(loginReceiver);
    }

    public void setToolbar() {
        getActivity().setTitle(localizationHelper.localizedString(getString(R.string.action_settings)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = settingsListAdapter.getItem(position);
        try {
            String key = item.getString("key");

            if (key.equals(PvpLocalizationHelper.PREFS_KEY_USER_LANGUAGE)) {
                showChangeLanguageDialog(view);
            } else if (key.equals(BambooSettingsListAdapter.PREFS_KEY_USER_ACCOUNT)) {
                if (tokenModel.isLoggedIn()) {
                    logout();
                } else {
                    showLogin();
                }
            } else if (key.equals(BambooSettingsListAdapter.PREFS_KEY_RESTORE_PURCHASES)) {
                restorePurchases();
            }


        } catch (Exception e) {
        }
    }

    private void showLogin() {
        // Uses request code 3. onActivityResult redraws the screen whatever the result.
        Intent intent = new Intent(getActivity(), BambooPaidSubscriptionActivity_.class);
        intent.putExtra("AUTH_VIEW_TYPE_EXTRA", AuthViewType.LOGIN.toInt());
        startActivityForResult(intent, 3);
    }

    private void logout() {
        // The session ends only when the positive button is pressed. Cancelling or the negative
        // button leaves it unchanged.
        logoutDialog = new AlertDialog.Builder(getActivity())
                .setTitle(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog)))
                .setMessage(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_text)))
                .setCancelable(true)
                .setPositiveButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_yes_btn)), (dialog, which) -> tokenModel.logout())
                .setNegativeButton(localizationHelper.localizedString(getString(R.string.gallery_logout_dialog_no_btn)), (dialog, which) -> {
                });
        logoutDialog.show();
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offsetPosition) {

    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    /**
     * Progress stays visible until the restore callbacks in getPurchaseItems hide it.
     */
    private void restorePurchases() {
        showProgress();
        getPurchaseItems();
    }

    private void showChangeLanguageDialog(View view) {
        // Builds display names from the adapter's language codes in the same order, so the tapped
        // index maps back to the right code. settingsListAdapter must be assigned.
        CharSequence[] updatedSingleItems = new CharSequence[settingsListAdapter.availableLanguages.size()];
        for (int i = 0; i < settingsListAdapter.availableLanguages.size(); i++) {
            updatedSingleItems[i] = localizationHelper.getLanguageName(settingsListAdapter.availableLanguages.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(localizationHelper.localizedString(getString(R.string.language)));
        builder.setItems(updatedSingleItems, (dialog, which) -> {
            // Picking the language already in use does nothing. Any other choice is saved and the
            // app restarts.
            if (!settingsListAdapter.availableLanguages.get(which).equals(localizationHelper.getLanguage())) {
                localizationHelper.setLanguage(settingsListAdapter.availableLanguages.get(which));
                reloadApp();
            }
        });
        builder.show();
    }


    public void reloadApp() {
        // Starts the splash screen and closes every activity in this task's affinity with
        // finishAffinity, so the app rebuilds from scratch in the new language.
        Intent intent = new Intent(getActivity().getApplicationContext(), BambooSplashScreenActivity_.class);
        startActivity(intent);
        getActivity().finishAffinity();
    }

    void reloadSettings() {
        // Reruns setupData, including billing setup and mode selection. Any exception is dropped.
        try {
            setupData();
        } catch (Exception ex) {

        }
    }

    private void setupAndroidIAP() {
        // The helper is created with this fragment as listener and arrives later through
        // onIabSetupFinished.
        uiUtils.createNewIabHelper(this, getActivity());
    }

    private void setupAmazonIAP() {
        // Registers the purchasing listener on the application context, then requests product data
        // for the configured Amazon SKUs, the user's data and the full purchase history (reset
        // true). Nothing is requested when there are no plans.
        amazonIapManager = new PvpAmazonIapManager(this, getActivity());
        final PvpAmazonPurchasingListener purchasingListener = new PvpAmazonPurchasingListener(amazonIapManager);
        PurchasingService.registerListener(getActivity().getApplicationContext(), purchasingListener);
        List<String> items = pvpHelper.getSubscriptionPlans("Amazon");
        Set skus = new HashSet(items);
        if (items != null && items.size() > 0) {
            PurchasingService.getProductData(skus);
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(true);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {

    }

    @Override
    public void onPurchaseSuccess(HashMap<String, String> receipt) {

    }

    @Override
    public void onPurchaseFail() {

    }

    @Override
    public void setMagazineSubsAvail(boolean isMagazineSubsAvailable, boolean isYearlyMagazineSubsAvailable) {

    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

    }

    void getPurchaseItems() {
        // Asks the billing helper for purchased item ids and passes them to
        // userModel.restorePurchases. Progress is hidden on both success and failure, and an
        // exception from the query is only logged.
        if (iabHelper != null) {
            try {
                iabHelper.getPurchasedItems(new InAppBillingHelper.PurchasesQueryListener() {
                    @Override
                    public void onPurchaseQueryFinished(ArrayList<String> items) {
                        userModel.restorePurchases(items, new PvpUserModel.PvpUserPurchaseRestoreCallback() {
                            @Override
                            public void userPurchaseRestoreSuccess() {
                                hideProgress();
                            }

                            @Override
                            public void userPurchaseRestoreFail() {
                                hideProgress();
                            }
                        });
                        System.out.println("yay");
                        System.out.println("yay");
                    }
                });

            } catch (Exception e) {
                Log.e("PURCHASE_ERROR", e.getMessage());
                e.printStackTrace();

            }
        }

    }

    @Override
    public void userPurchaseRestoreSuccess() {
        hideProgress();
    }

    @Override
    public void userPurchaseRestoreFail() {
        hideProgress();
    }

    @Override
    public void onIabSetupFinished(Boolean setupSuccess) {
        // Stores the helper whatever setupSuccess reports and hides progress, which unblocks
        // getPurchaseItems.
        iabHelper = uiUtils.getIabHelper();
        hideProgress();
    }

    void showProgress() {
        // Null-guarded, so it can be called before the views are assigned.
        if (settings_progress_view != null) {
            settings_progress_view.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (settings_progress_view != null) {
            settings_progress_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code or result, for example after login or sign-up, and picks the
        // profile or anonymous mode from the current login state.
        super.onActivityResult(requestCode, resultCode, data);

        if (tokenModel.isLoggedIn()) {
            myAccountMode(false);
        } else {
            setSettingsAnonymousMode();
        }
    }


    /**
     * In edit mode it closes the form and returns false. In view mode it changes nothing and
     * returns true.
     */
    public boolean onbackPressed() {
        if (editView) {
            myAccountMode(false);
        } else {
            return true;
        }
        return false;
    }
}
