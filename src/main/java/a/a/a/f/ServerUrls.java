package a.a.a.f;

/**
 * The SDK's server, where its config, events and logs go: SdkSettings.baseHost, which VastManager.overrideBaseHost
 * sets, or else the manifest's meta-data ai.vfr.monetizationsdk.baseHost (read by SdkSettings.getApiKey).
 */
public class ServerUrls {

    public static String getBaseUrl() {
        String host = SdkSettings.baseHost;
        return host != null && host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
