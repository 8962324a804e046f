/*
 * Builds each log line as one JSON object: the app's package name, SDK version and platform, fixed
 * when the sender is made, plus the call's tag, event, message and level and a millisecond UTC
 * timestamp. It then queues the line as the POST body on the shared request queue.
 */
package a.a.a.c;

import a.a.a.f.ServerUrls;

import ai.vfr.monetizationsdk.common.AsyncReqSlimV2;

import android.content.Context;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends log lines of a sampled session to the SDK's server: POST {base}/vast/logs, one JSON line
 * each; the answer is not read.
 */
public class LogSender {
    private final String packageName;
    private final String sdkVersion;
    private final String platform;

    public LogSender(Context context, String sdkVersion, String platform) {
        this.packageName = context.getPackageName();
        this.sdkVersion = sdkVersion;
        this.platform = platform;
    }

    public void send(String tag, String event, String message, String level) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without UTC the time would be the device's local time while still ending in the literal
        // Z.
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject line = new JsonObject();
        line.addProperty("sdk_version", sdkVersion);
        line.addProperty("platform", platform);
        line.addProperty("package_name", packageName);
        line.addProperty("tag", tag);
        line.addProperty("event", event);
        line.addProperty("message", message);
        line.addProperty("level", level);
        line.addProperty("created_at", iso.format(new Date()));
        // The empty callback ignores the outcome, so a failed send is dropped silently.
        AsyncReqSlimV2.getInstance().SendWebRequest(ServerUrls.getBaseUrl() + "/vast/logs", line.toString(), response -> {
        });
    }
}
