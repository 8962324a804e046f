package a.a.a.c;

/**
 * The logger as the SDK's common classes reach it; it writes through the configured logger (c).
 */
public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void log(String tag, String event, String message, String level) {
        c.getInstance().log(tag, event, message, level);
    }
}
