/*
 * Obtains an API token by posting credentials to token and stores it in preferences. It then loads
 * the current user, acting itself as the PvpUserModelCallback. Success reaches the caller only
 * after that fetch, through userRequestSuccess, which also broadcasts userLoginChanged. Device-id
 * login, account conversion, logout and session closing all share the same preferences and helper.
 */
package com.evdevia.pvpclient.models;

import android.content.Intent;
import android.provider.Settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.objects.PvpHttpClientErrorException;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.List;

import org.springframework.http.converter.HttpMessageNotReadableException;

public class PvpTokenModel extends PvpBaseModel implements PvpUserModelCallback {

    /**
     * True while refreshTokenOnline is running its request.
     */
    public boolean tokenRefreshing = false;
    PvpTokenModelCallback tokenModelCallback;
    PvpHelper pvpHelper;
    PvpUserModel userModel;
    PvpLocalizationHelper pvpLocalizationHelper;

    /**
     * When offline, the callback gets success at once and the stored token is left untouched.
     */
    public void getToken(PvpLogin loginUser, PvpTokenModelCallback callback) {

        if (this.pvpHelper.isNetworkConnected())
            this.refreshTokenOnline(loginUser, callback);
        else {
            if (callback != null)
                callback.tokenRequestSuccess();
        }
    }

    public String getUserToken() {
        return sharedPreferences.token().get();
    }

    public void setTokenModelCallback(PvpTokenModelCallback callback) {
        this.tokenModelCallback = callback;
    }

    private void refreshTokenOnline(final PvpLogin loginUser,
                                    final PvpTokenModelCallback callback) {
        // Kept in the field so userRequestSuccess and userRequestFail can answer this caller after
        // the user fetch.
        this.tokenModelCallback = callback;
        tokenRefreshing = true;
        try {
            JsonNode response = this.restService.post("token", loginUser);
            // A response without data.token throws, and the catch below reports it.
            String token = response.get("data").get("token").asText();
            if (token != null) {
                sharedPreferences.token().put("");
                sharedPreferences.token().put(token);
                userModel.getCurrentUser(this);
                LogUtils.logDebug("TOKEN->", token);
            } else {
                if (callback != null)
                    callback.tokenRequestFail("");
            }

            tokenRefreshing = false;
        } catch (Exception e) {
            String exceptionMessage = "";
            tokenRefreshing = false;
            if (callback != null) {
                exceptionMessage = e.getMessage();

                // A non-empty X-Message header replaces the exception message. A 401 clears all
                // stored user data and reports failure with needReset true. It then returns, so
                // the callback gets one failure only.
                if (e instanceof PvpHttpClientErrorException) {
                    PvpHttpClientErrorException pvpException = (PvpHttpClientErrorException) e;
                    String xMessage = pvpException.getFirstHeader("X-Message");
                    exceptionMessage = (xMessage == null || xMessage.isEmpty()) ? exceptionMessage : xMessage;

                    if (pvpException.getStatusCode().value() == 401) {

                        if (callback != null) {
                            this.cleanUser();
                            callback.tokenRequestFail(exceptionMessage, true);
                        }

                        return;
                    }

                } else if (e instanceof HttpMessageNotReadableException) {
                    // An unreadable response body is reported with the localized task-failed text.
                    exceptionMessage = pvpLocalizationHelper.localizedString(context.getString(R.string.task_complete_failed));
                }

                callback.tokenRequestFail(exceptionMessage);
            }
        }
    }

    public void loginUserByUDID(PvpTokenModelCallback callback) {
        // ANDROID_ID serves as both id and password for the device account. If the user post
        // fails, the method ends with an empty failure message.
        String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        PvpUser user = new PvpUser();
        user.id = mac;
        user.email = "";
        user.password = mac;
        try {
            this.restService.post("user", user);
            PvpLogin loginUser = new PvpLogin(mac, mac, pvpHelper.getInstanceID());
            this.getToken(loginUser, callback);
            return;
        } catch (Exception e) {

        }

        if (callback != null)
            callback.tokenRequestFail("");
    }

    public void convertUserByUDIDToPVPUser(PvpUser user, PvpTokenModelCallback callback) {
        try {
            // The user is posted as a JSON tree, with an added convertFromUserId field holding the
            // current user's id.
            JsonNode userJsonNode = new ObjectMapper().valueToTree(user);
            ((ObjectNode) userJsonNode).put("convertFromUserId", pvpHelper.getCurrentUser()._id.getMongoId());
            this.restService.post("user", userJsonNode);

            //reset token
            this.sharedPreferences.token().put("");

            // The login uses the converted user's own id and password. Any failure in these steps
            // ends in tokenRequestFail with an empty message.
            PvpLogin loginUser = new PvpLogin(user.id, user.password, pvpHelper.getInstanceID());

            this.getToken(loginUser, callback);
            return;
        } catch (Exception e) {

        }

        if (callback != null)
            callback.tokenRequestFail("");
    }

    /**
     * The flag is true only when the fetched user's id differs from ANDROID_ID. The broadcast goes
     * out only when a token callback is set.
     */
    public void userRequestSuccess(PvpUser user) {
        String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sharedPreferences.isLoggedIn().put(!mac.equals(user.id));

        if (tokenModelCallback != null) {
            tokenModelCallback.tokenRequestSuccess();
            context.getApplicationContext().sendBroadcast(new Intent("userLoginChanged"));
        }
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {

    }

    public void userRequestFail() {
        if (tokenModelCallback != null) {
            tokenModelCallback.tokenRequestFail("");
            context.getApplicationContext().sendBroadcast(new Intent("userLoginChanged"));
        }
    }

    public void logout() {

        this.logout(null);

    }

    /**
     * Closes the session, clears local user data and broadcasts userLoginChanged. Errors are
     * logged, not rethrown.
     */
    public void logout(PvpTokenModelCallback callback) {
        try {
            this.logSessionStatus(null);
            this.cleanUser();

            context.getApplicationContext().sendBroadcast(new Intent("userLoginChanged"));
        } catch (Exception e) {
            LogUtils.logError("PVPTOKENMODEL_LOGOUT", e.toString());
        }

    }

    /**
     * Resets every stored user preference and the in-memory user. refreshTokenOnline also calls
     * this on a 401.
     */
    public void cleanUser() {
        this.sharedPreferences.token().put("");
        this.sharedPreferences.loggedInUserId().put("");
        this.sharedPreferences.loggedInUserPass().put("");
        this.sharedPreferences.isLoggedIn().put(false);
        this.sharedPreferences.currentUser().put("");
        this.sharedPreferences.userPurchases().put("");
        this.sharedPreferences.userHistoryCache().put("");

        this.pvpHelper.setCurrentUser(null);
    }

    /**
     * Requires both the in-memory user and the stored flag, so a device-id account counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        return pvpHelper.getCurrentUser() != null && sharedPreferences.isLoggedIn().get();
    }

    /**
     * The server token is deleted only when session logging is enabled. Status is true unless an
     * exception occurs, even when nothing was deleted.
     */
    public void logSessionStatus(PvpSessionLogCallback callback) {

        boolean status = false;
        try {
            LogUtils.logDebug("LOGSESSION_STATUS", "log token added.");
            if (pvpHelper.getLogSessiongStatus()) {


                this.restService.delete("token/0");
                this.sharedPreferences.token().put("");
            }

            status = true;
        } catch (Exception ex) {

        }

        if (callback != null)
            callback.OnSessionLogged(status);
    }

}
