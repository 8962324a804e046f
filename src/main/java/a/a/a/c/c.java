package a.a.a.c;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's logger. The config (VastManager.setLoggerParams) sets which levels are logged (f),
 * whether lines also go to the device log (g), and, drawn by its throttle percentage (c), whether
 * this session sends its log lines (e) through the sender (b).
 */
public class c {
    private static c instance;

    public int c;
    public boolean e;
    public final Map<String, Boolean> f = new HashMap<>();
    public boolean g;
    public LogSender b;

    public static synchronized c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * level is "error", "warn", "info" or "verbose"; a level the config has not turned on is
     * dropped.
     */
    public void a(String tag, String event, String message, String level) {
        if (!Boolean.TRUE.equals(f.get(level))) {
            return;
        }
        if (g) {
            int priority = "error".equals(level) ? Log.ERROR : "warn".equals(level) ? Log.WARN
                    : "info".equals(level) ? Log.INFO : Log.VERBOSE;
            Log.println(priority, tag, event.isEmpty() ? message : event + ": " + message);
        }
        if (e && b != null) {
            b.send(tag, event, message, level);
        }
    }
}
