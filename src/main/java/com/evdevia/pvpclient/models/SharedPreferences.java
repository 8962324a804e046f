/*
 * Declares the named values the client keeps in preferences, one method each. The purchase model
 * reaches the same names through SharedPreferences_ accessors that offer get() and put().
 */
package com.evdevia.pvpclient.models;

public interface SharedPreferences {

    String pvpCdnBaseUrl();

    String pvpServerBaseUrl();

    String pvpServerConfigStr();

    long configFetchedTimeStamp();

    String token();

    String ks();

    boolean debugEnabled();

    int appSessionCount();

    boolean hasVisitedApp();

    /**
     * Sent as the instance argument on every purchase model request.
     */
    String pvpInstanceId();

    String currentLanguage();

    String defaultLanguage();

    String currentCountry();

    String currentUser();


    String currentCountryGps();

    boolean isLoggedIn();

    String userDeviceId();

    String userAdvertisingId();

    /**
     * Holds the raw JSON of the last purchase list response, or an empty value after a failed
     * refresh.
     */
    String userPurchases();

    String loggedInUserId();

    String loggedInUserPass();

    String epgPreCacheData();

    boolean serverTimeOffsetEnabled();

    long serverTimeOffset();

    boolean appReviewRequested();

    boolean epgPreviewTooltip();

    boolean notificationsEnabled();

    boolean developmentMode();

    boolean isPipEnabled();

    String userHistoryCache();

    String currentlyPlayingItemId();

    String currentlyPlayingItemType();

    boolean rtlEnabled();

    String purchasesSharedSecret();

    //On boarding
    boolean onBoardingVisited();

}
