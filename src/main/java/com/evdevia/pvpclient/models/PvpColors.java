/*
 * Resolves theme colors by key from the mobile map of the remote configuration, falls back through
 * a one-step key mapping to bundled color resources, and offers helpers to parse, re-alpha,
 * darken, lighten or test the luminance of those colors. Every config-reading method goes through
 * getColorHexStringFromConfig, which reads pvpHelper.getConfig() on each call and needs context
 * for the resource fallback, so both fields must be assigned before use.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.objects.PvpConfig;

public class PvpColors {

    /**
     * Config keys looked up in the mobile map; many of them also appear as cases in the fallback
     * switches below.
     */
    public static final String PRIMARY_TEXT_COLOR = "primaryTextColor";
    public static final String SECONDARY_TEXT_COLOR = "secondaryTextColor";
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String PRIMARY_COLOR = "primaryColor";
    public static final String SECONDARY_COLOR = "secondaryColor";
    public static final String SECONDARY_BACKGROUND_COLOR = "secondaryBackgroundColor";
    public static final String PRIMARY_HIGHLIGHT_COLOR = "primaryHighlightColor";
    public static final String MENU_BACKGROUND_COLOR = "menuBackgroundColor";
    public static final String MENU_SEPARATOR_COLOR = "menuSeparatorColor";
    public static final String LIST_ITEM_TEXT_COLOR = "listItemTextColor";
    public static final String BUTTON_PRIMARY_COLOR = "buttonPrimaryColor";
    public static final String BUTTON_SECONDARY_COLOR = "buttonSecondaryColor";
    public static final String BUTTON_TEXT_PRIMARY_COLOR = "buttonTextPrimaryColor";
    public static final String BUTTON_TEXT_SECONDARY_COLOR = "buttonTextSecondaryColor";
    public static final String DRAWER_SELECTOR_COLOR = "drawerSelectorColor";
    public static final String MENU_PRIMARY_TEXT_COLOR = "menuPrimaryTextColor";
    public static final String MENU_PRIMARY_ICON_COLOR = "menuIconColor";
    public static final String TOOLBAR_BACKGROUND_COLOR = "toolbarBackgroundColor";
    public static final String TOOLBAR_TEXT_COLOR = "toolbarTextColor";
    public static final String PACKAGE_TEXT_COLOR = "packageTextColor";
    public static final String EDIT_TEXT_COLOR = "editTextColor";
    public static final String PLAY_PAGE_PRIMARY_TEXT_COLOR = "playPagePrimaryTextColor";
    public static final String PLAY_PAGE_SECONDARY_TEXT_COLOR = "playPageSecondaryTextColor";
    public static final String SECONDARY_HIGHLIGHT_COLOR = "secondaryHighlightColor";
    public static final String THIRD_HIGHLIGHT_COLOR = "thirdHighlightColor";
    public static final String RADIO_PRIMARY_COLOR = "radioPrimaryColor";
    public static final String RADIO_BACKGROUND_COLOR = "radioBackgroundColor";
    public static final String EPG_PRIMARY_COLOR = "epgPrimaryColor";
    public static final String EPG_BACKGROUND_COLOR = "epgBackgroundColor";
    public static final String EPG_HIGHLIGHTED_COLOR = "epgHighlightColor";
    public static final String EPG_TEXT_COLOR = "epgTextColor";
    public static final String LOGIN_PAGE_PRIMARY_TEXT_COLOR = "loginPagePrimaryTextColor";
    public static final String LOGIN_PAGE_SECONDARY_TEXT_COLOR = "loginPageSecondaryTextColor";
    /**
     * A literal hex color, not a key; darkenColor returns it for pure white.
     */
    public static final String DEFAULT_LIGHT_SECONDARY_BG_COLOR = "#F0F1F2";
    public static final String DEFAULT_HIGHLIGHT_COLOR = "buttonBorderColor";


    Context context;

    PvpHelper pvpHelper;


    /**
     * Resolution order: the config value for colorKey; otherwise colorKey2[0] from config;
     * otherwise the config value for the mapped default key; otherwise the bundled
     * color for that key or for colorKey. A leading "#" is added when missing.
     */
    public String getColorHexStringFromConfig(String colorKey, String... colorKey2){
        PvpConfig config = pvpHelper.getConfig();
        String selectedColor = null;
        String defaultColorKey = null;
        // A key that is present but maps to null counts as absent.
        if (config != null && config.mobile.containsKey(colorKey) && config.mobile.get(colorKey) != null){
            selectedColor = config.mobile.get(colorKey).toString();
        }
        // Only the first element of colorKey2 is consulted; any further elements are ignored.
        if(selectedColor == null && colorKey2.length > 0 && config != null && config.mobile.get(colorKey2[0]) != null) {
            // This value skips the default-key and resource fallbacks.
            selectedColor = config.mobile.get(colorKey2[0]).toString();
        }

        if(selectedColor == null){
            // Only one step of mapping is followed: menuIconColor maps to menuPrimaryTextColor,
            // and that key's own mapping to primaryTextColor is never consulted.
            defaultColorKey = getDefaultColorForConfigColor(colorKey);
            if (defaultColorKey != null) {
                if (config != null && config.mobile.containsKey(defaultColorKey) && pvpHelper.getConfig().mobile.get(defaultColorKey) != null) selectedColor = pvpHelper.getConfig().mobile.get(defaultColorKey).toString();
            }
        }

        if(selectedColor == null){
            // The resource lookup uses the mapped key when there was one, so menuIconColor falls
            // to the default branch and gets BambooPrimaryColor.
            int defaultColor = getBambooDefaultColor(defaultColorKey != null ? defaultColorKey : colorKey);
            // Integer.toHexString writes the ARGB int without leading zeros, e.g. 0xFF123456 gives
            // "#ff123456", nine characters including alpha.
            selectedColor = "#" + Integer.toHexString(ContextCompat.getColor(context, defaultColor));
        }
        // A config value such as "123456" becomes "#123456"; a value containing "#" anywhere is
        // left unchanged.
        if(!selectedColor.contains("#"))
            selectedColor = "#"+selectedColor;
        return selectedColor;
    }

    /**
     * factor runs from 0 (unchanged) to 1 (black) as a linear ARGB blend; exact white is not
     * blended but mapped to the fixed DEFAULT_LIGHT_SECONDARY_BG_COLOR.
     */
    public int darkenColor(int color, float factor) {
        if(color == Color.WHITE)
            return Color.parseColor(DEFAULT_LIGHT_SECONDARY_BG_COLOR);
        return ColorUtils.blendARGB(color, Color.BLACK, factor);
    }

    /**
     * Same blend toward white: 0 keeps the color, 0.5 gives the midpoint and 1 gives white.
     */
    public int lightenColor(int color, float factor) {
        return ColorUtils.blendARGB(color, Color.WHITE, factor);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and nothing
     * here catches it.
     */
    public int getParsingColorFromConfig(String colorKey, String... colorKey2){
        return Color.parseColor(getColorHexStringFromConfig(colorKey, colorKey2));
    }

    /**
     * transparency is a percentage, and the integer division runs before rounding, so 50 gives
     * 12750 / 100 = 127 = "7f" and "#FF0000" becomes "#7fFF0000"; a nine-character "#AARRGGBB"
     * first loses its own alpha. Zero returns the color unchanged, and any failure, including
     * values above 100 whose alpha needs three hex digits, yields white.
     */
    public int getParsingColorTransparencyFromConfig(String colorKey, int transparency){
       try {
           String alpha = String.format("%02x", Math.round((transparency * 255) / 100));
           alpha = "#" + alpha;
           String resultColor = getColorHexStringFromConfig(colorKey);
           if (transparency > 0){
               if (resultColor.length() == 9) resultColor = "#" + resultColor.substring(3);
               resultColor = resultColor.replace("#", alpha);
           }
           return Color.parseColor(resultColor);
       }catch (Exception e){
           return Color.WHITE;
       }

    }

    /**
     * Maps a key to the key whose config value serves as its fallback, or to null when there is
     * none; a null colorKey throws from the string switch.
     */
    private String getDefaultColorForConfigColor(String colorKey) {
        switch (colorKey){
            case BACKGROUND_COLOR:
                return null;
            case SECONDARY_BACKGROUND_COLOR:
                return BACKGROUND_COLOR;
            case MENU_BACKGROUND_COLOR:
                return BACKGROUND_COLOR;
            case PLAY_PAGE_PRIMARY_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case PRIMARY_TEXT_COLOR:
                return null;
            case SECONDARY_TEXT_COLOR:
                return null;
            case LIST_ITEM_TEXT_COLOR:
                return PRIMARY_HIGHLIGHT_COLOR;
            case BUTTON_PRIMARY_COLOR:
                return PRIMARY_COLOR;
            case BUTTON_SECONDARY_COLOR:
                return SECONDARY_COLOR;
            case PRIMARY_COLOR:
                return null;
            case SECONDARY_COLOR:
                return null;
            case MENU_PRIMARY_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case MENU_SEPARATOR_COLOR:
                return BACKGROUND_COLOR;
            case MENU_PRIMARY_ICON_COLOR:
                return MENU_PRIMARY_TEXT_COLOR;
            case PACKAGE_TEXT_COLOR:
                return PRIMARY_COLOR;
            case TOOLBAR_BACKGROUND_COLOR:
                return PRIMARY_COLOR;
            case TOOLBAR_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case EPG_HIGHLIGHTED_COLOR:
                return PRIMARY_TEXT_COLOR;
            case EPG_BACKGROUND_COLOR:
                return PRIMARY_COLOR;
            case EDIT_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case BUTTON_TEXT_PRIMARY_COLOR:
                return PRIMARY_TEXT_COLOR;
            case BUTTON_TEXT_SECONDARY_COLOR:
                return PRIMARY_TEXT_COLOR;
            case PLAY_PAGE_SECONDARY_TEXT_COLOR:
                return SECONDARY_TEXT_COLOR;

            case LOGIN_PAGE_PRIMARY_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case LOGIN_PAGE_SECONDARY_TEXT_COLOR:
                return SECONDARY_TEXT_COLOR;


            default:
                return null;
        }

    }

    /**
     * Maps a key to a bundled color resource: text and accent keys share the primary and secondary
     * resources, and any unlisted key gets BambooPrimaryColor.
     */
    private int getBambooDefaultColor(String colorKey) {
        switch (colorKey){
            case PRIMARY_TEXT_COLOR:
                return R.color.BambooPrimaryColor;
            case SECONDARY_TEXT_COLOR:
                return R.color.BambooSecondaryColor;

            case PRIMARY_COLOR:
                return R.color.BambooPrimaryColor;
            case SECONDARY_COLOR:
                return R.color.BambooSecondaryColor;

            case PRIMARY_HIGHLIGHT_COLOR:
                return R.color.BambooPrimaryHighlightColor;
            case SECONDARY_HIGHLIGHT_COLOR:
                return R.color.BambooSecondaryHighlightColor;
            case THIRD_HIGHLIGHT_COLOR:
                return R.color.BambooSecondaryHighlightColor;
            case BACKGROUND_COLOR:
                return R.color.BambooBackgroundColor;
            case SECONDARY_BACKGROUND_COLOR:
                return R.color.BambooBackgroundColor;



            default:
                return R.color.BambooPrimaryColor;
        }
    }

    /**
     * Tests secondaryBackgroundColor, which falls back to backgroundColor; a relative luminance
     * below 0.5 counts as dark.
     */
    public boolean isBackgroundDark() {
        int backgroundColor = getParsingColorFromConfig(SECONDARY_BACKGROUND_COLOR);
        return  ColorUtils.calculateLuminance(backgroundColor) < 0.5;
    }

    /**
     * Same test for any key, after it has been resolved through the full fallback chain.
     */
    public boolean isColorDark(String colorKey) {
        int color = getParsingColorFromConfig(colorKey);
        return  ColorUtils.calculateLuminance(color) < 0.5;
    }
}
