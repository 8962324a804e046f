package ai.vfr.monetizationsdk.vastconf;

/**
 * The config's flow_player_config. Its settings are read by the flow-mode ad player, which is not
 * part of this build, so none is mapped.
 */
public class FlowPlayerConfig {
}
