package ai.vfr.monetizationsdk.vastconf;

/**
 * The ad player's size in dp (SdkMonView); 0 keeps the view's own size.
 */
public class DimensionsJson {
    public int width;
    public int height;
}
