/*
 * Extends the Kaltura live-stream entry with the same extras as PvpEntry: an info object, a
 * catch-all property map, and Jackson parse and toString helpers that return null or an empty
 * string on failure. initFromEntry and PvpEntry.initFromLiveEntry convert between the two types by
 * serializing one to a tree and reading it back as the other. The localized getters fall back to
 * the base fields in the same way as PvpEntry's.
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
import com.kaltura.client.types.KalturaLiveStreamEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpLiveEntry extends KalturaLiveStreamEntry implements Serializable {
    public int status = 0;

    public PvpEntryInfo info;
    /**
     * Declared as Object, so any JSON duration value is accepted as is rather than bound to a
     * typed field.
     */
    public Object duration;
    public String lastPlayedAt;
    public String redirectEntryId;

    /**
     * Receives every JSON property with no matching field; the any-getter writes these keys back
     * out during conversion to PvpEntry.
     */
    private Map<String, Object> unknownProperties = new HashMap<>();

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

    public static List<PvpLiveEntry> parseListFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        List<PvpLiveEntry> entries = null;
        try {
            TypeReference<List<PvpLiveEntry>> typeRef = new TypeReference<List<PvpLiveEntry>>() {};
            // Unknown properties are tolerated; any other error is printed and the result is null,
            // not an empty list.
            entries = mapper.readValue(node.traverse(), typeRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }

    public static PvpLiveEntry parseOneFromJsonNode(JsonNode node) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        PvpLiveEntry entry = null;
        try {
            entry = mapper.treeToValue(node, PvpLiveEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    public static PvpLiveEntry initFromEntry(PvpEntry entry) {
        ObjectMapper mapper = new ObjectMapper();
        // Media-entry fields without a live counterpart end up in unknownProperties rather than
        // being dropped.
        JsonNode node = mapper.valueToTree(entry);
        return PvpLiveEntry.parseOneFromJsonNode(node);
    }

    public String getName(Context context) {
        PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
        String lang = localization.getLanguage();
        String new_name = "";
        try {
            // Only Hebrew reads info.he_name. A null info throws into the catch, and other
            // languages leave new_name empty, so both cases fall back to the base name.
            if(lang.equalsIgnoreCase("he")){
                new_name = info.he_name;
            }
        } catch (Exception e) {
            new_name = this.name;
        }
        if(new_name == null || new_name.length() == 0){
            new_name = this.name;
        }

        return new_name;
    }

    public String getDescription(Context context){
        PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
        String lang = localization.getLanguage();
        String new_description = "";
        try {
            // Unlike the name lookup, this uses a key made of the language code plus
            // "_description" in info's catch-all map for every language, e.g. "en_description". A
            // missing key or a null info falls back to the base description.
            new_description = (String) info.getUnknownProperties().get(lang + "_description");
        } catch (Exception e) {
            new_description = this.description;
        }
        if(new_description == null || new_description.length() == 0){
            new_description = this.description;
        }


        return new_description;
    }

    public Uri generateThumbnailURL(Context context, int width, int height, int type) {
        // Builds on this entry's thumbnailUrl alone, with no CDN fallback as in PvpEntry.
        String requiredURL = this.thumbnailUrl + "/width/" + width + "/height/" + height + "/type/" + type;
        return Uri.parse(requiredURL);
    }

    public static PvpLiveEntry parseFromString(String jsonString) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        PvpLiveEntry entry = null;
        try {
            entry = PvpLiveEntry.parseOneFromJsonNode(mapper.readTree(jsonString));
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
            // Serializing through a tree includes the unknown properties as top-level keys.
            jsonString = mapper.valueToTree(this).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
