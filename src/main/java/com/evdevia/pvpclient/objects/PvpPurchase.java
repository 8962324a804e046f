package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One purchase of the current user: the bought object (entry, category, instance or package, see
 * PvpConstants.PURCHASE_OBJECT_TYPE_*) and its status (1 = active).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpPurchase implements Serializable {
    public String objectId;
    public int type;
    public int status;
    public long createdAt;

    /**
     * Reads the "data" list of the stored user/0/purchase/ body. An empty, missing or unreadable
     * body gives an empty list.
     */
    public static List<PvpPurchase> getListFromString(String responseStr) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            JsonNode data = om.readTree(responseStr).get("data");
            if (data != null && data.isArray()) {
                return om.readValue(data.traverse(), new TypeReference<List<PvpPurchase>>() {});
            }
        } catch (Exception e) {
        }
        return new ArrayList<>();
    }
}
