package ai.vfr.monetizationsdk.vastconf;

/**
 * One ad tag of the config: its id and name (as the event batches report them) and the VAST
 * URL the parser requests for it.
 */
public class TagJson {
    public String tag_id;
    public String tag_name;
    public String vast_url;
}
