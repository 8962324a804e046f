/*
 * Builds the three settings rows once its injected helpers are present, each a JSON object holding
 * a "key" constant and a localized "label", and renders them as bare TextViews. The row order is
 * fixed: language, account, restore purchases. The account label is chosen from the login state at
 * the moment initAdapter runs, so it only changes when initAdapter runs again.
 */
package com.evdevia.bamboomobileui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings rows: language, the user's account (log in or out) and restoring purchases. Each
 * row is a JSON object whose "key" tells the settings page what a tap on it does.
 */
@EBean
public class BambooSettingsListAdapter extends BaseAdapter {

    public static final String PREFS_KEY_USER_ACCOUNT = "userAccount";
    public static final String PREFS_KEY_RESTORE_PURCHASES = "restorePurchases";

    @RootContext
    Context context;

    @Bean
    PvpLocalizationHelper localizationHelper;

    @Bean
    PvpTokenModel tokenModel;

    public List<String> availableLanguages = new ArrayList<>();

    private final List<JSONObject> items = new ArrayList<>();

    /**
     * Runs after context, localizationHelper and tokenModel are filled. Clearing first keeps a
     * second call from doubling the rows.
     */
    @AfterInject
    void initAdapter() {
        availableLanguages = localizationHelper.availableLanguages();
        items.clear();
        items.add(row(PvpLocalizationHelper.PREFS_KEY_USER_LANGUAGE, context.getString(R.string.language)));
        items.add(row(PREFS_KEY_USER_ACCOUNT, context.getString(tokenModel.isLoggedIn() ? R.string.log_out : R.string.log_in)));
        items.add(row(PREFS_KEY_RESTORE_PURCHASES, context.getString(R.string.restore_purchases)));
    }

    private JSONObject row(String key, String label) {
        JSONObject row = new JSONObject();
        try {
            row.put("key", key);
            // The label is the resource string passed through the localization helper. If a put
            // fails the row is still returned, without whatever was not stored.
            row.put("label", localizationHelper.localizedString(label));
        } catch (JSONException ignored) {
        }
        return row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // optString yields an empty string for a row whose label was never stored, so such a row
        // shows blank rather than throwing.
        view.setText(getItem(position).optString("label"));
        return view;
    }
}
