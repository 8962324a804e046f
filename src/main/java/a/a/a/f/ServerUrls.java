package a.a.a.f;

/**
 * The SDK's server, where its config, events and logs go: j.a_3, which VastManager.overrideBaseHost
 * sets, or else the manifest's meta-data ai.vfr.monetizationsdk.baseHost (read by j.c).
 */
public class ServerUrls {

    public static String getBaseUrl() {
        String host = j.a_3;
        return host != null && host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
