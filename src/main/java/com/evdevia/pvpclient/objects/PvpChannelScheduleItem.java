/*
 * Holds one channel schedule item as Jackson-mapped fields and turns its times into absolute start
 * and end values. The two time getters use the aligned times when they are non-zero, and otherwise
 * add scheduleStartTime to the relative times. getSeekOffset builds on the start getter. The
 * static parsers build items from a Jackson tree and return null instead of throwing when mapping
 * fails.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpChannelScheduleItem {
    public PvpEntry entry;

    public int startTime;
    public int endTime;

    /**
     * Base added to startTime and endTime when no aligned time is set; it stays 0 if the JSON
     * omits it.
     */
    public int scheduleStartTime = 0;

    // when set, these take precedence over the schedule-relative times
    public int alignedStartTime = 0;
    public int alignedEndTime = 0;

    public int type;

    public String time = "";

    public int getStartTimeFromSchedule() {
        // Zero counts as unset here, so an aligned time of exactly 0 is never chosen. Example:
        // alignedStartTime 0, startTime 30 and scheduleStartTime 1000 give 1030.
        return this.alignedStartTime != 0 ? this.alignedStartTime : this.startTime + this.scheduleStartTime;
    }

    public int getEndTimeFromSchedule() {
        return this.alignedEndTime != 0 ? this.alignedEndTime : this.endTime + this.scheduleStartTime;
    }

    public long getSeekOffset(long serverTime) {
        // Local clock in seconds minus serverTime minus the item start. Example: clock 5000,
        // serverTime 100 and start 4800 give 100.
        return (System.currentTimeMillis()/1000) - serverTime - this.getStartTimeFromSchedule();
    }

    public static ArrayList<PvpChannelScheduleItem> parseListFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        ArrayList<PvpChannelScheduleItem> entries = null;
        try {
            TypeReference<ArrayList<PvpChannelScheduleItem>> typeRef = new TypeReference<ArrayList<PvpChannelScheduleItem>>() {};
            // Unknown properties are skipped, so extra server fields don't fail the read; any
            // other failure is printed and null is returned.
            entries = mapper.readValue(node.traverse(), typeRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }

    public static PvpChannelScheduleItem parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpChannelScheduleItem entry = null;
        try {
            entry = mapper.treeToValue(node, PvpChannelScheduleItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public String toString() {
        return "start = " + this.startTime + " end = " + this.endTime + " scheduleStart = " + this.scheduleStartTime + " alignedStart = " + this.alignedStartTime + " alignedEnd = " + this.alignedEndTime;
    }
}
