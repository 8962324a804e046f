package com.evdevia.bamboomobileui.util;

/**
 * What the login and registration forms tell the page that hosts them.
 */
public interface IAuthCallback {
    void onSignInSuccess();

    void onSignUpClicked(String email);

    void onSignUpSuccess(String userId, String password, Boolean isSubscriptionCompleted);

    void onSubscriptionRequired();
}
