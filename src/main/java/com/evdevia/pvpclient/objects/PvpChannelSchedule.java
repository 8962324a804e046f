package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a channel's schedule: date is its start (epoch seconds), the items' startTime and
 * endTime are relative to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpChannelSchedule implements Serializable {
    public int date;
    public List<PvpChannelScheduleItem> scheduleItems;
}
