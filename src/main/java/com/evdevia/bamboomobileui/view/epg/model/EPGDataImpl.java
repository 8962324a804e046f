/*
 * Stores the guide's channels in a list for lookup by position and in a name-keyed map for lookup
 * by name, and keeps both in step as channels are added. The constructor uses only the keys of the
 * given channel-to-events map, and events are later read from each channel itself. Index-based
 * getters return null instead of throwing when an index is out of range. Adding a channel fills in
 * a fallback id and number and links the channel to the one before it in the list.
 */
package com.evdevia.bamboomobileui.view.epg.model;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EPGDataImpl implements EPGData {

    private List<EPGChannel> channels = Lists.newArrayList();
    private Map<String, EPGChannel> channelsByName = new HashMap<>();

    public EPGDataImpl(Map<EPGChannel, List<EPGEvent>> channelsWithEvents) {
        super();
        // List order follows the map's key iteration order, so channel positions match whatever
        // order the caller's map yields.
        this.channels = Lists.newArrayList(channelsWithEvents.keySet());
        indexChannels();
    }

    @Override
    public EPGChannel getChannel(int index) {
        return channels.get(index);
    }

    @Override
    public EPGChannel getOrCreateChannel(EPGChannel channel) {
        // The name is the lookup key, so an existing channel with that name is returned as stored
        // and no second copy is added through this method.
        EPGChannel newc = channelsByName.get(channel.getName());
        if (newc != null) {
            return newc;
        }

        return addNewChannel(channel);
    }

    @Override
    public List<EPGEvent> getEvents(int index) {
        if (index < 0 || channels.size() <= index) {
            return null;
        }
        EPGChannel channel = channels.get(index);
        return channel.getEvents();
    }

    @Override
    public EPGEvent getEvent(int indexChannel, int indexEvent) {
        if (indexChannel < 0 || indexEvent < 0) {
            return null;
        }
        if (channels.size() <= indexChannel) {
            return null;
        }
        EPGChannel channel = channels.get(indexChannel);
        // Both lower bounds were checked above, so only the upper bound on the event index is left
        // to check here.
        if (channel.getEvents().size() <= indexEvent) {
            return null;
        }
        EPGEvent event = channel.getEvents().get(indexEvent);
        return event;
    }

    @Override
    public int getChannelCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public boolean hasData() {
        return channels != null && !channels.isEmpty();
    }

    @Override
    public EPGChannel addNewChannel(EPGChannel channel) {

        // A negative id falls back to the current count; with 3 channels stored, the new channel
        // gets id 3 and is added at index 3. A negative number becomes 1.
        int id = channel.getChannelID() >= 0 ? channel.getChannelID() : channels.size();
        int number = channel.getChannelNumber() >= 0 ? channel.getChannelNumber() : 1;
        EPGChannel newChannel = new EPGChannel(channel.getImageURL(), channel.getName(), id, number, channel.pvpChannel);

        // previous and next
        if (id > 0) {
            // If id-1 is not a valid index, get throws and the exception is ignored, so the new
            // channel is added without previous or next links.
            try {
                EPGChannel previous;
                previous = channels.get(id - 1);
                previous.setNextChannel(newChannel);
                newChannel.setPreviousChannel(previous);
            } catch (Exception e) {

            }
        }

        channels.add(newChannel);
        channelsByName.put(newChannel.getName(), newChannel);
        return newChannel;
    }

    private void indexChannels() {
        // The map is rebuilt from scratch, and if two channels share a name, the one later in the
        // list wins.
        channelsByName = new HashMap<>();
        for (int i = 0; i < channels.size(); i++) {
            EPGChannel channel = channels.get(i);
            channelsByName.put(channel.getName(), channel);
        }
    }

}
