/*
 * Holds shared constants: configuration keys, broadcast action names, integer codes for backends,
 * purchase services and package statuses, string codes for purchase object types, a playback item
 * kind enum, a cipher transformation and query parameter names. A map turns purchase service ids
 * into display names.
 */
package com.evdevia.pvpclient.utils;

import java.util.HashMap;
import java.util.Map;

public final class PvpConstants {


    public static final String CONFIG_ONBOARDING = "onboarding";

    public static final String HOMEPAGE_HISTORY = "enableHomepageHistory";
    /**
     * Broadcast action strings; the sender and every receiver must use the same constant for an
     * Intent to match.
     */
    public static final String BROADCAST_BEACON_SUCCESS = "BeaconSuccessBroadcast";
    public static final String BROADCAST_BEACON_FAILURE = "BeaconFailedBroadcast";
    public static final String BROADCAST_ACTION_USER_LOGIN_CHANGED = "userLoginChanged";
    /**
     * Namespace URI for app-defined XML attributes, used when reading custom attributes from an
     * AttributeSet.
     */
    public static final String ANDROID_ATTRS_RES_SCHEMA = "http://schemas.android.com/apk/res-auto";

    /**
     * Integer codes that tell the two entry backends apart.
     */
    public static final int ENTRYBACKEND_SERVICE_KALTURA = 0;
    public static final int ENTRYBACKEND_SERVICE_YOUTUBE = 1;

    public static final String TAG_ITEM_VIEW_EMPTY = "empty";

    public static final int VIEW_MORE_TOTAL_ITEM_COUNT = 10;


    /**
     * The codes 6 and 7 are defined both here as ints and below as Strings. The map uses these int
     * versions, because its keys are Integer.
     */
    public static final int PURCHASE_SERVICE_TYPE_AMAZON = 6;
    public static final int PURCHASE_SERVICE_TYPE_GOOGLEPLAY = 7;

    /**
     * These codes are Strings, so they must be compared with equals, not ==.
     */
    public static final String PURCHASE_OBJECT_TYPE_ENTRY = "1";
    public static final String PURCHASE_OBJECT_TYPE_CATEGORY = "4";
    public static final String PURCHASE_OBJECT_TYPE_INSTANCE = "6";
    public static final String PURCHASE_OBJECT_TYPE_PACKAGE = "8";

    public static final int PURCHASE_SERVICE_APPLE = 1;
    public static final int PURCHASE_SERVICE_BAMBOO = 2;
    public static final int PURCHASE_SERVICE_ADYEN = 3;
    public static final int PURCHASE_SERVICE_PAYPAL = 4;
    public static final int PURCHASE_SERVICE_BRAINTREE = 5;
    public static final String PURCHASE_SERVICE_AMAZON = "6";
    public static final String PURCHASE_SERVICE_GOOGLEPLAY = "7";
    public static final int PURCHASE_SERVICE_ROKU = 8;
    public static final int PURCHASE_SERVICE_WOOCOMMERCE = 9;
    public static final int PURCHASE_SERVICE_RAVE = 10;
    public static final int PURCHASE_SERVICE_INVOICE4U = 11;
    public static final int PURCHASE_SERVICE_STRIPE = 12;
    public static final int PURCHASE_SERVICE_MEMBERPRESS = 13;

    /**
     * Built by an anonymous HashMap subclass with an instance initializer. It covers every id from
     * 1 through 13, get returns null for any other id, and the map itself stays mutable.
     */
    public final static Map<Integer, String> PURCHSAE_SERVICE_MAP = new HashMap<Integer, String>() {
        {
            put(PURCHASE_SERVICE_APPLE, "Apple");
            put(PURCHASE_SERVICE_BAMBOO, "Bamboo");
            put(PURCHASE_SERVICE_ADYEN, "Adyen");
            put(PURCHASE_SERVICE_PAYPAL, "Paypal");
            put(PURCHASE_SERVICE_BRAINTREE, "Braintree");
            put(PURCHASE_SERVICE_TYPE_AMAZON, "Amazon");
            put(PURCHASE_SERVICE_TYPE_GOOGLEPLAY, "GooglePlay");
            put(PURCHASE_SERVICE_ROKU, "Roku");
            put(PURCHASE_SERVICE_WOOCOMMERCE, "Woocommerce");
            put(PURCHASE_SERVICE_RAVE, "Rave");
            put(PURCHASE_SERVICE_INVOICE4U, "Invoice4U");
            put(PURCHASE_SERVICE_STRIPE, "Stripe");
            put(PURCHASE_SERVICE_MEMBERPRESS, "Memberpress");
        }
    };

    public static final String DRM_SCHEME_WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    public static final String BAMBOO_VIDEO_SPEC = "1234567890ABCDEF";
    public static final String BAMBOO_VIDEO_SCHEME = "YOUR_16_BYTE_KEY";

    /**
     * Kinds of item that can be played: channel, entry or live entry.
     */
    public enum PLAYBACK_ITEM_TYPE{TYPE_CHANNEL, TYPE_ENTRY, TYPE_LIVE_ENTRY };

    //0 - Free
    //1 - Active
    //2 - Suspended
    //3 - Cancelled
    //4 - Deleted
    //5 - Pending payment
    //6 - Refund
    //7 - Completed
    public static final int PACKAGE_STATUS_FREE = 0;
    public static final int PACKAGE_STATUS_ACTIVE = 1;
    public static final int PACKAGE_STATUS_SUSPENDED = 2;
    public static final int PACKAGE_STATUS_CANCELLED = 3;
    public static final int PACKAGE_STATUS_DELETED = 4;
    public static final int PACKAGE_STATUS_PENDING_PAYMENT = 5;
    public static final int PACKAGE_STATUS_REFUND = 6;
    public static final int PACKAGE_STATUS_COMPLETED = 7;

    /**
     * A javax.crypto transformation string: AES in counter mode with no padding, so ciphertext is
     * as long as plaintext. The field is not final and can be reassigned at runtime.
     */
    public static String CIPHER_MODE = "AES/CTR/NoPadding";

    /**
     * Key names for sorting, ordering and limit parameters.
     */
    public static final String SORT_BY = "sortBy";
    public static final String ORDER_BY = "orderBy";
    public static final String LIMIT = "limit";


}
