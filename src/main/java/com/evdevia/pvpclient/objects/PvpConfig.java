package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The server config ({"config": {...}}): one free-form map per section. It is kept as JSON in the
 * pvpServerConfigStr preference.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpConfig implements Serializable {
    public HashMap<String, Object> mobile;
    public HashMap<String, Object> player;
    public HashMap<String, Object> kaltura;
    public HashMap<String, Object> application;
    public HashMap<String, Object> branding;
    public HashMap<String, Object> channels;
    public HashMap<String, Object> drm;
    public HashMap<String, Object> live;
    public HashMap<String, Object> social;
    public HashMap<String, Object> user;
    public HashMap<String, Object> purchases;
    public String userKs;
    public String currentInstanceId;

    /**
     * Returns null when the node is missing or does not parse.
     */
    public static PvpConfig parseFromJsonNode(JsonNode jsonNode) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return om.treeToValue(jsonNode, PvpConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty or malformed string, e.g. the preference before the first fetch.
     */
    public static PvpConfig parseFromString(String configStr) {
        if (configStr == null || configStr.isEmpty()) return null;
        try {
            return parseFromJsonNode(new ObjectMapper().readTree(configStr));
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
            e.printStackTrace();
            return "";
        }
    }
}
