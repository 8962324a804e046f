/*
 * Request body for a login, carrying credentials, an account id and an optional info map that
 * Jackson omits while it is null.
 */
package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpLogin {
    public String id = "";
    public String password = "";
    public String accountId = "";
    public Map<String, Object> info;

    public PvpLogin(String log, String pass, String accID) {
        id = log;
        password = pass;
        accountId = accID;
    }

    /**
     * Replaces info wholesale with {"deviceToken": {"udid": …, "platform": …}}; any earlier info
     * content is discarded.
     */
    public void setDeviceToken(String fcmToken, String platform) {
        Map<String, Object> infoMap = new HashMap<>();
        Map<String, Object> deviceTokenMap = new HashMap<>();
        deviceTokenMap.put("udid", fcmToken);
        deviceTokenMap.put("platform", platform);
        infoMap.put("deviceToken", deviceTokenMap);
        info = infoMap;
    }

}
