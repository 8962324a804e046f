package com.evdevia.bamboomobileui.view.epg.utils;

import android.content.Context;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent;
import com.evdevia.bamboomobileui.view.epg.model.TimelineModel;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

import java.util.List;

/**
 * Time to pixel arithmetic of the guide. One time slot (timeSlot, in ms) is as wide as one
 * timeline cell (epg_timeline_item_width, or its TV variant).
 */
public class Utils {

    private static float slotWidthPx(Context context, boolean isTvScreen) {
        return context.getResources().getDimension(isTvScreen ? R.dimen.epg_timeline_item_width_tv : R.dimen.epg_timeline_item_width);
    }

    /**
     * The width in pixels of a span of millis.
     */
    public static float epgScale(Context context, float millis, int timeSlot, boolean isTvScreen) {
        return millis / timeSlot * slotWidthPx(context, isTvScreen);
    }

    /**
     * The span of time in ms that px pixels stand for; the inverse of epgScale.
     */
    public static double convertPxToMilliseconds(long timeSlot, float px, boolean isTvScreen, Context context) {
        return (double) px / slotWidthPx(context, isTvScreen) * timeSlot;
    }

    /**
     * The index of the event on air at time: the first that ends after it, or the last event when
     * all have ended.
     */
    public static int getInitialPositionInList(long time, List<EPGEvent> events) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getEnd() > time) {
                return i;
            }
        }
        return Math.max(0, events.size() - 1);
    }

    /**
     * The index of the timeline cell holding time: the last cell starting at or before it, 0 when
     * none does.
     */
    public static int getInitialPositionInTimelineList(long time, List<TimelineModel> timeline) {
        int position = 0;
        for (int i = 0; i < timeline.size(); i++) {
            if (timeline.get(i).getTime() <= time) {
                position = i;
            }
        }
        return position;
    }

    /**
     * How far, in pixels, now lies past the start of the event that holds it.
     */
    public static float getInitialProgramOffsetPx(long eventStart, long now, Context context) {
        PvpHelper pvpHelper = PvpHelper_.getInstance_(context);
        int timeSlot = pvpHelper.getEpgTimeSlot();
        if (timeSlot == 0) {
            timeSlot = pvpHelper.isTvScreen() ? 1800 : 900;
        }
        return epgScale(context, now - eventStart, timeSlot * 1000, pvpHelper.isTvScreen());
    }
}
