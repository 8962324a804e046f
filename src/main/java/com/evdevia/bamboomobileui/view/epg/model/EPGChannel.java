/*
 * Holds a channel's header fields and a list of events that addEvent appends to in call order.
 * getEvents returns that same list, so callers see it and can change it directly. The previous and
 * next links are only stored here and are set from outside.
 */
package com.evdevia.bamboomobileui.view.epg.model;

import com.evdevia.pvpclient.objects.PvpChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel row of the guide: its header data, its events in time order and its neighbours.
 */
public class EPGChannel {

    private final String imageURL;
    private final String name;
    private final int channelID;
    private final int channelNumber;
    public PvpChannel pvpChannel;

    private EPGChannel previousChannel;
    private EPGChannel nextChannel;
    private final List<EPGEvent> events = new ArrayList<>();

    public EPGChannel(String imageURL, String name, int channelID, int channelNumber, PvpChannel pvpChannel) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
        this.channelNumber = channelNumber;
        this.pvpChannel = pvpChannel;
    }

    public String getName() {
        return name;
    }

    public int getChannelID() {
        return channelID;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getHttpsImageURL() {
        return imageURL == null ? null : imageURL.replaceFirst("^http://", "https://");
    }

    public List<EPGEvent> getEvents() {
        return events;
    }

    public void addEvent(EPGEvent event) {
        events.add(event);
    }

    public void setPreviousChannel(EPGChannel previousChannel) {
        this.previousChannel = previousChannel;
    }

    public void setNextChannel(EPGChannel nextChannel) {
        this.nextChannel = nextChannel;
    }
}
