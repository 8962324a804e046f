/*
 * Shows one row of a navigation menu, built from a map entry and its index. bind picks the label
 * for the current language and colours the text and separators from the config. The entry's "type"
 * sets text size, icon size, margins and alignment, and the row gets a highlight when its index
 * equals selectedPosition. The icon is loaded from the entry's "icon" URL through Glide; without
 * one, a bundled drawable is chosen by type and tinted with the menu icon colour. bind reads the
 * helper fields and view fields directly, so all of them must be assigned before it is called.
 */
package com.evdevia.bamboomobileui.view.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpColors;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.HashMap;

public class BambooCategoryTreeListItemView extends RelativeLayout {


    PvpColors pvpColors;

    PvpLocalizationHelper localizationHelper;

    PvpHelper pvpHelper;

    /**
     * The row index that bind highlights; it starts at 0, so the first row is highlighted until
     * setSelectedPosition changes it.
     */
    int selectedPosition = 0;

    RelativeLayout main_activity_drawer_list_item_container, main_activity_drawer_list_item_content;

    ImageView main_activity_drawer_list_item_icon;

    TextView main_activity_drawer_list_item_text;

    View main_activity_drawer_list_item_separator, main_activity_drawer_list_item_horizontal_separator;


    public BambooCategoryTreeListItemView(Context context) {
        super(context);
    }


    public void bind(HashMap<String, Object> item, int index) {

        main_activity_drawer_list_item_text.setTextColor(pvpColors.getParsingColorFromConfig("menuPrimaryTextColor"));



        // "label" is the fallback: language "he" prefers label_he and any other language prefers
        // label_en when that key exists, and whichever wins is passed through localizedString.
        String labelName = (String) item.get("label");

        if (localizationHelper.getLanguage().equals("he")) {
            if (item.containsKey("label_he")) {
                labelName = (String) item.get("label_he");
            }
        } else {
            if (item.containsKey("label_en")) {
                labelName = (String) item.get("label_en");
            }
        }

        main_activity_drawer_list_item_text.setText(localizationHelper.localizedString(labelName));

        int separatorColor = pvpColors.getParsingColorFromConfig("menuSeparatorColor");

        // Keeps the RGB of the separator colour and forces its alpha byte to 0x20, about 12.5%
        // opacity; for example 0xFF336699 becomes 0x20336699.
        int finalEffectColor = 0x20000000 | (separatorColor & 0xffffff);

        main_activity_drawer_list_item_separator.setBackgroundColor(finalEffectColor);


        // The horizontal separator takes the configured colour as it is, with its own alpha.
        main_activity_drawer_list_item_horizontal_separator.setBackgroundColor(pvpColors.getParsingColorFromConfig("menuSeparatorColor"));

        String menuItemType = "";
        RelativeLayout.LayoutParams params;
        int paddingLeft;
        int alignParent = (pvpHelper.isForceRtl() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        if (pvpHelper.isTvScreen()) {
            paddingLeft = 5;
        } else {
            paddingLeft = 0;
        }

        setCustomFontsIfNeed();

        if (item.containsKey("type")) {
            menuItemType = item.get("type").toString();
        }

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Start margin in dp. RTL doubles the base and adds 10, giving 20 on TV (5+10+5) and 10
        // elsewhere; LTR adds 20, giving 25 on TV and 20 elsewhere.
        if (pvpHelper.isForceRtl()) {
            paddingLeft = paddingLeft + 10 + paddingLeft;
        } else {
            paddingLeft = paddingLeft + 20;
        }


        LayoutParams containerLayoutparams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        containerLayoutparams.setMargins(0, 0, 0, 0);


        // Icons are hidden only when the key exists and its value is true; the text then gets 10dp
        // of vertical padding in place of the icon.
        if (pvpHelper.getConfig().mobile.containsKey("disableMenuIcons") && (Boolean) pvpHelper.getConfig().mobile.get("disableMenuIcons")) {
            main_activity_drawer_list_item_icon.setVisibility(GONE);
            main_activity_drawer_list_item_text.setPadding(0, pvpHelper.convertDpToPixel(10), 0, pvpHelper.convertDpToPixel(10));
        }

        // Settings rows get a 15dp top margin except on TV, and setSeparatorVisible(false) hides
        // the translucent separator.
        if (menuItemType.equalsIgnoreCase("settings")) {
            main_activity_drawer_list_item_horizontal_separator.setVisibility(GONE);
            containerLayoutparams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (!pvpHelper.isTvScreen()) {
                containerLayoutparams.setMargins(0, pvpHelper.convertDpToPixel(15), 0, 0);
            }

            main_activity_drawer_list_item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .height = pvpHelper.convertDpToPixel(45);
            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .width = pvpHelper.convertDpToPixel(25);
            setSeparatorVisible(false);
        } else if (menuItemType.toLowerCase().equals("logout") || menuItemType.toLowerCase().equals("login")) {
            main_activity_drawer_list_item_horizontal_separator.setVisibility(GONE);

            main_activity_drawer_list_item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .height = pvpHelper.convertDpToPixel(45);
            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .width = pvpHelper.convertDpToPixel(25);
        } else if (menuItemType.toLowerCase().equals("copyright")) {
            main_activity_drawer_list_item_horizontal_separator.setVisibility(GONE);
            containerLayoutparams.setMargins(0, pvpHelper.convertDpToPixel(15), 0, 0);
            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .height = pvpHelper.convertDpToPixel(24);
            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .width = pvpHelper.convertDpToPixel(18);
            main_activity_drawer_list_item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            alignParent = RelativeLayout.CENTER_IN_PARENT;
            paddingLeft = 0;
        } else {
            main_activity_drawer_list_item_horizontal_separator.setVisibility(VISIBLE);
            main_activity_drawer_list_item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .height = pvpHelper.convertDpToPixel(45);
            main_activity_drawer_list_item_icon
                    .getLayoutParams()
                            .width = pvpHelper.convertDpToPixel(25);
        }

        main_activity_drawer_list_item_container.setLayoutParams(containerLayoutparams);
        // alignParent and paddingLeft hold the values from the type branch; the margin is
        // converted from dp, for example 20dp on an LTR phone.
        params.addRule(alignParent);
        params.setMarginStart(pvpHelper.convertDpToPixel(paddingLeft));
        main_activity_drawer_list_item_content.setLayoutParams(params);


        int listItemBackgroundColor;

        // Only the row whose index equals selectedPosition is highlighted; the colour lookup uses
        // the drawerSelectorColor and primaryColor keys.
        if (index == selectedPosition) {
            int drawerSelectorColor = pvpColors.getParsingColorFromConfig("drawerSelectorColor", "primaryColor");
            listItemBackgroundColor = drawerSelectorColor;

            main_activity_drawer_list_item_container.setBackgroundColor(listItemBackgroundColor);
        }
        else {
            // Transparent background, so the menu background shows through rows that are not
            // selected.
            int menuBackgroundColor = Color.parseColor("#00000000");
            main_activity_drawer_list_item_container.setBackgroundColor(menuBackgroundColor);
        }

        // A non-empty URL wins over the type-based icon; the tint is cleared first because a
        // reused row may still carry the menuIconColor filter set below.
        if (item.containsKey("icon") && (String) item.get("icon") != null && !((String) item.get("icon")).isEmpty()) {
            //because icon color is changing by previous colors
            main_activity_drawer_list_item_icon.clearColorFilter();
            Glide.with(this).load((String) item.get("icon")).into(main_activity_drawer_list_item_icon);

        } else {

            // Default icon, kept for any type that has no case below.
            int drawableId = R.drawable.website_menu_icon;

            // Reads "type" directly, so it relies on the entry holding a String under that key.
            switch ((String) item.get("type")) {
                case "login":
                    drawableId = R.drawable.login_menu_icon;
                    break;
                case "logout":
                    // An app-specific resource is tried first; a result of zero or less means none
                    // was found, and the bundled icon is used instead.
                    drawableId = pvpHelper.getAppresources(getContext(),"logout_menu_icon");
                    if (drawableId <= 0) {
                        drawableId = R.drawable.logout_menu_icon;
                    }
                    break;
                case "settings":
                    drawableId = pvpHelper.getAppresources(getContext(), "ic_settings");
                    if (drawableId <= 0) {
                        drawableId = R.drawable.ic_settings_black_24dp;
                    }
                    break;
                case "copyright":
                    drawableId = R.drawable.ic_copyright_black_24dp;
                    break;
                case "userPurchases":
                    drawableId = R.drawable.ic_subscriptions_black_24dp;
                    break;
                case "userHistory":
                    drawableId = R.drawable.ic_history_black_24dp;
                    break;
                case "channels":
                    drawableId = R.drawable.live_channel_menu_icon;
                    break;
                case "live":
                    drawableId = R.drawable.ic_live;
                    break;
                case "appLink":
                    drawableId = R.drawable.vod_menu_icon;
                    break;
                case "two_columns":
                    drawableId = R.drawable.ic_drag_indicator;
                    break;
                case "one_column":
                case "horizontal_cards":
                case "vertical_cards":
                    drawableId = R.drawable.ic_one_column;
                    break;
                case "category":
                    drawableId = R.drawable.ic_apps;
                    break;
                case "video_list":
                    drawableId = R.drawable.ic_video_list;
                    break;
                case "mailto":
                    drawableId = R.drawable.ic_mail_outline_white_24dp;
                    break;
                case "gallery":
                    drawableId = R.drawable.ic_video_library;
                    break;
                case "offline":
                    drawableId = R.drawable.ic_cloud_download;
                    break;
                case "safariUrl":
                    // Picks the icon by checking which domain appears in the entry's "value" URL,
                    // falling back to a generic explore icon.
                    if (((String) item.get("value")).contains("facebook.com")) {
                        drawableId = R.drawable.facebook_icon;
                    } else if (((String) item.get("value")).contains("twitter.com")) {
                        drawableId = R.drawable.twitter_icon;
                    } else {
                        drawableId = R.drawable.ic_explore;
                    }
            }

            // With no custom icon, the row at index 0 always gets the home icon whatever its type,
            // and its horizontal separator is hidden.
            if (index == 0) {
                drawableId = R.drawable.ic_home;
                main_activity_drawer_list_item_horizontal_separator.setVisibility(GONE);
            }

            // The tint is applied only on this bundled-icon path.
            main_activity_drawer_list_item_icon.setColorFilter(pvpColors.getParsingColorFromConfig("menuIconColor"));
            try {
                // API 21 and above resolve the drawable against the current theme; if loading
                // throws, the exception is ignored and the view keeps its previous image.
                if (Build.VERSION.SDK_INT >= 21) {
                    main_activity_drawer_list_item_icon.setImageDrawable(getResources().getDrawable(drawableId, getContext().getTheme()));
                } else {
                    main_activity_drawer_list_item_icon.setImageDrawable(getResources().getDrawable(drawableId));
                }
            } catch (Exception e) {

            }

        }


    }

    /**
     * Only stores the index; rows show the new selection only after bind runs on them again.
     */
    public void setSelectedPosition(int selected) {
        this.selectedPosition = selected;
    }

    /**
     * Toggles only the translucent separator, not the horizontal one.
     */
    public void setSeparatorVisible(boolean isVisible) {
        if (isVisible) {
            main_activity_drawer_list_item_separator.setVisibility(VISIBLE);
        } else {
            main_activity_drawer_list_item_separator.setVisibility(GONE);
        }
    }

    /**
     * Custom font weight "400" is applied only when custom fonts are enabled, so otherwise the
     * text keeps its existing typeface.
     */
    private void setCustomFontsIfNeed() {

        if (pvpHelper.isCustomFontsEnabled()) {
            main_activity_drawer_list_item_text.setTypeface(pvpHelper.getCustomFont("400"));
        }
    }
}
