package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpResult;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONObject;

import java.util.List;

/**
 * Live entries: one by id, and whether entries are broadcasting now.
 */
public class PvpLiveEntryModel extends PvpBaseModel {

    public void getLiveEntry(String entryId, PvpLiveEntryModelCallback callback) {
        try {
            String location = "entry/" + entryId;
            String instanceId = sharedPreferences.pvpInstanceId().get();
            JsonNode obj = useCdnApi ? restService.getFromCdn(location, instanceId) : restService.get(location, instanceId);
            PvpLiveEntry liveEntry = PvpLiveEntry.parseOneFromJsonNode(obj.get("data"));
            if (liveEntry == null) throw new IllegalStateException("No live entry " + entryId);
            if (callback != null) callback.liveEntryRequestSuccess(liveEntry);
        } catch (Exception e) {
            if (callback != null) callback.liveEntryRequestFail();
        }
    }

    /**
     * Asks live/islive with the filter {"idIn":"<entryId>"}; the answer's data is one
     * {"id", "result": "true"/"false"} per entry. A failed check reports nothing: the player asks
     * again on its next tick.
     */
    public void checkIfLive(String entryId, PvpLiveEntryModelCallback callback) {
        try {
            String filter = new JSONObject().put("idIn", entryId).toString();
            JsonNode obj = restService.get("live/islive", filter, null, sharedPreferences.pvpInstanceId().get());
            List<PvpResult> results = PvpResult.parseListFromJsonNode(obj.get("data"));
            if (results != null && callback != null) callback.liveEntryIsLiveRequestSuccess(results);
        } catch (Exception e) {
            PvpHelper.pvpLog("Pvp_Live_Entry_Model", e.getMessage(), PvpHelper.logType.error, true);
        }
    }
}
