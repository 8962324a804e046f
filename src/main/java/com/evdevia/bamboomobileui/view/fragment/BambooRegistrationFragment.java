/*
 * Android fragment that collects sign-up details, checks them locally and then either registers a
 * new account or converts the device's existing device-id user into a full account. afterViews
 * shows or hides the optional date-of-birth, gender, phone and promo fields and themes the screen,
 * and the same flags decide how many inputs validateInput expects. submit_button reads the form,
 * runs validateInput, builds a PvpUser and hands it to pvpUserModel or pvpTokenModel. Those models
 * answer through the callback methods, which hide the progress dialog, log an analytics event and
 * report the outcome to the IAuthCallback or to the host activity.
 */
package com.evdevia.bamboomobileui.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooDateInputMask;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.IAuthCallback;
import com.evdevia.bamboomobileui.view.fragment.dialog.BambooPopupFragment;
import com.evdevia.bamboomobileui.view.item.BambooCustomEditText;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BambooRegistrationFragment extends Fragment implements PvpUserModelCallback, PvpTokenModelCallback {
    SharedPreferences_ sharedPreferences;
    PvpTokenModel pvpTokenModel;
    PvpUserModel pvpUserModel;
    PvpLocalizationHelper pvpLocalizationHelper;
    PvpHelper pvpHelper;
    BambooUiUtils uiUtils;
    PvpColors pvpColors;
    /**
     * URL of the registration web page, taken from the helper in afterViews; it stays empty if
     * that lookup throws, and it is used both in the URL message and by the go button.
     */
    String registrationUrl = "";
    /**
     * Number of validation units that must pass: email, first name, last name, and two for the
     * password with its confirmation, giving 5. afterViews adds one for each enabled optional
     * field (date of birth, gender, phone), and validateInput counts down from this value.
     */
    int NUM_OF_INPUTS = 5;
    /**
     * Status codes compared against the result of helper.passwordValidation in validateInput; each
     * non-valid code selects the toast shown to the user.
     */
    final int PASSWORD_VALID = 1, PASSWORD_NOT_MATCH = 2, PASSWORD_TOO_SHORT = 3, PASSWORD_WITH_SPACES = 4;

    private IAuthCallback authCallback;
    PvpHelper helper;
    BambooCustomEditText password, first_name, last_name, email_edit_text, confirm_password, promo_code, dob_edit_text, phone_edit_text;
    /**
     * Prefill value set through setEmail; it must be set before afterViews runs to appear in the
     * email field.
     */
    private String email;
    TextView registration_url_message;
    PvpUser pvpUser;
    ProgressDialog pd;
    Button registration_url_go_button, registration_url_cancel_button;
    RelativeLayout activity_registration_view, registration_url_view;
    LinearLayout registration_form_view;
    ProgressBar registration_progress_bar;
    LinearLayout container_gender;
    ImageView app_logo, registration_app_logo;
    TextView info_help, tv_gender;

    TextInputLayout til_email, til_first_name, til_lastname, til_confirm_password, til_password, til_promo_code, til_dob, til_phone;
    Spinner spinner_gender;

    private BambooUiHelper uiHelper;
    private BambooPopupFragment popupFragment;

    private FragmentActivity mActivity;

    /**
     * Gender code sent in PvpUser.build: -1 while nothing has been picked, 1 for the first spinner
     * entry, 2 for the second.
     */
    private Integer selectedGender = -1;

    /**
     * Called once the views of this layout are bound.
     */
    void afterViews() {
        uiHelper = new BambooUiHelper(getActivity());
        mActivity = getActivity();
        pd = new ProgressDialog(mActivity);
        pd.setMessage(pvpLocalizationHelper.localizedString(getString(R.string.please_wait_text)));
        Log.d("Debug", "ENTERED_REGISTRATION");
        setFirebaseRegistration("entered_registration", "ENTERED_REGISTRATION");
        // Only a non-empty email given earlier through setEmail overwrites the field.
        if (!TextUtils.isEmpty(email)) {
            email_edit_text.setText(email);
        }

        // On TV screens the logo is hidden and focus moves to the first name after a 400 ms delay,
        // giving the layout time to settle before the keyboard is requested. Other screens load
        // the configured logo, showing the bundled logo while it loads.
        if (helper.isTvScreen()) {
            app_logo.setVisibility(View.GONE);
            new Handler().postDelayed(() -> {
                first_name.requestFocus();
                first_name.setShowSoftInputOnFocus(true);
            }, 400);
        } else {
            Glide.with(this)
                    .load(helper.getLogoUrl())
                    .apply(new RequestOptions()
                        .placeholder(R.drawable.app_logo)
                        .fitCenter())
                    .into(app_logo);
        }
        til_first_name.setHint(pvpLocalizationHelper.localizedString(getString(R.string.first_name)));
        til_lastname.setHint(pvpLocalizationHelper.localizedString(getString(R.string.last_name)));
        til_email.setHint(pvpLocalizationHelper.localizedString(getString(R.string.email)));
        til_password.setHint(pvpLocalizationHelper.localizedString(getString(R.string.password)));
        til_confirm_password.setHint(pvpLocalizationHelper.localizedString(getString(R.string.confirm_password)));
        til_dob.setHint(pvpLocalizationHelper.localizedString(getString(R.string.dobplaceholder) + " (" + getString(R.string.dob_format) + ")"));
        til_phone.setHint(pvpLocalizationHelper.localizedString(getString(R.string.phoneno)));
        tv_gender.setText(pvpLocalizationHelper.localizedString(getString(R.string.gender)));

        // Tints the progress bar's spinner with the configured primary text colour, using MULTIPLY
        // so the drawable's own shading is kept.
        registration_progress_bar.getIndeterminateDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryTextColor"), PorterDuff.Mode.MULTIPLY);

        // The optional info text comes straight from the mobile config map, without localization.
        if (helper.getConfig().mobile.containsKey("registrationInfoText")){
            String registrationInfoText = helper.getConfig().mobile.get("registrationInfoText").toString();
            info_help.setText(registrationInfoText);
        }
        // Each enabled optional field raises NUM_OF_INPUTS by one, so validateInput must see that
        // field pass before it can return 0. For example, with date of birth and phone enabled the
        // target becomes 7.
        if (helper.isRegistrationDobEnabled()){
            NUM_OF_INPUTS++;
            dob_edit_text.setVisibility(View.VISIBLE);
            til_dob.setVisibility(View.VISIBLE);

            // The mask is built around the date-of-birth field, whose text submit_button later
            // parses as dd/MM/yyyy.
            BambooDateInputMask mask = new BambooDateInputMask(dob_edit_text);
        }

        if (helper.isRegistrationGenderEnabled()){
            NUM_OF_INPUTS++;
            container_gender.setVisibility(View.VISIBLE);
            setupGenderSpinnerData();
        }
        if (helper.isRegistrationPhoneEnabled()){
            NUM_OF_INPUTS++;
            phone_edit_text.setVisibility(View.VISIBLE);
            til_phone.setVisibility(View.VISIBLE);
        }

        // Reads the window flags to find out whether the activity runs fullscreen.
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        boolean isFullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

        // && binds tighter than ||, so portrait is forced for any non-TV device not on API 26
        // (Oreo), and also for any fullscreen window, even on a TV or on Oreo.
        if (!helper.isTvScreen() && Build.VERSION.SDK_INT != Build.VERSION_CODES.O || isFullscreen) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (!helper.isAllowPromoCode()) {
            promo_code.setVisibility(View.GONE);
            til_promo_code.setVisibility(View.GONE);
        }

        // Shows the URL view only when the registration URL can be read and the config allows the
        // URL form. The explicit throw sends the not-allowed case into the same catch as a failed
        // lookup, so the form view is shown either way.
        try {
            registrationUrl = helper.getRegistrationUrl();
            if (!helper.isCanShowRegistrationUrlForm()) {
                setRegistrationFormView();
                throw new Exception();
            }
            setRegistrationUrlView();
        } catch (Exception e) {
            setRegistrationFormView();
        }

        // The confirmation field appears once the password has text, but not on TV screens, and it
        // is hidden again when the password is emptied. On TV, validateInput compares the password
        // with itself instead.
        passwordTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    if(!helper.isTvScreen() && til_confirm_password.getVisibility() != View.VISIBLE) {
                        confirm_password.setVisibility(View.VISIBLE);
                        til_confirm_password.setVisibility(View.VISIBLE);
                    }
                } else {
                    confirm_password.setVisibility(View.GONE);
                    til_confirm_password.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Fonts and theme are applied after the views' visibility is settled; the watcher is
        // attached last, once it has been created.
        setCustomFontsIfNeed();
        setupTheme();

        password.addTextChangedListener(passwordTextWatcher);
    }

    /**
     * Fills the gender spinner with the localized male and female labels. The selection listener
     * maps position 0 to code 1 and any other position to code 2, and stores it in selectedGender
     * for validateInput and submit_button.
     */
    private void setupGenderSpinnerData(){
        List<String> genderArray = new ArrayList<>();
        genderArray.add(pvpLocalizationHelper.localizedString(getString(R.string.male)));
        genderArray.add(pvpLocalizationHelper.localizedString(getString(R.string.female)));
        spinner_gender.setAdapter(new ArrayAdapter(getContext(), R.layout.layout_spinneritem_gender, genderArray));
        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedGenderValue = position;
                selectedGender = selectedGenderValue == 0 ? 1 : 2; // 1 if selectedGenderValue is 0, 2 otherwise
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Kept as a field so onDestroyView can detach it from the password field.
     */
    private TextWatcher passwordTextWatcher;
    private void setupTheme() {
        // Colours the URL view's message and buttons, styles every text input layout and sets each
        // field's text colour from config. Everything sits in one try, so the first exception
        // skips all the styling after it.
        try {
            registration_url_message.setTextColor(getResources().getColor(R.color.white));
            registration_url_cancel_button.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));
            registration_url_go_button.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));

            uiHelper.setTextInputStyle(getContext(), til_first_name);
            uiHelper.setTextInputStyle(getContext(), til_lastname);
            uiHelper.setTextInputStyle(getContext(), til_email);
            uiHelper.setTextInputStyle(getContext(), til_dob);
            uiHelper.setTextInputStyle(getContext(), til_phone);
            uiHelper.setTextInputStyle(getContext(), til_promo_code);
            uiHelper.setTextInputStyle(getContext(), til_password);
            uiHelper.setTextInputStyle(getContext(), til_confirm_password);

            first_name.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "playPagePrimaryTextColor"));
            last_name.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            promo_code.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            email_edit_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            dob_edit_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            phone_edit_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            password.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
            confirm_password.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));
        } catch (Exception e) { }
    }

    /**
     * Asks the input method manager to hide the keyboard from the window of each password field
     * that exists; either field may be null before the views are bound.
     */
    public void hideKeybard() {
        if(password != null) {
            InputMethodManager imm2 = (InputMethodManager) password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
        if(confirm_password != null) {
            InputMethodManager imm2 = (InputMethodManager) confirm_password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(confirm_password.getWindowToken(), 0);
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * When custom fonts are enabled, every text field and the URL message use the weight "400"
     * custom font.
     */
    private void setCustomFontsIfNeed() {
        if (helper.isCustomFontsEnabled()) {
            email_edit_text.setTypeface(helper.getCustomFont("400"));
            first_name.setTypeface(helper.getCustomFont("400"));
            last_name.setTypeface(helper.getCustomFont("400"));
            email_edit_text.setTypeface(helper.getCustomFont("400"));
            promo_code.setTypeface(helper.getCustomFont("400"));
            password.setTypeface(helper.getCustomFont("400"));
            confirm_password.setTypeface(helper.getCustomFont("400"));
            registration_url_message.setTypeface(helper.getCustomFont("400"));
            phone_edit_text.setTypeface(helper.getCustomFont("400"));
            dob_edit_text.setTypeface(helper.getCustomFont("400"));
        }
    }

    public void setRegistrationFormView() {
        registration_form_view.setVisibility(View.VISIBLE);
        registration_url_view.setVisibility(View.GONE);
    }

    /**
     * Swaps to the URL view and substitutes registrationUrl for the literal word "registrationUrl"
     * in the message text already in the layout.
     */
    public void setRegistrationUrlView() {
        registration_url_view.setVisibility(View.VISIBLE);
        registration_form_view.setVisibility(View.GONE);
        String message = registration_url_message.getText().toString().replaceAll("registrationUrl", registrationUrl);
        registration_url_message.setText(message);
    }

    private boolean validateNewUser(String newUserEmail) {
        return pvpUserModel.getUser(newUserEmail);
    }

    /**
     * Checks each expected field, marks failures with an error border and usually a toast, and
     * subtracts passing units from NUM_OF_INPUTS. It returns the number of units still failing, so
     * 0 means the form can be submitted. Example: with only phone enabled the count starts at 6; a
     * valid email, phone, first and last name bring it to 2, and a valid password pair brings it
     * to 0.
     */
    public int validateInput() {

        int inputCheckCount = NUM_OF_INPUTS;
        boolean isLegitEmail = isEmailValid(email_edit_text.getText().toString());
        // check email
        if (isLegitEmail) {
            resetViewBackground(email_edit_text);
            inputCheckCount--;
        } else {
            toastMessage(mActivity, "Email address not valid", Toast.LENGTH_SHORT);
            setErrorBorder(email_edit_text);
        }


        if (helper.isRegistrationDobEnabled()){
            if (!isEmpty(dob_edit_text)) {
                resetViewBackground(dob_edit_text);
                inputCheckCount--;
            } else {
                setErrorBorder(dob_edit_text);
            }
        }

        if (helper.isRegistrationPhoneEnabled()){
            if (!isEmpty(phone_edit_text)) {
                resetViewBackground(phone_edit_text);
                inputCheckCount--;
            } else {
                setErrorBorder(phone_edit_text);
            }
        }

        if (helper.isRegistrationGenderEnabled()){
            // An unchosen gender gets no border or toast; it only leaves the count above zero.
            if (selectedGender != -1){
                inputCheckCount--;
            }
        }

        // A first name needs at least 2 characters and only ASCII letters: "Al" passes, "A" or
        // "Jo-Ann" fails.
        if (!isEmpty(first_name) && first_name.getText().length() >= 2) {
            if (!isAlphabet(first_name.getText().toString())) {
                setErrorBorder(first_name);
                toastMessage(getContext(), "The first name should contain alphabet characters only.", Toast.LENGTH_LONG);
            } else {
                resetViewBackground(first_name);
                inputCheckCount--;
            }
        } else {
            setErrorBorder(first_name);
            toastMessage(getContext(), "First name should be at least 2 characters.", Toast.LENGTH_LONG);
        }


        // The last name check uses > 2, so at least 3 letters are needed: "Lee" passes, "Li"
        // fails.
        if (!isEmpty(last_name) && last_name.getText().length() > 2) {
            if (!isAlphabet(last_name.getText().toString())) {
                setErrorBorder(last_name);
                toastMessage(getContext(), "Please enter valid last name.", Toast.LENGTH_LONG);
            } else {
                resetViewBackground(last_name);
                inputCheckCount--;
            }
        } else {
            setErrorBorder(last_name);
            toastMessage(getContext(), "Please enter valid last name.", Toast.LENGTH_LONG);
        }

        String passwordStr = password.getText().toString();
        // On TV no confirmation field is shown, so the password is passed as its own confirmation
        // and a mismatch cannot happen there.
        String confirmPasswordStr = helper.isTvScreen() ? password.getText().toString() : confirm_password.getText().toString();

        int passwordStatus = helper.passwordValidation(passwordStr, confirmPasswordStr);
        if (passwordStatus == PASSWORD_VALID) {
            // password and its confirmation count as two inputs
            inputCheckCount -= 2;
        } else {
            // Both password fields are marked on any failure, since the status does not say which
            // one is wrong.
            setErrorBorder(password);
            setErrorBorder(confirm_password);

            switch (passwordStatus) {
                case PASSWORD_NOT_MATCH:
                    toastMessage(mActivity, "Passwords don't match", Toast.LENGTH_SHORT);
                    break;
                case PASSWORD_TOO_SHORT:
                    toastMessage(mActivity, "Password must contain at least 6 characters", Toast.LENGTH_SHORT);
                    break;
                case PASSWORD_WITH_SPACES:
                    toastMessage(mActivity, "Password mustn't contain spaces", Toast.LENGTH_SHORT);
                default:
                    break;
            }
        }

        // inputCheckCount will be 0 when all input are valid
        return inputCheckCount;
    }

    private void resetViewBackground(BambooCustomEditText view) {
        view.clearBorder();
    }

    private void setErrorBorder(BambooCustomEditText view) {
        view.setErrorBorder();
    }

    private boolean isAlphabet(String value) {
        return value.matches("[a-zA-Z]+");
    }

    /**
     * Clears the main borders, reads the form and parses the date of birth, then builds and sends
     * a PvpUser only when validateInput returns 0. If the current user's id equals this device's
     * ANDROID_ID, the account is converted through pvpTokenModel. Otherwise the device id, tagged
     * "Amazon" or "Android", is attached and the user is registered through pvpUserModel. Replies
     * arrive through the callback methods below.
     */
    public void submit_button() {
        clearBorders();

        String email = email_edit_text.getText().toString();
        String first_name = this.first_name.getText().toString();
        String last_name = this.last_name.getText().toString();
        String phone_number = "";
        // Stays 0 when date of birth is disabled or the field is empty.
        long dobTimestamp = 0;

        if (helper.isRegistrationPhoneEnabled()){
            phone_number = this.phone_edit_text.getText().toString();
        }

        if (helper.isRegistrationDobEnabled()){
            String strDob = this.dob_edit_text.getText().toString();
            try {
                // Expects "dd/MM/yyyy", e.g. "05/03/1990". A non-empty value that fails to parse is
                // marked and nothing is submitted; an empty one is left to validateInput.
                SimpleDateFormat ft = new SimpleDateFormat( "dd/MM/yyyy", helper.getCurrentLocale());
                dobTimestamp = ft.parse(strDob).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                if (!isEmpty(dob_edit_text)) {
                    setErrorBorder(dob_edit_text);
                    return;
                }
            }
        }

        // The promo code is read only when allowPromoCode is present and true in the mobile
        // config; an empty code is not set on the user.
        String promo_code = null;
        if (helper.getConfig().mobile.containsKey("allowPromoCode")
                && (Boolean) helper.getConfig().mobile.get("allowPromoCode")) {
            promo_code = this.promo_code.getText().toString();
        }
        String password_string = this.password.getText().toString();
        if (validateInput() == 0) {
            pvpUser = PvpUser.build(email,
                    first_name,
                    last_name,
                    password_string,
                    selectedGender,
                    phone_number,
                    dobTimestamp);
            if(promo_code != null && !promo_code.equals("")) {
                pvpUser.setUserPromoCode(promo_code);
            }
            // The dialog stays up until a success or failure callback calls hideProgress.
            showProgress();

            String androidId = Settings.Secure.getString(
                    mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            boolean isAmazon = pvpHelper.isAmazonDevice();
            if ((helper.getCurrentUser() != null) && (helper.getCurrentUser().id.equals(androidId))) {
                pvpTokenModel.convertUserByUDIDToPVPUser(pvpUser, this);
            } else {
                if (!androidId.isEmpty()) {
                    pvpUser.setDeviceToken(androidId, isAmazon ? "Amazon" : "Android");
                }
                pvpUserModel.registerUser(pvpUser, this);
            }
        }
    }

    /**
     * Resets only the always-present fields; the date-of-birth and phone borders are reset by
     * validateInput when those fields pass.
     */
    private void clearBorders() {
        email_edit_text.clearBorder();
        first_name.clearBorder();
        last_name.clearBorder();
        password.clearBorder();
        confirm_password.clearBorder();
    }

    /**
     * A null field, or one holding only whitespace, counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        if (editText == null || editText.getText().toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Requires non-blank text that fully matches Android's standard email pattern.
     */
    private boolean isEmailValid(String email) {
        if (email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Result code 2 tells the host activity that registration was abandoned.
     */
    void cancel_button() {
        mActivity.setResult(2);
        mActivity.finish();
    }

    void registration_url_cancel_button() {
        cancel_button();
    }

    /**
     * Opens the registration page with a generic VIEW intent, leaving the choice of app to the
     * system.
     */
    void registration_url_go_button() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(registrationUrl));
        startActivity(i);
    }

    /**
     * Posts the toast to the main looper so it can be called from model callbacks on any thread.
     * mActivity must already be set by afterViews.
     */
    void toastMessage(final Context context, final String msg, final int lengthShort) {
        Handler handler = new Handler(mActivity.getMainLooper());
        handler.post(() -> Toast.makeText(context, msg, lengthShort).show());
    }

    /**
     * Registration succeeded. When a paid subscription is required and the user has neither
     * special rights nor a purchase bypass, the user is logged in with the typed credentials to
     * obtain a token, and tokenRequestSuccess or tokenRequestFail finishes the flow. Otherwise the
     * progress dialog closes, a success toast is shown and the callback is told whether purchases
     * are bypassed.
     */
    @Override
    public void userRequestSuccess(PvpUser user) {
        String eventData = getString(R.string.registration_successful_toast);
        setFirebaseRegistration("sign_up", eventData);

        if (pvpHelper.isPaidSubscriptionRequired() && !(user.isSpecialRightsUser() || user.bypassPurchaseRestriction())) {
            // Stored so tokenRequestSuccess can make this user current and read its rights.
            pvpUser = user;
            PvpLogin login = new PvpLogin(email_edit_text.getText().toString(), password.getText().toString(), pvpHelper.getInstanceID());
            pvpTokenModel.getToken(login, this);
        } else {
            Intent intent = new Intent();
            hideProgress();
            toastMessage(mActivity, eventData, Toast.LENGTH_LONG);
            intent.putExtra("email", email_edit_text.getText());
            intent.putExtra("password", password.getText());
            if(authCallback != null) {
                authCallback.onSignUpSuccess(email_edit_text.getText().toString(), password.getText().toString(), user.isSpecialRightsUser() || user.bypassPurchaseRestriction());
            }
        }
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {
    }

    @Override
    public void tokenRequestSuccess() {
        hideProgress();
        pvpHelper.setCurrentUser(pvpUser);
        setFirebaseRegistration("login", email_edit_text.getText().toString());
        authCallback.onSignUpSuccess(email_edit_text.getText().toString(), password.getText().toString(), pvpUser.isSpecialRightsUser() || pvpUser.bypassPurchaseRestriction());
    }

    @Override
    public void tokenRequestFail(String message, boolean... args) {
        String errorStr = getString(R.string.registration_failed_toast);
        setFirebaseRegistration("sign_up", errorStr);
        toastMessage(mActivity, errorStr, Toast.LENGTH_LONG);
        hideProgress();
        sharedPreferences.loggedInUserId().put("");
        sharedPreferences.loggedInUserPass().put("");
    }

    /**
     * Logs an analytics event carrying the stored device id, the current user's id when there is
     * one, and the given info text.
     */
    void setFirebaseRegistration(String eventName, String info) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("user_udid", sharedPreferences.userDeviceId().get());
        if (helper.getCurrentUser() != null)
            params.putString("userId", helper.getCurrentUser() != null ? helper.getCurrentUser().id : null);

        params.putString("data", info);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void userRequestFail() {
        hideProgress();
        String errorStr = getString(R.string.registration_failed_toast);
        toastMessage(mActivity, errorStr, Toast.LENGTH_LONG);

        setFirebaseRegistration("sign_up", errorStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                Intent intent = new Intent();
                intent.putExtra("email", email_edit_text.getText().toString());
                intent.putExtra("password", password.getText().toString());
                mActivity.setResult(1, intent);

                String eventName = getString(R.string.registration_successful_toast);
                setFirebaseRegistration("sign_up", eventName);

                mActivity.finish();
            }
        }
    }

    public void showProgress() {
        // Exceptions from showing or dismissing the dialog are ignored, for example when its
        // window is no longer available.
        try {
            pd.show();
        } catch (Exception ignored) {
        }
    }

    public void hideProgress() {
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports the inline progress bar's visibility, not the state of the ProgressDialog used
     * during submission.
     */
    boolean isProgressShowing() {
        return registration_progress_bar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(passwordTextWatcher != null && password != null) {
            password.removeTextChangedListener(passwordTextWatcher);
            passwordTextWatcher = null;
        }
    }

    public void setAuthCallback(IAuthCallback callback) {
        this.authCallback = callback;
    }
}
