/*
 * Extends the Kaltura media entry with app data: a nested info object, cue points, and a map that
 * keeps any JSON property without a matching field. The display getters pick a language-specific
 * value from info for the language the localization helper reports. When that value is missing or
 * empty they fall back to the base field. URL builders read partner and service values from the
 * config held by the PvpHelper_ instance. Watch-progress methods combine info's watch state with a
 * cached JSON history in shared preferences, and static parsers and toString convert through
 * Jackson.
 */
package com.evdevia.pvpclient.objects;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kaltura.client.types.KalturaMediaEntry;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpEntry extends KalturaMediaEntry implements Serializable{
    public int status = 0;

    public PvpEntryInfo info;
    public List<PvpCuePoint> cuePointList;
    public String lastPlayedAt;
    public String description;
    public String redirectEntryId;

    /**
     * Jackson's any-setter fills this with each JSON property that has no field, and the
     * any-getter writes them back out, so unmapped server data survives a round trip.
     */
    private Map<String, Object> unknownProperties = new HashMap<>();

    public PvpEntry() {
        super();
    }

    public PvpEntry(String entryId) {
        super();
        this.id = entryId;
    }

    @JsonAnyGetter
    public Map<String,Object> getUnknownProperties() {
        return this.unknownProperties;
    }

    @JsonAnySetter
    public void set(String name, Object value) {
        this.unknownProperties.put(name, value);
    }

    public boolean hasUnknownProperties() {
        return !this.unknownProperties.isEmpty();
    }

    public String getColor() {
        // Reads the colour from info's catch-all map; returns null when info or the key is absent.
        if (this.info != null && this.info.getUnknownProperties().get("colorPallet") != null) {
            return (String) this.info.getUnknownProperties().get("colorPallet");
        } else {
            return null;
        }
    }

   public String getName(Context context) {
       PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
       String lang = localization.getLanguage();
       String new_name = "";
       try {
           // Only Hebrew has a dedicated name field, so for other languages new_name stays empty
           // and the empty check below substitutes the base name. A null info throws here, and the
           // catch also falls back to the base name.
           if (lang.equalsIgnoreCase("he")) {
               new_name = info.he_name;
           }
       } catch (Exception e) {
           new_name = this.name;
       }
       if (new_name == null || new_name.length() == 0) {
           new_name = this.name;
       }
       return new_name;
   }

    public String getDescription(Context context){
        PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
        String lang = localization.getLanguage();
        String new_description = "";
        try {
            if (lang.equalsIgnoreCase("he")) {
                new_description = info.he_description;
            }
        } catch (Exception e) {
            new_description = this.description;
        }
        if(new_description == null || new_description.length() == 0){
            new_description = this.description;
        }
        return new_description;
    }

   public String getTags(Context context) {
       PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
       String lang = localization.getLanguage();
       String tags = "";
       try {
           // Looks up a key made of the language code plus "_tags" in info's catch-all map, e.g.
           // "en_tags". A null info lands in the catch and returns the base tags.
           tags = (String)info.getUnknownProperties().get(lang + "_tags");
       } catch (Exception e) {
           tags = this.tags;
       }
       if (tags == null || tags.length() == 0) {
           tags = this.tags;
       }
       return tags;
   }
    
    public static List<PvpEntry> parseListFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        List<PvpEntry> entries = null;
        try {
            TypeReference<List<PvpEntry>> typeRef = new TypeReference<List<PvpEntry>>() {};
            entries = mapper.readValue(node.traverse(), typeRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }
    
    public static PvpEntry parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpEntry entry = null;
        try {
            // treeToValue maps the already-parsed tree directly; a mapping error is printed and
            // null is returned, so callers must check for null.
            entry = mapper.treeToValue(node, PvpEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    public static PvpEntry initFromLiveEntry(PvpLiveEntry entry) {
        ObjectMapper mapper = new ObjectMapper();
        // Converts a live entry by serializing it to a tree and reading that tree back as a media
        // entry. Fields with no match land in unknownProperties, and null comes back if mapping
        // fails.
        JsonNode node = mapper.valueToTree(entry);
        return PvpEntry.parseOneFromJsonNode(node);
    }

    public Uri generateVideoDownloadURL(Context context, int flavorId) {
        String flavorParamId = Integer.toString(flavorId);
        PvpHelper_ pvpHelper = PvpHelper_.getInstance_(context);
        PvpConfig config = pvpHelper.getConfig();

        // Builds a playManifest URL from the config's serviceUrl and partnerId, the entry id, the
        // flavor id and the user session. serviceUrl is joined as is, with no slash added, unlike
        // cdnUrl in generateThumbnailURL.
        String requiredURL = (String) config.kaltura.get("serviceUrl") + "p/" + (String) config.kaltura.get("partnerId") + "/sp/0/playManifest/entryId/" + this.id + "/format/url/flavorParamId/" + flavorParamId + "/userKs/" + config.userKs + "/video.mp4";
        return Uri.parse(requiredURL);
    }

    public Uri generateThumbnailURL(Context context, int width, int height, int type) {
        PvpHelper_ pvpHelper = PvpHelper_.getInstance_(context);
        PvpConfig config = pvpHelper.getConfig();

        String requiredURL = (String)config.kaltura.get("cdnUrl");
        // Adds a trailing slash so that "p/" below joins as its own path segment.
        if (!requiredURL.endsWith("/")) requiredURL += "/";

        String partnerId = (String)config.kaltura.get("partnerId");

        // An entry that already has a thumbnailUrl uses it as the base and drops the CDN base;
        // otherwise the URL is built from the partner id and the entry id. Both paths append
        // width, height and type segments.
        if(this.thumbnailUrl != null && !this.thumbnailUrl.isEmpty()){
            requiredURL = this.thumbnailUrl + "/width/" + Integer.toString(width) + "/height/" + Integer.toString(height) + "/type/" + Integer.toString(type);
        }else{
            requiredURL = requiredURL + "p/" + partnerId + "/thumbnail/entry_id/" + this.id + "/width/" + Integer.toString(width) + "/height/" + Integer.toString(height) + "/type/" + Integer.toString(type);
        }

        return Uri.parse(requiredURL);
    }

    public String getDurationInMinutes(Context context) {
        PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
        String minutes = "";
        try {
            // A zero duration yields an empty string rather than "00" with a seconds label.
            if (this.duration == 0) return "";
            long durationMinutes = TimeUnit.SECONDS.toMinutes(this.duration);
            // Under a minute the seconds are shown with the localized sec label; otherwise whole
            // minutes are shown with the min label. For example, 45 gives "45 …", and 150 gives
            // "02 …" because toMinutes truncates.
            if (durationMinutes == 0) {
                minutes = String.format(Locale.ENGLISH, "%02d " + localization.localizedString(context.getString(R.string.sec)), this.duration);
            } else {
                minutes = String.format(Locale.ENGLISH, "%02d " + localization.localizedString(context.getString(R.string.min)), durationMinutes );
            }
        } catch (Exception e) {
            minutes = "";
        }
        return minutes;
    }

    public String formattedTime() {
        String formattedDuration = "";

        try {
            // Hours appear only once duration reaches 3600 seconds. Example: 3725 gives 01:02:05
            // and 125 gives 02:05. Minutes are total minutes minus whole hours in minutes, and
            // seconds are total seconds minus whole minutes in seconds.
            long durationHours = TimeUnit.SECONDS.toHours(this.duration);
            if (durationHours > 0) {
                formattedDuration = String.format(Locale.ENGLISH, "%02d:%02d:%02d", durationHours,
                        TimeUnit.SECONDS.toMinutes(this.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(this.duration)),
                        TimeUnit.SECONDS.toSeconds(this.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(this.duration))
                );
            } else {
                formattedDuration = String.format(Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.SECONDS.toMinutes(this.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(this.duration)),
                        TimeUnit.SECONDS.toSeconds(this.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(this.duration))
                );
            }
        } catch (Exception e) {
            formattedDuration = "";
        }
        return formattedDuration;
    }


    public Long getLastWatchDuration(Context context) {
        Long watchState = Long.valueOf(0);
        try {
            if (this.info != null) {
                // A watchState of 1 means info carries the watch time itself; any other value, or
                // a missing info, falls back to the cached history. Exceptions leave the result at
                // 0.
                if(this.info.watchState == 1){
                    watchState = this.info.watchTime;
                }else{
                    watchState = this.queryUserHistory(context);
                }
            } else {
                watchState = this.queryUserHistory(context);
            }
        } catch (Exception e) {

        }
        return watchState;
    }

    public Long queryUserHistory(Context context) {
        Long watchState = Long.valueOf(0);
        try {
            SharedPreferences_ prefs = new SharedPreferences_(context);
            // The cache is a JSON object keyed by entry id with integer watch times; a missing key
            // or unparsable text leaves the result at 0.
            String rawState = prefs.userHistoryCache().get();

            JSONObject jsonObject = new JSONObject(rawState);
            if (jsonObject.has(id)) {
                int value = jsonObject.getInt(id);
                watchState = Long.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return watchState;
    }

    public String getTrailerUrl(String iid) {

        try {

            // A null info throws into the catch and yields an empty string, as does a missing
            // trailerId.
            if(this.info.getUnknownProperties().containsKey("trailerId"))
            {
                String val = (String) this.info.getUnknownProperties().get("trailerId");
                // A value containing "https" is returned as a full URL; any other value is treated
                // as an id and placed into the playlist URL with the iid query parameter.
                if(val.contains("https")){
                    return val;
                }else{
                    return "https://cdnapi.video-cdn.example/api/entry/" + val + "/flavors/playlist.m3u8?iid=" + iid;
                }
            }

        } catch (Exception catcher){

        }

        return "";
    }

    public String getRemainingDuration(Context context){
        String task = "";
        try{
            PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
            String lang = localization.getLanguage();
            int durationInt = duration;
            // Remaining seconds are duration minus the watched time from getLastWatchDuration.
            // Example: 5400 minus 600 gives 4800, which formats as "01 hour  & 20 minute".
            int durationWatchInt = getLastWatchDuration(context).intValue();
            int downloadReminingtemp = durationInt - durationWatchInt;
            long durationHours = TimeUnit.SECONDS.toHours(downloadReminingtemp);
            LogUtils.logDebug("PVPENTRY_GETREMAININGDURATION--", String.valueOf(durationHours));
            // With at least an hour left, both the hours and the leftover minutes are shown.
            // Hebrew swaps in localized labels, and if that lookup throws, the English format is
            // kept.
            if (TimeUnit.SECONDS.toHours(downloadReminingtemp) > 0) {
                String formatString = "%02d hour  & %02d minute";
                try{
                    if(lang.equalsIgnoreCase("he")){
                        formatString = "%02d " + localization.localizedString(context.getString(R.string.hour)) + " & %02d " + localization.localizedString(context.getString(R.string.minutes));
                    }
                }catch(Exception c){

                }
                task = String.format(Locale.ENGLISH,
                        formatString,
                        TimeUnit.SECONDS.toHours(downloadReminingtemp),
                        TimeUnit.SECONDS.toMinutes(downloadReminingtemp) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(downloadReminingtemp)));
            } else {
                // Under an hour only minutes show; the hour subtraction is zero here, so this is
                // the total minutes, e.g. 1500 seconds gives "25 minutes".
                String formatString = "%02d minutes";
                if(lang.equalsIgnoreCase("he")){
                    formatString = "%02d " + localization.localizedString(context.getString(R.string.minutes));
                }
                task = String.format(Locale.ENGLISH,
                        formatString,
                        TimeUnit.SECONDS.toMinutes(downloadReminingtemp)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(downloadReminingtemp)));
            }
            // a negative remainder means the entry was fully watched
            if(task.substring(0, 1).equals("-")){
                task = "";
            }


            // The localized remaining label is appended only when some text is left. Any exception
            // in this block returns whatever task held at that point.
            if(task.isEmpty() == false){

                task = task + " " + localization.localizedString(context.getString(R.string.remaining)) ;

            }
        }catch(Exception a){

        }

        return task;
    }

    public boolean isAd() {
        // Matches a category segment "Ad" or "Ads" that follows ">" and ends at another ">" or the
        // string end. For example, "Root>Ads" and "Root>Ad>Promo" match, but "Root>Adventure" does
        // not.
        String ad = ">Ad[s]?(>|$)";

        String myCategories = this.categories;

        String categories[] = {};

        try {
            // Null categories throw here and leave the empty array, so the method returns false.
            categories = myCategories.split(",");
        } catch (Exception e) {

        }

        Pattern pattern = Pattern.compile(ad);

        for (String category : categories) {
            Matcher matcher = pattern.matcher(category);
            if (matcher.find()) {
                return true;
            }
        }

        return false;
    }

    public String getBroadcaster() {
        if (this.info != null && this.info.getUnknownProperties().get("broadcaster") != null) {
            return (String) this.info.getUnknownProperties().get("broadcaster");
        } else {
            return "";
        }
    }

    public String getBroadcastTime() {
        if (this.info != null && this.info.getUnknownProperties().get("broadcastTime") != null) {
            return (String) this.info.getUnknownProperties().get("broadcastTime");
        } else {
            return "";
        }
    }

    public String posterUrlString() {
        // Returns null, not an empty string, when info, the key or a non-empty value is missing.
        if (this.info != null && this.info.getUnknownProperties() != null && this.info.getUnknownProperties().containsKey("poster") && this.info.getUnknownProperties().get("poster") != null && !((String)this.info.getUnknownProperties().get("poster")).equals("")) {
            return (String)this.info.getUnknownProperties().get("poster");
        }
        return null;
    }
    public static PvpEntry parseFromString(String jsonString) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        PvpEntry entry = null;
        try {
            // Invalid JSON is caught and yields null.
            entry = PvpEntry.parseOneFromJsonNode(mapper.readTree(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String jsonString = "";
        try {
            // Serializes through a tree, so the output includes the any-getter entries; on failure
            // the empty string is returned.
            jsonString = mapper.valueToTree(this).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
