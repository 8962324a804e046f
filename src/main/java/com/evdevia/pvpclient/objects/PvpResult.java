/*
 * Maps one result object, or an array of them, into PvpResult. Both parsers skip unknown fields
 * and return null, after printing the stack trace, when the node cannot be mapped.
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
 * A server answer of the form {"id":..., "result":"true" | "false" | "fail"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpResult implements Serializable {
    public String id;
    /**
     * Kept as a string, so callers compare it with "true" rather than test a boolean. A missing
     * result stays null.
     */
    public String result;

    public static PvpResult parseOneFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return om.treeToValue(jsonNode, PvpResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<PvpResult> parseListFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // A null node makes traverse() throw, and that too ends in null.
            return om.readValue(jsonNode.traverse(), new TypeReference<List<PvpResult>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
