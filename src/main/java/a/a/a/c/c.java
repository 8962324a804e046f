package a.a.a.c;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's logger. The config (VastManager.setLoggerParams) sets which levels are logged (levels),
 * whether lines also go to the device log (localLog), and, drawn by its throttle percentage (throttle), whether
 * this session sends its log lines (sendLogs) through the sender (sender).
 */
public class c {
    private static c instance;

    public int throttle;
    public boolean sendLogs;
    public final Map<String, Boolean> levels = new HashMap<>();
    public boolean localLog;
    public LogSender sender;

    public static synchronized c getInstance() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * level is "error", "warn", "info" or "verbose"; a level the config has not turned on is
     * dropped.
     */
    public void log(String tag, String event, String message, String level) {
        if (!Boolean.TRUE.equals(levels.get(level))) {
            return;
        }
        if (localLog) {
            int priority = "error".equals(level) ? Log.ERROR : "warn".equals(level) ? Log.WARN
                    : "info".equals(level) ? Log.INFO : Log.VERBOSE;
            Log.println(priority, tag, event.isEmpty() ? message : event + ": " + message);
        }
        if (sendLogs && sender != null) {
            sender.send(tag, event, message, level);
        }
    }
}
