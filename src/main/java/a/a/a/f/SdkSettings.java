package a.a.a.f;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The SDK's settings from the app: its server host (baseHost), its API key and its platform. They come
 * from the manifest's meta-data ai.vfr.monetizationsdk.baseHost and ai.vfr.monetizationsdk.apiKey.
 * An instance carries the context (context) that its holder reads them with.
 */
public class SdkSettings {
    public static final String META_BASE_HOST = "ai.vfr.monetizationsdk.baseHost";
    public static final String META_API_KEY = "ai.vfr.monetizationsdk.apiKey";

    public static String baseHost;

    public Context context;

    /**
     * The API key (sent as the User-Agent); the app's package name when the manifest sets none.
     * Takes the server host from the manifest as well, unless one was set already.
     */
    public static String getApiKey(Context context) {
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (meta == null) {
            return context.getPackageName();
        }
        if (baseHost == null) {
            baseHost = meta.getString(META_BASE_HOST);
        }
        String apiKey = meta.getString(META_API_KEY);
        return apiKey != null ? apiKey : context.getPackageName();
    }

    /**
     * The platform the config is asked for: "androidtv" on a TV, "android" elsewhere.
     */
    public static String getPlatform(Context context, String apiKey) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean tv = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        return tv ? "androidtv" : "android";
    }
}
