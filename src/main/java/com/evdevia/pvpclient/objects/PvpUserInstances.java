/*
 * Turns a JSON array of instance objects, each with an _id and a name, into a list of these
 * objects, and gives null instead of a list when the node can't be bound.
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
 * An instance (account) the user belongs to, as listed by user/0/instances.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpUserInstances implements Serializable {
    public PvpMongoId _id;
    public String name;

    public static List<PvpUserInstances> parseListFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        // Fields other than _id and name are skipped, so extra server fields don't fail the whole
        // list.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // The TypeReference keeps the element type that erasure would drop, so each array
            // element becomes a PvpUserInstances and not a map; a node that is not an array, or a
            // null node, ends in the catch below.
            return om.readValue(jsonNode.traverse(), new TypeReference<List<PvpUserInstances>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
