/*
 * Maps a cue-point array from the server into PvpCuePoint objects. parseListFromJsonNode is the
 * only parser, and it reports every failure as null.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

/**
 * A cue point of an entry (cuepoint?filter={"entryIdEqual":...}); startTime is in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpCuePoint implements Serializable {
    public String id;
    public String entryId;
    public long startTime;

    public static List<PvpCuePoint> parseListFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // A null node makes traverse() throw, which the catch turns into null. A node that is
            // not an array also fails to map and gives null, while unknown fields are skipped.
            return om.readValue(jsonNode.traverse(), new TypeReference<List<PvpCuePoint>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
