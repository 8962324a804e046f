/*
 * Holds the info object nested in entries. Known JSON keys map to fields with defaults, and every
 * other key goes into a string map that PvpEntry and PvpLiveEntry read for colour, tags, poster,
 * trailer and similar values.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpEntryInfo implements Serializable {
    public String price = "";
    public String appleEventProduct = "";
    public String googleEventProduct = "";
    public int isPrivate = 0;
    public int hasEnded = 0;
    public String packageEntryId = null;
    public Object speakers = null;
    public List<PvpUser> speakerInfo = new ArrayList<PvpUser>();
    public boolean speakersFetched = false;
    public String youtube = null;
    public String he_name = "";
    public String he_description = "";
    public String hlsUrl = null;
    public int watchState = 0;
    public long watchTime = 0;


    /**
     * Bound to the JSON key "package", which is a reserved word in Java and can't be used as a
     * field name.
     */
    @JsonProperty("package")
    public String packageId = "";

    public Object countryCodes;

    private Map<String, String> unknownProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, String> getUnknownProperties() {
        return this.unknownProperties;
    }

    /**
     * Values arrive as String, which is why the entry classes cast lookups from this map to
     * String.
     */
    @JsonAnySetter
    public void set(String name, String value) {
        this.unknownProperties.put(name, value);
    }

    public boolean hasUnknownProperties() {
        return !this.unknownProperties.isEmpty();
    }

    /**
     * Parsing of the youtube string is left to PvpYoutubeId, which receives null when the field is
     * absent.
     */
    public PvpYoutubeId getYoutubeId() {
        return PvpYoutubeId.parseFromString(this.youtube);
    }

}
