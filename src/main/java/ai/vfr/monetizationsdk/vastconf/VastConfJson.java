/*
 * Holds a configuration record in public fields, with plain getters for most of them. No getter
 * adds a default or a check, so unset objects read as null, numbers as 0 and flags as false.
 * platform, tags_conf, is_flow_mode_on, flow_player_config and send_events_delay_secs have no
 * getter and are read directly as fields.
 */
package ai.vfr.monetizationsdk.vastconf;

import java.util.List;

public class VastConfJson {
    public String vast_url;
    public String vast_inventory_url;
    public String platform;
    public String animate_mode;
    public String inventory_channel_id;
    public String idfa;
    public boolean is_active;
    public DimensionsJson dimensions;
    public PositionJson position;
    public String app_store_url_macro;
    public boolean ad_wait_system_active;
    public int max_vasts_to_load;
    public boolean ad_border_active;
    public String inventory_publisher_id;
    public int background_stop_requests_mins;
    public boolean is_flow_mode_on;
    public int max_group_session_time_secs;
    /**
     * Stays null when unset; callers that iterate it need to check for that.
     */
    public List<TagJson> tags_conf;
    public LogObjJson log_obj;
    public boolean no_fill_system_active;
    public FlowPlayerConfig flow_player_config;


    /**
     * Declared as a float, so a fractional value such as 2.5 is kept rather than truncated.
     */
    public float send_events_delay_secs;


    public boolean isNoFillSystemActive() {
        return no_fill_system_active;
    }

    public boolean isAdWaitSystemActive() {
        return ad_wait_system_active;
    }

    public boolean isAdBorderActive() {
        return ad_border_active;
    }

    public int getMaxVastsToLoad() {
        return max_vasts_to_load;
    }

    public int getMaxGroupSessionTimeSecs() {
        return max_group_session_time_secs;
    }

    public String getVastUrl() {
        return vast_url;
    }

    public String getVastInventoryUrl() {
        return vast_inventory_url;
    }

    public int getBackgroundStopRequestsMins() {
        return background_stop_requests_mins;
    }

    public String getAppStoreUrlMacro() {
        return app_store_url_macro;
    }

    public String getAnimateMode() {
        return animate_mode;
    }

    public String getInventoryPublisherId() {
        return inventory_publisher_id;
    }

    public DimensionsJson getDimensions() {
        return dimensions;
    }

    public String getInventoryChannelId() {
        return inventory_channel_id;
    }

    public PositionJson getPosition() {
        return position;
    }

    public String getIdfa() {
        return idfa;
    }

    public LogObjJson getLogObj() {
        return log_obj;
    }

    public boolean isActive() {
        return is_active;
    }
}
