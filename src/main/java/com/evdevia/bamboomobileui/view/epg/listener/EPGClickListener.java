/*
 * Guide callbacks: a channel tapped at a list position, and the event selected at given channel
 * and program positions.
 */
package com.evdevia.bamboomobileui.view.epg.listener;

import com.evdevia.bamboomobileui.view.epg.model.EPGChannel;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;

public interface EPGClickListener {

    void onChannelClicked(int position, EPGChannel channel);

    void updateSelectedEvent(int channelPosition, int programPosition, EPGEvent event);
}
