/*
 * Reads the meta object of a list answer into PvpMeta. parseOneFromJsonNode returns null, after
 * printing the stack trace, when mapping fails.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

/**
 * The "meta" of a list answer: the total number of items across all pages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvpMeta implements Serializable {
    /**
     * Is 0 both when the total field is missing and when the server sends zero.
     */
    public int total;

    public static PvpMeta parseOneFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return om.treeToValue(jsonNode, PvpMeta.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
