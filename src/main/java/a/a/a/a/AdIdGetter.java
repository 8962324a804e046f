package a.a.a.a;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Gets the device's advertising id. It blocks, so it runs off the main thread.
 */
public class AdIdGetter {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The advertising id; "" when Play services give none or the user limits ad tracking.
     */
    public String getAdId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() || info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            return "";
        }
    }
}
