/*
 * Fetches the instances available to the logged-in user from "user/0/instances" and returns them
 * through a callback as a fresh ArrayList. The request passes a JSON filter, a name sort, the
 * stored instance id and the stored user id.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpUserInstances;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpUserInstanceModel extends PvpBaseModel {

    public void getUserInstanceModel(PvpPvpUserInstanceModelCallback callback) {
        try {

            String userId = sharedPreferences.loggedInUserId().get();
            String instanceId = sharedPreferences.pvpInstanceId().get();
            // Both ids come from shared preferences; the list is read from the "data" node of the
            // response.
            List<PvpUserInstances> userInstance = PvpUserInstances.parseListFromJsonNode(restService.getUserInstances("user/0/instances", filter(), sort() ,instanceId, userId).get("data"));

            if (callback != null) {
                callback.userInstanceSuccess(new ArrayList<PvpUserInstances>(userInstance));
            }
        } catch (Exception e) {
            PvpHelper.pvpLog("Pvp_User_Instance_Model", e.getMessage(), PvpHelper.logType.error, true);
            if (callback != null) {
                callback.userInstanceFail();
            }
        }
    }


    /**
     * Builds {"type":{"$nin":1}}; returns an empty string if building the JSON fails.
     */
    String filter () {
        JSONObject filterObject = new JSONObject();
        JSONObject filterValue = new JSONObject();

        try {
            filterValue.put("$nin", 1);
            filterObject.put("type", filterValue);
            return filterObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Builds {"name":1}; returns an empty string if building the JSON fails.
     */
    String sort () {
        JSONObject sortObject = new JSONObject();

        try {
            sortObject.put("name", 1);
            return sortObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface PvpPvpUserInstanceModelCallback {
        void userInstanceSuccess(ArrayList<PvpUserInstances> userCountries);
        void userInstanceFail();

    }
}
