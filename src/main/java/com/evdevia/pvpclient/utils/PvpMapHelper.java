package com.evdevia.pvpclient.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads config-style nested maps.
 */
public final class PvpMapHelper {

    private PvpMapHelper() {
    }

    /**
     * Follows a dotted path through nested maps, e.g. "appStoreLink.android", and returns the value
     * as a string. A missing key, a null value or a step that is not a map gives defaultValue
     * (null when none is given).
     */
    public static String getValueForKeyPath(Map map, String keyPath, String... defaultValue) {
        String fallback = defaultValue.length > 0 ? defaultValue[0] : null;
        Object value = map;
        for (String key : keyPath.split("\\.")) {
            if (!(value instanceof Map)) return fallback;
            value = ((Map) value).get(key);
        }
        return value != null ? value.toString() : fallback;
    }

    /**
     * Parses a JSON object into a map; nested objects become maps too.
     */
    public static HashMap<String, Object> jsonToMap(String json) throws java.io.IOException {
        return new ObjectMapper().readValue(json, new TypeReference<HashMap<String, Object>>() {});
    }
}
