package com.evdevia.bambooplayer.helpers;

/**
 * Constants used by Bamboo-player.
 */
public class BambooPlayerConstants {

    /**
     * Default content genre
     */
    public static final String content_default_genre = "entertainment";

    /**
     * Enum for denoting different types of AD
     * Type - mid-roll & pre-roll
     */
    public enum AD_TYPE {
        AD_TYPE_PRE_ROLL, AD_TYPE_MID_ROLL
    }

    /**
     * Tells YouTube playback apart from the native player.
     */
    public enum PLAYER_TYPE {
        PLAYER_TYPE_YOUTUBE, PLAYER_TYPE_NATIVE
    }
}
