package ai.vfr.monetizationsdk.vastconf;

/**
 * The ad player's offset in dp from the top left of its SdkMonView.
 */
public class PositionJson {
    public int x;
    public int y;
}
