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
 * A package (subscription) users can buy. Its store products are named by androidProductId
 * (Google Play) and amazonProductId (Amazon).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpPackage implements Serializable {
    public PvpMongoId _id;
    public String name;
    public String description;
    public String price;
    public String currency;
    public String thumbnailUrl;
    public int status;
    public String androidProductId;
    public String amazonProductId;

    /** "" when the package has no Google Play product. */
    public String getAndroidProductId() {
        return androidProductId != null ? androidProductId : "";
    }

    /** "" when the package has no Amazon product. */
    public String getAmazonProductId() {
        return amazonProductId != null ? amazonProductId : "";
    }

    /**
     * Reads the "data" list of a whole response body, e.g. {"data":[...]}; null when it does not
     * parse.
     */
    public static List<PvpPackage> getListFromString(String responseStr) {
        try {
            return parseListFromJsonNode(new ObjectMapper().readTree(responseStr).get("data"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<PvpPackage> parseListFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return om.readValue(jsonNode.traverse(), new TypeReference<List<PvpPackage>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PvpPackage parseOneFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return om.treeToValue(jsonNode, PvpPackage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            return new ObjectMapper().valueToTree(this).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
