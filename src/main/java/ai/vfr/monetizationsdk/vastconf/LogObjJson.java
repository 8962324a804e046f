package ai.vfr.monetizationsdk.vastconf;

/**
 * The config's log_obj: the percentage of sessions that send their logs (throttle), which levels
 * are logged, and whether logs also go to the device log (local_log).
 */
public class LogObjJson {
    public int throttle;
    public boolean warn;
    public boolean info;
    public boolean verbose;
    public boolean error;
    public boolean local_log;
}
