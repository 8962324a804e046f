/*
 * Per-tag record of request, fill and impression counts plus shared identity fields. Only the tag
 * id and name are set at construction; every other field is filled in later by direct assignment.
 */
package ai.vfr.monetizationsdk.vastsdk;

public class EventInfo {
    public EventInfo(String tag_id, String tag_name) {
        this.tag_id = tag_id;
        this.tag_name = tag_name;
    }

    public String sdk_version;
    public String platform;
    public String publisher;
    public String user_uid;
    public String session_uid;
    public String channel;
    public String tag_id;
    public String tag_name;
    public String content_id;
    /**
     * The counters start at 0 and are only ever incremented.
     */
    public int imps;
    public int fills;
    public int reqs;
    public String created_at;
}
