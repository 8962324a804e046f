/*
 * Builds a navigation menu list from the entries returned by pvpHelper.getNavMenu(), keeping each
 * row's label in items and its entry map in navItems. initAdapter walks the menu backwards and
 * removes entries that get no row, such as customSearch anywhere and link types on TV, so that
 * both lists stay aligned by index. getView fills each row from navItems. It also updates
 * selectedPosition from the current navigation slugs in uiUtils and draws a separator after the
 * media entries. Both lists and the media count are static, so every instance shares them, and
 * each notifyDataSetChanged call rebuilds them.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.view.item.BambooCategoryTreeListItemView;
import com.evdevia.bamboomobileui.view.item.BambooCategoryTreeListItemView_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@EBean
public class BambooCategoryTreeListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance reads and clears the same list; after a complete
     * initAdapter pass, label j belongs to navItems entry j.
     */
    static List<String> items = new ArrayList<String>();
    /**
     * Index of the row drawn as selected; once it is -1, setSelectedPosition no longer changes it,
     * though getView can still reassign it.
     */
    public int selectedPosition = 0;
    @Bean
    PvpLocalizationHelper localizationHelper;
    @RootContext
    Context context;
    @Bean
    BambooUiUtils uiUtils;
    @Bean
    PvpHelper pvpHelper;
    @Pref
    SharedPreferences_ prefs;
    @Bean
    PvpTokenModel tokenModel;

    /**
     * Number of media-type entries counted by the last initAdapter; getView draws a separator on
     * the row whose index equals this number.
     */
    static int mediaItems = 0;
    /**
     * Menu entry maps shared statically; initAdapter removes entries without a row from this list
     * in place.
     */
    static List<HashMap<String, Object>> navItems;

    public BambooCategoryTreeListAdapter() {
    }


    /**
     * A value of -1 locks the selection against this setter; any other current value is simply
     * replaced.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == -1) return;
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * Runs after injection and again from notifyDataSetChanged, rebuilding both static lists from
     * the current nav menu.
     */
    @AfterInject
    void initAdapter() {
        // The static list survives across calls and instances, so without this clear a rebuild
        // would append a second copy of every label.
        if (items.size() > 0) {
            items.clear();
        }
        mediaItems = 0;
        try {
            navItems = pvpHelper.getNavMenu();
            // Going backwards lets remove(i) leave the unvisited lower indices in place, and
            // add(0, ...) puts the labels back in forward order; e.g. on a phone [A category, B
            // customSearch, C webview] gives items [A, C] and navItems [A, C] with mediaItems 1.
            for (int i = navItems.size() - 1; i >= 0; i--) {
                HashMap<String, Object> item = navItems.get(i);
                String type = (String) item.get("type");
                switch (type) {
                    case "safariUrl":
                    case "webview":
                    case "mailto":
                        // Link-type entries get no row on TV, so they are removed from navItems to
                        // keep the two lists aligned.
                        if (pvpHelper.isTvScreen()) {
                            navItems.remove(i);
                        } else {
                            items.add(0, (String) item.get("label"));
                        }
                        break;
                    case "appLink":
                    case "channels":
                    case "category":
                    case "live":
                    case "gallery":
                    case "offline":
                    case "userPurchases":
                    case "userHistory":

                        mediaItems++;
                        items.add(0, (String) item.get("label"));
                        break;
                    case "customSearch":
                        // not listed in the menu
                        navItems.remove(i);
                        break;
                    // Unknown types still get a row but are not counted as media.
                    default:
                        items.add(0, (String) item.get("label"));
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void notifyDataSetChanged() {
        // The lists are rebuilt before super so the redraw reads the fresh menu.
        initAdapter();
        super.notifyDataSetChanged();
    }


    @Override
    public boolean isEnabled(int position) {
        HashMap<String, Object> item = getNavItem(position);
        Object type = item.get("type");
        boolean enabled = !type.equals("copyright");
        return enabled;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BambooCategoryTreeListItemView row;

        if (convertView == null) {
            row = BambooCategoryTreeListItemView_.build(context);
        } else {
            row = (BambooCategoryTreeListItemView) convertView;
        }

        HashMap<String, Object> navItem = getNavItem(position);

        String type = (String) navItem.get("type");
        String value = (String) navItem.get("value");

        // A non-empty value replaces the type as the key matched against the current navigation
        // slugs.
        if (value != null && !value.isEmpty()) {
            type = value;
        }

        // With no current slugs the first row is selected; a row that does not match leaves the
        // earlier selection unchanged.
        if (uiUtils.currentNavigationSlugs.size() == 0) {
            this.selectedPosition = 0;
        } else if (uiUtils.isCurrentNavigationSelected(type)) {
            this.selectedPosition = position;
        }
        row.bind(getNavItem(position), position);
        row.setSelectedPosition(this.selectedPosition);


        // Only rows at the media-count index get a separator; each recycled row is explicitly
        // reset to no separator.
        if (position == items.size() || position == mediaItems) {
            row.setSeparatorVisible(true);
        } else {
            row.setSeparatorVisible(false);
        }


        return row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the localized label, or "" when the menu has no rows.
        if (items.size() > 0) {
            return localizationHelper.localizedString(items.get(position));
        } else {
            return "";
        }
    }

    /**
     * An index outside navItems yields an empty map instead of an exception.
     */
    public HashMap<String, Object> getNavItem(int position) {
        if (navItems != null && navItems.size() > position) {
            return navItems.get(position);
        } else {
            return new HashMap<String, Object>();
        }
    }

    /**
     * Returns the first entry whose "value" equals the argument, or the first entry when none
     * matches.
     */
    public HashMap<String, Object> getNavItem(String label) {
        HashMap<String, Object> m;
        for (int i = 0; i < navItems.size(); i++) {
            m = navItems.get(i);
            if (m.containsKey("value") && m.get("value").equals(label)) {
                return m;
            }
        }
        return navItems.get(0);
    }


    /**
     * A missing value also returns 0, so it cannot be told apart from a match at the first entry.
     */
    public int getNavItemPosition(String value) {
        HashMap<String, Object> m;
        for (int i = 0; i < navItems.size(); i++) {
            m = navItems.get(i);
            if (m.containsKey("value") && m.get("value").equals(value)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Gallery entries take their fallback title from "value" and all others from "label"; a
     * language-specific label wins when present, a null becomes "", and the result is localized
     * once more.
     */
    public String getItemTitle(int position) {
        HashMap<String, Object> navItem = getNavItem(position);
        String title = "";
        if (navItem.size() > 0) {
            if (navItem.containsKey("type")) {
                String type = (String) navItem.get("type");
                String localizedTitle;
                switch (type) {
                    case "gallery":
                        localizedTitle = getLocalizedTitle("value", navItem);
                        break;
                    default:
                        localizedTitle = getLocalizedTitle("label", navItem);
                        break;
                }
                if (localizedTitle != null) {
                    title = localizedTitle;
                }
            }

        }
        return localizationHelper.localizedString(title);
    }

    /**
     * With language "de" the key checked is "label_de"; if the entry lacks that key, or reading
     * the language fails, the value under the given key is returned.
     */
    String getLocalizedTitle(String key, HashMap<String, Object> navItem) {
        String label_default = (String) navItem.get(key);
        try {
            String key_lang = "label_" + localizationHelper.getLanguage();
            if (navItem.containsKey(key_lang)) {
                label_default = (String) navItem.get(key_lang);
            }
        } catch (Exception e) {

        }
        return label_default;
    }

}
