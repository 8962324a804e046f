/*
 * Models a channel parsed from JSON. Any property without a matching field goes into a side map,
 * and the per-day schedules are flattened into one ordered list of schedule items. The static
 * parsers run that flattening right after parsing; otherwise getScheduleItems() runs it lazily
 * when the list is null or empty. Position lookups compare the seconds elapsed since a
 * caller-given schedule start with each item's schedule-relative times. The YouTube id and the EPG
 * label are taken from the current item or from the side map.
 */
package com.evdevia.pvpclient.objects;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PvpChannel object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpChannel implements Serializable {
   static final int CHANNEL_TYPE_DEFAULT = 0;
   static final int CHANNEL_TYPE_YOUTUBE = 1;

   public HashMap<String, String> _id; // holds the id under the "$id" key
   public String owner;
   public String instanceId;
   public String creator;
   public String hlsUrl;
   public int type;
   public int status;
   public String name;
   public String mosaic;
   public String wowzaApp;
   public long createdAt;
   public long updatedAt;
   public PvpLiveEntry entry;
   public List<PvpChannelSchedule> schedules;
   public long[] categoriesIds;
   private List<PvpChannelScheduleItem> scheduleItems;
   private String id;
   /**
    * The any-setter fills this with every JSON property that has no matching field, such as info,
    * and the any-getter writes those back at top level when serializing.
    */
   private Map<String, Object> unknownProperties = new HashMap<String, Object>();

   /**
    * If _id is null the lookup throws, and the entry's id is used instead, or "" when that id is
    * null. A present _id without "$id" yields null, not the fallback.
    */
   public String getId() {
      String idStr;
      try {
         idStr = _id.get("$id");
      } catch (Exception e) {
         idStr = entry.id != null ? entry.id : "";
      }
      return idStr;
   }

   @JsonAnyGetter
   public Map<String, Object> getUnknownProperties(){
      return unknownProperties;
   }

   @JsonAnySetter
   public void set(String name, Object value){
      unknownProperties.put(name, value);
   }

   public boolean hasUnknownProperties() {
      return unknownProperties.isEmpty() ? false : true;
   }

   /**
    * Reads info.ChannelNumber from a copy of the side map, and gives "0" when there are no extra
    * properties at all.
    */
   public String getChannelNumberStr() {
      return hasUnknownProperties() ? PvpMapHelper.getValueForKeyPath((new HashMap(unknownProperties)),"info.ChannelNumber", "0") : "0";
   }

   /**
    * Integer.parseInt throws NumberFormatException when the stored value is not a valid int, for
    * example "12a".
    */
   public int getChannelNumber() {
      return Integer.parseInt(getChannelNumberStr());
   }

   public List<PvpChannelScheduleItem> getScheduleItems() {
      return getScheduleItems(false);
   }

   /**
    * Rebuilds only when the list is null or empty, then returns the same list object, so changes a
    * caller makes to it persist.
    */
   public List<PvpChannelScheduleItem> getScheduleItems(boolean asHistory) {
      if (scheduleItems == null || scheduleItems.size() == 0)
         processScheduleItems();

      return scheduleItems;
   }

   public void setScheduleItems(List<PvpChannelScheduleItem> items) {
      scheduleItems = new ArrayList<>(items);
   }

   /**
    * Walks the schedules in order and stamps each schedule's date onto its items. Items are
    * appended only when the list started null or empty, but the dates are stamped either way.
    * Example: schedules with 3 and 2 items give a list of 5 in that order.
    */
   private void processScheduleItems() {
      boolean populate = false;

      if (scheduleItems == null) {
         scheduleItems = new ArrayList<PvpChannelScheduleItem>();
         populate = true;
      }

      if (scheduleItems.size() == 0)
         populate = true;

      if (schedules != null && schedules.size() > 0) {
         for (PvpChannelSchedule channelSchedule : schedules) {
            if (channelSchedule.scheduleItems != null) {
               if (channelSchedule.scheduleItems.size() > 0) {
                  for (PvpChannelScheduleItem item : channelSchedule.scheduleItems) {

                     item.scheduleStartTime = channelSchedule.date; // each item keeps its schedule's date
                     if (populate) scheduleItems.add(item);
                  }
               }
            }
         }
      }
   }

   /**
    * Elapsed time is in seconds, so scheduleStart is epoch seconds. Bounds are inclusive and the
    * first match wins. With 100 s elapsed and items spanning 0–60 and 60–120 the result is 1; at
    * exactly 60 it is 0; with no match it is also 0.
    */
   public int getCurrentItemPlayingPosition(long scheduleStart) {

      long currentTime = (System.currentTimeMillis() / 1000) - scheduleStart;
      int position = 0;

      for (int i = 0; i < scheduleItems.size(); i++) {
         PvpChannelScheduleItem item = scheduleItems.get(i);
         int sStartTime = item.getStartTimeFromSchedule();
         int sEndTime = item.getEndTimeFromSchedule();

         if (currentTime >= sStartTime && currentTime <= sEndTime) {
            position = i;
            LogUtils.logDebug("PVPCHANNEL_GETCURRENTIEMPLAYINGPOSITION", "CurrentTime-->" + currentTime + "--SStartTime-->" + sStartTime + "StartTime-->" + item.startTime + "--SEnd Time-->" + sEndTime + "--End TIme-->" + item.endTime + "--Position-->" + position);

            break;
         }
      }

      return position;
   }




   /**
    * Subtracts seekTime as well and uses strict bounds, so a time equal to an item's start or end
    * does not match that item. Example: elapsed 100 and seek 30 give 70, which falls in 60–120 at
    * index 1.
    */
   public int getItemPlayingPosition(long scheduleStart, long seekTime) {
      long currentTime = (System.currentTimeMillis() / 1000) - scheduleStart - seekTime;

      int position = 0;

      for (PvpChannelScheduleItem item : scheduleItems) {
         if (item.getStartTimeFromSchedule() < currentTime && item.getEndTimeFromSchedule() > currentTime)
            return position;

         position++;
      }

      return 0;
   }

   /**
    * Falls back to position 0, so with an empty list get(0) throws IndexOutOfBoundsException.
    */
   public PvpChannelScheduleItem getCurrentItem(long scheduleStart) {

      int currentItemPosition = getCurrentItemPlayingPosition(scheduleStart);
      return scheduleItems.get(currentItemPosition);
   }

   public boolean isYoutubeChannel() {
      return (this.type == PvpChannel.CHANNEL_TYPE_YOUTUBE);
   }

   /**
    * Any exception on the way, including one from an empty list, is swallowed and returned as
    * null.
    */
   public PvpYoutubeId getScheduledYoutubeId(long scheduleStart) {
      PvpYoutubeId youtubeId = null;

      try {
         PvpChannelScheduleItem item = getCurrentItem(scheduleStart);
         if (item.entry != null && item.entry.info != null && !TextUtils.isEmpty(item.entry.info.youtube)) {
            youtubeId = PvpYoutubeId.parseFromString(item.entry.info.youtube);
         }
      } catch (Exception e) {
      }

      return youtubeId;
   }

   public PvpYoutubeId getScheduledYoutubeId(int currentPos) {
      PvpYoutubeId youtubeId = null;

      PvpChannelScheduleItem item = scheduleItems.get(currentPos);
      if (item.entry != null && item.entry.info != null && !TextUtils.isEmpty(item.entry.info.youtube)) {
         youtubeId = PvpYoutubeId.parseFromString(item.entry.info.youtube);
      }

      return youtubeId;
   }

   /**
    * Flattens each channel's schedule items right after parsing. A parse failure, or a null
    * element in the JSON array, makes the whole call return null.
    */
   public static ArrayList<PvpChannel> parseListFromJsonNode(JsonNode jsonNode) {
      LogUtils.logDebug("JSONNODEPARSING", "PARSING START");

      ObjectMapper om = new ObjectMapper();
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
      try {
         TypeReference<ArrayList<PvpChannel>> typeRef = new TypeReference<ArrayList<PvpChannel>>() {
         };
         ArrayList<PvpChannel> channels = om.readValue(jsonNode.traverse(), typeRef);

         for (PvpChannel channel : channels) {
            channel.processScheduleItems();
         }
         return channels;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static PvpChannel parseOneFromJsonNode(JsonNode jsonNode) {
      ObjectMapper om = new ObjectMapper();
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
      try {
         PvpChannel channel = om.treeToValue(jsonNode, PvpChannel.class);
         channel.processScheduleItems();
         return channel;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static PvpChannel parseFromString(String channelStr) {
      ObjectMapper om = new ObjectMapper();
      // Only unknown-property tolerance is set here because the text is just read into a tree.
      // parseOneFromJsonNode applies the full settings and can itself return null.
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

      PvpChannel channel = null;

      try {
         JsonNode jsonNode = om.readTree(channelStr);
         channel = parseOneFromJsonNode(jsonNode);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return channel;
   }

   @Override
   public String toString() {
      // Serializes through a tree, so the extra properties kept in the side map are written too.
      // Returns "" if the conversion fails.
      ObjectMapper om = new ObjectMapper();
      om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

      String channelStr = "";
      try {
         channelStr = om.valueToTree(this).toString();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return channelStr;
   }

   public boolean hasEpgLabel(){
      // Jackson stores a nested JSON object as a LinkedHashMap, which passes the HashMap check. An
      // empty or missing epgLabel gives false.
      if (unknownProperties.containsKey("info")){
         Object tmp = unknownProperties.get("info");
         if (tmp instanceof HashMap) {
            HashMap infoMap = (HashMap) tmp;
            if (infoMap.containsKey("epgLabel")){
               return !TextUtils.isEmpty((String)infoMap.get("epgLabel"));
            }
         }
      }
      return false;
   }

   public String getEpgLabel(){
      if (!hasEpgLabel()){
         return null;
      }
      return (String)((HashMap)unknownProperties.get("info")).get("epgLabel");
   }
}
