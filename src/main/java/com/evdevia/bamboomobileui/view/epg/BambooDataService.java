/*
 * Converts a list of PvpChannel objects into an insertion-ordered map from each EPGChannel to its
 * EPGEvent list. getChannelData walks the input in order and builds a channel for each entry. It
 * then calls createEvents to turn that entry's schedule items into events that are linked to each
 * other and added to the channel. Channels that end up with no events are left out of the map. The
 * channels that are kept are chained with next and previous links, so they can be walked in both
 * directions.
 */
package com.evdevia.bamboomobileui.view.epg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BambooDataService {

    public static Map<EPGChannel, List<EPGEvent>> getChannelData(List<PvpChannel> pvpChannels) {
        int i;
        EPGChannel channel;
        EPGChannel prevChannel = null;

        // A null input is treated as an empty list, so the method then returns an empty map.
        if (pvpChannels == null) {
            pvpChannels = Collections.emptyList();
        }

        final Map<EPGChannel, List<EPGEvent>> channelsMap = Maps.newLinkedHashMap();
        final long now = System.currentTimeMillis();

        for (i = 0; i < pvpChannels.size(); i++) {
            PvpChannel pvpChannel = pvpChannels.get(i);
            // The {{height}} and {{width}} markers are kept as literal text inside the URL.
            String imageUrl = pvpChannel.entry.thumbnailUrl + "/height/{{height}}/width/{{width}}/type/5";
            //Keeping default type
            channel =  new EPGChannel(imageUrl, pvpChannel.name, i, pvpChannel.getChannelNumber(), pvpChannel);
            // The index i counts every input channel, skipped ones included, so kept channels can
            // have gaps such as 0, 2.
            final List<EPGEvent> events = createEvents(channel, pvpChannel);
            // A skipped channel leaves prevChannel unchanged, so the next kept channel links
            // straight to the last kept one.
            if (events.size() == 0) {
                continue;
            }

            // As the channels have to iterable two way, making a linkedlist here.

            if (prevChannel != null) {
                prevChannel.setNextChannel(channel);
                channel.setPreviousChannel(prevChannel);
            }

            channelsMap.put(channel, events);
            prevChannel = channel;
        }

        return channelsMap;
    }

    /*
     * Builds the linked list of events for a channel from its schedule items.
     * */
    private static List<EPGEvent> createEvents(final EPGChannel channel, PvpChannel pvpChannel) {
        final List<EPGEvent> events = Lists.newArrayList();
        EPGEvent event, prev = null;
        for (PvpChannelScheduleItem scheduleItem : pvpChannel.getScheduleItems()) {
            // Schedule times are multiplied by 1000L, so the product is computed as a long in
            // milliseconds, the same unit as System.currentTimeMillis.
            event = new EPGEvent (channel, scheduleItem.getStartTimeFromSchedule() * 1000L, scheduleItem.getEndTimeFromSchedule() * 1000L, scheduleItem.entry.name, channel.getImageURL());
            if (prev != null){
                prev.setNextEvent(event);
                event.setPreviousEvent(prev);
            }

            events.add(event);
            channel.addEvent(event);
            prev = event;
        }

        return events;
    }
}
