/*
 * Password-recovery screen with two layouts. Phones get a portrait form with a logo and
 * description. TVs get a landing panel with a header, a support email line, and either the email
 * form or, when a recovery URL is configured, a QR code of that URL. Submitting checks the email,
 * shows the progress bar and calls recoverUserPassword with this activity as the callback. The
 * success callback ends in a dialog that closes the screen; the failure callback ends in a toast
 * that leaves the form open for another try.
 */
package com.evdevia.bamboomobileui.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiHelper;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserRecoverPasswordModelCallback;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BambooForgotPasswordActivity extends AppCompatActivity implements PvpUserRecoverPasswordModelCallback {
    @ViewById
    RelativeLayout activity_forgot_password_view;

    @ViewById
    ProgressBar registration_progress_bar;

    @ViewById
    TextView cancel_button;

    @ViewById
    Button submit_button;

    @ViewById
    TextView forgot_description_text;

    @ViewById
    ImageView app_logo;

    @ViewById
    ImageView activity_forgot_image_bg;

    @ViewById
    TextInputLayout til_forgot_password;

    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpHelper helper;

    @Bean
    PvpColors pvpColors;

    @Bean
    PvpLocalizationHelper pvpLocalizationHelper;

    @Bean
    PvpUserModel pvpUserModel;

    @ViewById
    EditText email_edit_text;

    @ViewById
    TextView tv_forgot_password_contact;

    @ViewById
    TextView tv_landing_header_title;

    @ViewById
    TextView tv_landing_subtitle;

    @ViewById
    ImageView iv_landing_logo;

    @ViewById
    LinearLayout container_landing;

    @ViewById
    LinearLayout container_forgot_password_primary;

    @ViewById
    LinearLayout divider_landing;

    @ViewById
    LinearLayout forgot_password_form_view;

    @ViewById
    LinearLayout container_qr_view;

    @ViewById
    ImageView iv_qrcode;

    @ViewById
    TextView tv_forgot_password_url;

    @ViewById
    TextView tv_forgot_password_or_text;

    private static Intent intent;

    /**
     * Starts empty and is replaced in afterViews; it may then be null. Only a non-null, non-empty
     * value switches the TV layout to QR mode.
     */
    private String forgotPasswordUrl = "";

    /**
     * Must be set before setupTheme runs. Otherwise the first uiHelper call throws inside
     * setupTheme's try, and the rest of the theming is skipped without notice.
     */
    private BambooUiHelper uiHelper;

    @AfterViews
    void afterViews() {
        Log.d("Debug", "entered registration activity");
        setThemeOptions();
        uiHelper = new BambooUiHelper(this);
        forgotPasswordUrl = helper.getUrlFromMobileConfigs("forgotPasswordUrl");

        // Switches the window to right-to-left only when the mobile config has the key and its
        // value is true.
        if (helper.getConfig().mobile.containsKey("forceRtl") && (boolean) helper.getConfig().mobile.get("forceRtl")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setCustomFontsIfNeed();
        setupTheme();

        til_forgot_password.setHint(pvpLocalizationHelper.localizedString(getString(R.string.email_address)));
        submit_button.setText(pvpLocalizationHelper.localizedString(getString(R.string.submit)));
        cancel_button.setText(pvpLocalizationHelper.localizedString(getString(R.string.cancel)));

        // When focus moves to submit, for instance by D-pad, the keyboard is closed. Any failure
        // in doing so is ignored.
        submit_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        uiUtils.closeKeyboard(getBaseContext());
                    } catch (Exception e) {

                    }
                }
            }
        });

        forgot_description_text.setText(pvpLocalizationHelper.localizedString(getString(R.string.forgot_description_text)));

        // Only the phone branch locks portrait and shows the description text. TVs show the
        // landing panel and header instead.
        if (!helper.isTvScreen()) {
            forgot_description_text.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Glide.with(this)
                    .load(helper.getLogoUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.app_logo)
                            .fitCenter()).into(app_logo);
        } else {
            container_forgot_password_primary.setVisibility(View.VISIBLE);
            forgot_description_text.setVisibility(View.GONE);
            app_logo.setVisibility(View.GONE);
            container_landing.setVisibility(View.VISIBLE);
            tv_landing_subtitle.setText(pvpLocalizationHelper.localizedString(getString(R.string.forgot_description_text)));
            tv_landing_header_title.setText(pvpLocalizationHelper.localizedString(getString(R.string.forgot_password)));

            Glide.with(this)
                    .load(helper.getLogoUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.app_logo)
                            .fitCenter()).into(iv_landing_logo);

            // The contact line reads as the localized message, a space, then the support email. It
            // is hidden when the address is empty.
            if (!helper.getSupportEmail().isEmpty()) {
                tv_forgot_password_contact.setVisibility(View.VISIBLE);
                tv_forgot_password_contact.setText(pvpLocalizationHelper.localizedString(getString(R.string.text_forgot_password_contact_detail_message))
                        + " " + helper.getSupportEmail());
            } else {
                tv_forgot_password_contact.setVisibility(View.GONE);
            }

            // On TV with a recovery URL, the QR view takes the place of the email field and submit
            // button. Otherwise the email field gets focus so a remote can type straight away.
            if (forgotPasswordUrl != null && !forgotPasswordUrl.isEmpty()) {
                displayQrView();
            } else {
                email_edit_text.requestFocus();
            }
        }

        tv_forgot_password_or_text.setText(pvpLocalizationHelper.localizedString(getString(R.string.text_goto)));
    }

    private void displayQrView() {
        try {
            tv_landing_subtitle.setText(pvpLocalizationHelper.localizedString(getString(R.string.text_forgotpassword_qr_description)));
            container_qr_view.setVisibility(View.VISIBLE);
            til_forgot_password.setVisibility(View.GONE);
            submit_button.setVisibility(View.GONE);
            // Encodes the URL as plain text into a 400-pixel black-on-white bitmap. The URL is
            // also shown as underlined text under it.
            QRGEncoder qrEncoder = new QRGEncoder(forgotPasswordUrl, null, QRGContents.Type.TEXT, 400);
            qrEncoder.setColorBlack(Color.BLACK);
            qrEncoder.setColorWhite(Color.WHITE);
            Bitmap qrBits = qrEncoder.getBitmap();
            iv_qrcode.setImageBitmap(qrBits);
            tv_forgot_password_url.setText(forgotPasswordUrl);
        } catch (Exception ignored) {

        }
    }

    /**
     * Colours come from the config through PvpColors. Everything sits in one try, so the first
     * failing step skips all later ones.
     */
    private void setupTheme() {
        try {
            activity_forgot_password_view.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

            forgot_password_form_view.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));

            registration_progress_bar.getIndeterminateDrawable().setColorFilter(pvpColors.getParsingColorFromConfig("primaryTextColor"), PorterDuff.Mode.MULTIPLY);

            submit_button.setBackground(uiHelper.getSelectableItemDrawable(
                    pvpColors.getColorHexStringFromConfig("buttonPrimaryColor"),
                    pvpColors.getColorHexStringFromConfig("buttonBorderColor")
            ));

            cancel_button.setBackground(uiHelper.getSelectableItemDrawable(pvpColors.getColorHexStringFromConfig("buttonBorderColor")));

            submit_button.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"));

            cancel_button.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor"));

            cancel_button.setPaintFlags(cancel_button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            tv_forgot_password_contact.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"));

            tv_landing_header_title.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor", "primaryTextColor"));

            tv_landing_subtitle.setTextColor(pvpColors.getParsingColorFromConfig("loginPageSecondaryTextColor", "secondaryColor"));

            // On TV the form panel gets a colour darkened by 0.2 from the background. This
            // replaces the plain background set a few lines above.
            if (helper.isTvScreen()) {
                divider_landing.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));
                forgot_password_form_view.setBackgroundColor(pvpColors.darkenColor(pvpColors.getParsingColorFromConfig("backgroundColor"), 0.2f));
                container_forgot_password_primary.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"));
            }

            tv_forgot_password_url.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));
            tv_forgot_password_url.setPaintFlags(tv_forgot_password_url.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            tv_forgot_password_or_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));

            forgot_description_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));

            uiHelper.setTextInputStyle(this, til_forgot_password);
            email_edit_text.setTextColor(pvpColors.getParsingColorFromConfig("loginPagePrimaryTextColor"));
        } catch (Exception ignored) {
        }
    }

    private void setCustomFontsIfNeed() {
        if (helper.isCustomFontsEnabled()) {
            email_edit_text.setTypeface(helper.getCustomFont("400"));
            tv_forgot_password_contact.setTypeface(helper.getCustomFont("400"));
            submit_button.setTypeface(helper.getCustomFont("400"));
            cancel_button.setTypeface(helper.getCustomFont("400"));
        }
    }


    /**
     * Does something only when the background image URL is non-null and non-empty. On TV it also
     * gives the two containers partly transparent background colours, so the image loaded behind
     * them stays visible.
     */
    @UiThread
    public void setThemeOptions() {
        String bgImageUrl = helper.getBackgroundImage("");

        if (bgImageUrl != null && !bgImageUrl.isEmpty()) {
            Picasso.with(this).load(bgImageUrl).into(activity_forgot_image_bg);
            activity_forgot_image_bg.setVisibility(View.VISIBLE);

            if (helper.isTvScreen()) {
                divider_landing.setBackgroundColor(pvpColors.getParsingColorFromConfig("primaryHighlightColor"));
                container_forgot_password_primary.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 60));
                forgot_password_form_view.setBackgroundColor(pvpColors.getParsingColorTransparencyFromConfig("backgroundColor", 98));
            }
        }
    }

    @Click
    void submit_button() {
        String email = email_edit_text.getText().toString();

        // Invalid input only raises a short toast, and no request is sent.
        if (!isEmailValid(email)) {
            toastMessage(BambooForgotPasswordActivity.this, getString(R.string.forgot_password_email_not_valid_toast), Toast.LENGTH_SHORT);
        } else {
            showProgress();
            // The reply comes back through passwordRecoveryRequestSuccess or
            // passwordRecoveryRequestFail, and each hides the progress bar.
            pvpUserModel.recoverUserPassword(email, this);
        }
    }

    @Click
    void cancel_button() {
        finish();
    }

    private boolean isEmailValid(String email) {
        return email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @UiThread
    void toastMessage(Context ctx, String message, int length) {
        // Posts to the main looper's handler, so the toast is shown on the main thread whichever
        // thread called it.
        android.os.Handler handler = new android.os.Handler(getMainLooper());
        handler.post(() -> Toast.makeText(ctx, message, length).show());
    }

    @UiThread
    void showProgress() {
        registration_progress_bar.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideProgress() {
        registration_progress_bar.setVisibility(View.GONE);
    }

    @Override
    public void passwordRecoveryRequestSuccess() {
        hideProgress();
        // The callback may arrive off the main thread, so the dialog is built on the UI thread.
        runOnUiThread(this::displayPwRecoverySuccessDialog);
    }

    private void displayPwRecoverySuccessDialog() {
        // A screen already closed, e.g. by cancel, shows no dialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The message is the localized success text, a space, then the email still in the field.
        String message = pvpLocalizationHelper.localizedString(getString(R.string.text_forgotpassword_request_success)) + " " + email_edit_text.getText();
        new AlertDialog.Builder(BambooForgotPasswordActivity.this)
                .setTitle(pvpLocalizationHelper.localizedString(getString(R.string.text_success)))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // finish runs now and again 200 ms later, on a Handler bound to the looper
                        // of the thread running the click.
                        finish();
                        new Handler().postDelayed(() -> {
                            finish();
                        }, 200);
                    }
                }).setIcon(R.drawable.ic_check).show();
    }

    @Override
    public void passwordRecoveryRequestFail() {
        hideProgress();
        // The progress bar is hidden and the form stays as it was, so the user can correct the
        // address and submit again.
        toastMessage(BambooForgotPasswordActivity.this, getString(R.string.forgot_password_failed_toast), Toast.LENGTH_LONG);
    }
}
