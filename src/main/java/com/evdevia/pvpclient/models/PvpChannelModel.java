/*
 * Loads channel lists, single channels and their program schedules from a REST service and hands
 * the parsed PvpChannel objects to a PvpChannelModelCallback instead of returning them. Each
 * request method picks the CDN or the direct variant of the rest call from useCdnApi, passes the
 * instance id from sharedPreferences, reads the "data" node of the JSON reply and reports either
 * success or channelRequestFail. The helpers filter(), byEntryFilter(), sort(), pager() and
 * expand() build the JSON query strings sent with those calls. getChannelsEpg also shares one
 * cached EPG reply through the preferences store: a call with a flag writes it, and the next call
 * without a flag consumes it.
 */
package com.evdevia.pvpclient.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

public class PvpChannelModel extends PvpBaseModel {

    /**
     * Preference store holding epgPreCacheData, the one-shot cached EPG reply that getChannelsEpg
     * reads and writes; the instance id is read from the inherited sharedPreferences instead.
     */
    SharedPreferences_ preferences;

    /**
     * Plain channel list without EPG, with the default sort and page size and no name filter.
     */
    public void getChannels(PvpChannelModelCallback callback) {
        getChannels(callback, false,null, null);
    }

    public void getChannels(PvpChannelModelCallback callback, boolean withEpg) {
        getChannels(callback, withEpg, null, null);
    }

    /**
     * Fetches the channels whose entry equals entryId, with EPG data for a window around the
     * current time; the whole result list goes to channelRequestSuccess and any exception becomes
     * channelRequestFail.
     */
    public void getChannelsByEntryId(String entryId,PvpChannelModelCallback callback) {
        try {
            //EPG TIME CALCULATION
            long now = System.currentTimeMillis() / 1000;
            long EPG_START, EPG_END;
            EPG_END = now;
            // Times are Unix seconds. With catch-up the window reaches 13 h (46800 s) back,
            // otherwise 2 h (7200 s), and it always ends 4 h (14400 s) ahead; for example now =
            // 1000000 gives start 953200 or 992800 and end 1014400.
            if(pvpHelper.getCatchUpEnabled()){
                EPG_START = 13 * 60 * 60;
            }else
                EPG_START =  2 * 60 * 60;
            EPG_END += (4*60*60);
            // Until this line EPG_START holds a duration; only here does it become an absolute
            // timestamp.
            EPG_START = now - EPG_START;

            JsonNode result = useCdnApi ?
                    restService.getChannelExpandWithSortFromCdn("channels/epg", byEntryFilter(entryId), pager(), sort(), sharedPreferences.pvpInstanceId().get(), String.valueOf(EPG_START), String.valueOf(EPG_END))
                    : restService.getChannelExpandWithSort("channels/epg", byEntryFilter(entryId), pager(), sort(), sharedPreferences.pvpInstanceId().get(), String.valueOf(EPG_START), String.valueOf(EPG_END));
            ArrayList<PvpChannel> channels = PvpChannel.parseListFromJsonNode(result.get("data"));
            callback.channelRequestSuccess(channels);
        } catch (Exception e) {
            callback.channelRequestFail();
        }
    }

    /**
     * withEpg selects the channels/epg endpoint with the entry-exists filter and the time window;
     * otherwise channels/channel is queried with expand(), using only the first byNameFilter value
     * or an empty filter. A null sort or pager falls back to the defaults below.
     */
    public void getChannels(PvpChannelModelCallback callback, boolean withEpg, String sort, String pager, String... byNameFilter) {
        try {
            if (sort == null) {
                sort = sort();
            } else if (sort.contains("\"-1\"")) {
                sort = sort.replaceAll("\"-1\"", "-1");
            }
            if (pager == null) {
                pager = pager();
            }
            //EPG TIME CALCULATION
            long now = System.currentTimeMillis() / 1000;
            long EPG_START, EPG_END;
            EPG_END = now;
            if(pvpHelper.getCatchUpEnabled()){
                EPG_START = 13 * 60 * 60;
            }else
                EPG_START =  2 * 60 * 60;
            EPG_END += (4*60*60);
            EPG_START = now - EPG_START;

            JsonNode result;
            if (withEpg) {
                result = useCdnApi ? restService.getChannelExpandWithSortFromCdn("channels/epg", filter(), pager, sort, sharedPreferences.pvpInstanceId().get(), String.valueOf(EPG_START), String.valueOf(EPG_END)) :
                        restService.getChannelExpandWithSort("channels/epg", filter(), pager, sort, sharedPreferences.pvpInstanceId().get(), String.valueOf(EPG_START), String.valueOf(EPG_END));
            } else {
                String filter = "";
                if (byNameFilter.length > 0) filter = byNameFilter[0];
                result = useCdnApi ? restService.getExpandWithSortFromCdn("channels/channel", filter, expand(), sort, sharedPreferences.pvpInstanceId().get()) :
                        restService.getExpandWithSort("channels/channel", filter, expand(), sort, sharedPreferences.pvpInstanceId().get());
            }
            ArrayList<PvpChannel> channels = PvpChannel.parseListFromJsonNode(result.get("data"));
            // A null callback is accepted; the request still runs and its result is dropped.
            if (callback != null) callback.channelRequestSuccess(channels);
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    // Uses the pre-cached EPG response once when available; passing a flag stores the fresh response instead.
    public void getChannelsEpg(PvpChannelModelCallback callback,String sort, String pager,long epgStart, long epgEnd,boolean... usePreloadFeature) {
        try {
            if (sort == null) {
                sort = sort();
            } else if (sort.contains("\"-1\"")) {
                sort = sort.replaceAll("\"-1\"", "-1");
            }
            if (pager == null) {
                pager = pager();
            }

            JsonNode result = null;
            String epgString = preferences.epgPreCacheData().get();
            // The cache is used only when it is non-empty and no flag was passed, and it is
            // removed before parsing so it serves a single call; sort, pager, epgStart and epgEnd
            // then have no effect because the stored reply is parsed instead.
            if(epgString.length()> 0 && usePreloadFeature.length == 0){
                preferences.epgPreCacheData().remove();
                LogUtils.logDebug("EPGCACHING","CACHE USED= "+epgString);
                ObjectMapper mapper = new ObjectMapper();
                result = mapper.readTree(epgString);
            }else {
                result = useCdnApi ? restService.getChannelExpandWithSortFromCdn("channels/epg", filter(), pager, sort, sharedPreferences.pvpInstanceId().get(), String.valueOf(epgStart), String.valueOf(epgEnd)) :
                        restService.getChannelExpandWithSort("channels/epg", filter(), pager, sort, sharedPreferences.pvpInstanceId().get(), String.valueOf(epgStart), String.valueOf(epgEnd));
            }
            // Only the presence of a flag counts, not its value: passing false still stores this
            // reply and overwrites any earlier cache.
            if(usePreloadFeature.length > 0){
                LogUtils.logDebug("EPGCACHING","CACHE ADDED= "+result.toString());
                preferences.epgPreCacheData().put(result.toString());
            }
            ArrayList<PvpChannel> channels = PvpChannel.parseListFromJsonNode(result.get("data"));
            // The total from the meta node is reported with the list as totalCount.
            PvpMeta mMeta = PvpMeta.parseOneFromJsonNode(result.get("meta"));
            if (callback != null) callback.channelEpgRequestSuccess(channels,mMeta.total);
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    public void getChannel(String channelId, PvpChannelModelCallback callback) {
        getChannel(channelId, callback, false);
    }

    public void getChannel(String channelId, PvpChannelModelCallback callback, boolean withEpg) {
        getChannel(channelId, callback, withEpg, false);
    }

    /**
     * With EPG, byEntryId switches from the path channels/epg/{channelId} with the entry-exists
     * filter to channels/epg filtered by entry equal to channelId, and the first element of the
     * data array is used; without EPG the data node is a single object. Only RestClientException
     * is mapped to channelRequestFail here, so any other exception leaves this method.
     */
    public void getChannel(String channelId, PvpChannelModelCallback callback, boolean withEpg, boolean byEntryId) {
        try {
            JsonNode result;
            PvpChannel channel;
            if (withEpg) {
                String filter = filter();
                if (byEntryId) {
                    filter = byEntryFilter(channelId);
                }
                String channelUrl = byEntryId ? "channels/epg" : "channels/epg/" + channelId;
                result = useCdnApi ? restService.getChannelExpandFromCdn(channelUrl, filter, sharedPreferences.pvpInstanceId().get()) :
                        restService.getChannelExpand(channelUrl, filter, sharedPreferences.pvpInstanceId().get());
                channel = PvpChannel.parseOneFromJsonNode(result.get("data").get(0));
            } else {
                result = useCdnApi ? restService.getExpandFromCdn("channels/channel/" + channelId, "", expand(), sharedPreferences.pvpInstanceId().get()) :
                        restService.getExpand("channels/channel/" + channelId, "", expand(), sharedPreferences.pvpInstanceId().get());
                channel = PvpChannel.parseOneFromJsonNode(result.get("data"));
            }
            if (callback != null) callback.channelRequestSuccess(channel);
        } catch (RestClientException ex) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * The first element of the reply's data array replaces the local channel, so the callback
     * receives a newly parsed object, not the one passed in.
     */
    public void getScheduleForChannel(PvpChannel channel, PvpChannelModelCallback callback) {
        try {
            JsonNode result = useCdnApi ? restService.getChannelExpandFromCdn("channels/epg/" + channel.getId(), filter(),
                    sharedPreferences.pvpInstanceId().get()) : restService.getChannelExpand("channels/epg/" + channel.getId(), filter(),
                    sharedPreferences.pvpInstanceId().get());
            channel = PvpChannel.parseOneFromJsonNode(result.get("data").get(0));
            if (callback != null) callback.channelScheduleRequestSuccess(channel);
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * Both timestamps are sent as strings; the CDN call also sends a {"date":1} sort, while the
     * direct call does not.
     */
    public void getScheduleForChannel(PvpChannel channel, long startDateTimestamp, long endDateTimestamp, PvpChannelModelCallback callback) {
        try {
            JsonNode result = useCdnApi ? restService.getChannelExpandFromCdn("channels/epg/" + channel.getId(), filter(),
                    sharedPreferences.pvpInstanceId().get(), String.valueOf(startDateTimestamp), String.valueOf(endDateTimestamp), new JSONObject().put("date", 1).toString()) :
                    restService.getChannelExpand("channels/epg/" + channel.getId(), filter(),
                            sharedPreferences.pvpInstanceId().get(), String.valueOf(startDateTimestamp), String.valueOf(endDateTimestamp));
            channel = PvpChannel.parseOneFromJsonNode(result.get("data").get(0));
            if (callback != null) callback.channelScheduleRequestSuccess(channel);
        } catch (Exception e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * Builds {"date":{"$gte":start,"$lte":end}}, or returns an empty string if building the JSON
     * fails.
     */
    private String scheduleFilter(long startDateTimestamp, long endDateTimestamp) {
        JSONObject nodeDate = new JSONObject();
        JSONObject nodeByTime = new JSONObject();
        try {
            nodeByTime.put("$gte", (startDateTimestamp));
            nodeByTime.put("$lte", (endDateTimestamp));
            nodeDate.put("date", nodeByTime);
            return nodeDate.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Builds {"entry":"<id>"} to match channels by entry, or an empty string on JSONException.
     */
    String byEntryFilter(String byEntryId) {
        JSONObject node = new JSONObject();
        JSONObject nodeExists = new JSONObject();
        try {
            node.put("entry", byEntryId);
            return node.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds {"entry":{"$exists":1}}, so results are limited to channels that have an entry.
     */
    String filter() {
        JSONObject node = new JSONObject();
        JSONObject nodeExists = new JSONObject();
        try {
            nodeExists.put("$exists", 1);
            node.put("entry", nodeExists);
            return node.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Concatenates without quoting the direction or escaping the field, so sort("date", "-1")
     * gives {"date": -1}.
     */
    public String sort(String field, String direction) {
        return "{\"" + field + "\": " + direction + "}";
    }

    @Override
    public String sort() {
        // Default order is by name, ascending.
        return "{\"name\": 1}";
    }

    @Override
    public String expand() {
        return "[{\"entry\":1}]";
    }

    public String pager() {
        // Default page of 200 items, also used by getChannelsEpg when pager is null.
        return "{\"pageSize\":200}";
    }

    /**
     * Returns a fresh mutable map of seven fixed string parameters on each call, so one caller's
     * additions do not reach another.
     */
    public Map<String, String> additionalParams() {
        Map<String, String> params = new HashMap<>();
        params.put("jsonFormat", "json");
        params.put("getPastEntries", "true");
        params.put("includeEmptyChannels", "true");
        params.put("includeEmptySchedules", "true");
        params.put("resolveRemotePaths", "false");
        params.put("schedulesAsOneStream", "true");
        params.put("startDate", "0");
        return params;
    }
}
