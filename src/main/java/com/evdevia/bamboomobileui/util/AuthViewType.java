package com.evdevia.bamboomobileui.util;

/**
 * What the subscription page opens with; it travels as an int intent extra.
 */
public enum AuthViewType {
    LOGIN, LOGIN_FAILED, NONE, OFFLINE_PACKAGE, PAY_PER_VIEW, SIGN_UP, SUBSCRIPTION;

    public int toInt() {
        return ordinal();
    }

    public static AuthViewType parse(int value) {
        return value >= 0 && value < values().length ? values()[value] : NONE;
    }
}
