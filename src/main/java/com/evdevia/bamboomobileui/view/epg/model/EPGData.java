/*
 * Index-based read access to the guide's channels and each channel's events, plus adding a channel
 * or getting one.
 */
package com.evdevia.bamboomobileui.view.epg.model;

import java.util.List;

public interface EPGData {

    EPGChannel getChannel(int index);

    EPGChannel getOrCreateChannel(EPGChannel channel);

    List<EPGEvent> getEvents(int index);

    EPGEvent getEvent(int indexChannel, int indexEvent);

    int getChannelCount();

    boolean hasData();

    EPGChannel addNewChannel(EPGChannel channel);
}
