package com.evdevia.pvpclient.utils;

import android.text.TextUtils;
import android.view.View;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's language and its strings. The config's mobile section may hold
 * "localization": {"<language>": {"<English text>": "<translation>", ...}, ...},
 * "defaultLanguage" (else the defaultLanguage preference, "en") and "rtlEnabled". The user's choice
 * is the currentLanguage preference.
 */
public class PvpLocalizationHelper {

    /** The key of the settings row that changes the language, named after its preference. */
    public static final String PREFS_KEY_USER_LANGUAGE = "currentLanguage";

    SharedPreferences_ sharedPreferences;
    PvpHelper pvpHelper;

    private Map<String, Object> mobileConfig() {
        PvpConfig config = pvpHelper.getConfig();
        return config != null ? config.mobile : null;
    }

    private Map<String, Object> translations() {
        Map<String, Object> mobile = mobileConfig();
        Object localization = mobile != null ? mobile.get("localization") : null;
        return localization instanceof Map ? (Map<String, Object>) localization : null;
    }

    private String defaultLanguage() {
        Map<String, Object> mobile = mobileConfig();
        if (mobile != null && mobile.get("defaultLanguage") instanceof String) {
            sharedPreferences.defaultLanguage().put((String) mobile.get("defaultLanguage"));
        }
        return sharedPreferences.defaultLanguage().get();
    }

    /** The user's language, else the default one; a code such as "en" or "he". */
    public String getLanguage() {
        String language = sharedPreferences.currentLanguage().get();
        return TextUtils.isEmpty(language) ? defaultLanguage() : language;
    }

    public void setLanguage(String language) {
        sharedPreferences.currentLanguage().put(language);
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }

    /**
     * The text in the current language; the text itself when the config has no translation.
     */
    public String localizedString(String text) {
        Map<String, Object> translations = translations();
        Object strings = translations != null ? translations.get(getLanguage()) : null;
        if (text != null && strings instanceof Map && ((Map) strings).get(text) != null) {
            return ((Map) strings).get(text).toString();
        }
        return text;
    }

    /** The default language first, then every language the config has strings for. */
    public List<String> availableLanguages() {
        List<String> languages = new ArrayList<>();
        languages.add(defaultLanguage());
        Map<String, Object> translations = translations();
        if (translations != null) {
            for (String language : translations.keySet()) {
                if (!languages.contains(language)) languages.add(language);
            }
        }
        return languages;
    }

    public String getLanguageName() {
        return getLanguageName(getLanguage());
    }

    /** The language's own name, e.g. "English" for "en", "עברית" for "he". */
    public String getLanguageName(String language) {
        Locale locale = new Locale(language);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? language : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** Whether the current language is written right to left. */
    public boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Whether the app mirrors its layouts for right-to-left languages (config mobile.rtlEnabled). */
    public boolean isRtlEnabled() {
        Map<String, Object> mobile = mobileConfig();
        if (mobile != null && mobile.get("rtlEnabled") instanceof Boolean) {
            sharedPreferences.rtlEnabled().put((Boolean) mobile.get("rtlEnabled"));
        }
        return sharedPreferences.rtlEnabled().get();
    }
}
