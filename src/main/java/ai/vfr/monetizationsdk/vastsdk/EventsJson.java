package ai.vfr.monetizationsdk.vastsdk;

import java.util.LinkedList;

/**
 * One batch of per-tag counters as VastEventHandler posts it: {"events": [EventInfo, ...]}.
 */
public class EventsJson {
    public LinkedList<EventInfo> events;

    public EventsJson(LinkedList<EventInfo> events) {
        this.events = events;
    }
}
