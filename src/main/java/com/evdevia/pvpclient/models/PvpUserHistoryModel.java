/*
 * Loads the user's watch-history tree from the REST service and reduces it to at most one watched
 * and one unwatched category. It caches each watched entry's watch time in shared preferences as a
 * JSON object keyed by entry id. getHistoryItemFromCache reads that cache, so it reflects only the
 * last load that had watched entries. postUserHistory sends one history record. Results and
 * failures reach the caller through PvpUserHistoryTreeCallback.
 */
package com.evdevia.pvpclient.models;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpHttpClientErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PvpUserHistoryModel extends PvpBaseModel {
    /**
     * Calls back on the calling thread. If userHistoryTreeSuccess throws, the catch below also
     * reports a failure. The cast to ArrayList holds for the list that sortHistory builds; a
     * ClassCastException from any other list type ends up as a plain failure.
     */
    public void getUserHistoryTree(String treePath, PvpUserHistoryTreeCallback callback) {
        try {
            List<PvpCategory> historyCategoryList = sortHistory(PvpCategory.parseListFromJsonNode(restService.getUserHistoryTree("user/0/historytree", "true", treePath, sharedPreferences.pvpInstanceId().get()).get("data")));

            if(callback != null) {
                callback.userHistoryTreeSuccess((ArrayList<PvpCategory>) historyCategoryList);
            }
        } catch (Exception e) {
            PvpHelper.pvpLog("Pvp_User_History_Model", "Failed to getUserHistoryTree: " + e.getMessage() + "=", PvpHelper.logType.error, true);
            // A 401 status is reported as fail(true) so that callers can tell an expired login
            // apart from other errors, which pass no argument.
            if (e instanceof PvpHttpClientErrorException && ((PvpHttpClientErrorException) e).getStatusCode().value() == 401) {
                if(callback != null) {
                    callback.userHistoryTreeFail(true);
                }
                return;
            }
            if(callback != null) {
                callback.userHistoryTreeFail();
            }
        }
    }

    // Get item watch time from local cache
    public int getHistoryItemFromCache(String mediaId){
        try{
            String itemInfo = sharedPreferences.userHistoryCache().get();
            JSONObject obj = new JSONObject(itemInfo);
            if(obj.has(mediaId)){
                // Returns 0 when the key is absent, when the cache is not valid JSON, or when the
                // value is not an Integer (the cast throws and is caught). With cache {"m1":120},
                // "m1" gives 120 and "m2" gives 0.
                return ((int)obj.get(mediaId));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Scans the categories in order. A non-empty category whose first entry has watchState 1
     * becomes the watched one, any other non-empty category becomes the unwatched one, and later
     * matches replace earlier ones. Both kept categories get entriesRefreshed and entryLoading
     * set. Any exception returns the input unchanged.
     */
    private List<PvpCategory> sortHistory(List<PvpCategory> historyTree){
        try{
            List<PvpCategory> sortedHistory = new ArrayList<PvpCategory>();
            HashMap<String, Integer> userHistoryCache = new HashMap<String, Integer>();

            PvpCategory watchedHistory = null;
            PvpCategory unwatchedHistory = null;

            for(int i =0; i<historyTree.size(); i++) {
                PvpCategory currentHistory = historyTree.get(i);

                // only categories that contain entries are kept
                if (currentHistory.entries.size() > 0 && currentHistory.entries.size() > 0) {
                    currentHistory.entriesRefreshed = true;
                    currentHistory.entryLoading = true;
                    if(currentHistory.entries.get(0).info != null && currentHistory.entries.get(0).info.watchState ==1) {
                        watchedHistory = currentHistory;
                    }
                    else {
                        unwatchedHistory = currentHistory;
                    }
                }
            }

            if(watchedHistory != null)
                sortedHistory.add(watchedHistory);

            if(unwatchedHistory != null)
                sortedHistory.add(unwatchedHistory);

            if(watchedHistory != null && watchedHistory.entries.size() >0) {
                // For duplicate ids, the first entry's watch time wins.
                for (PvpEntry historyEntry : watchedHistory.entries) {
                    // check if item already exist
                    if (!userHistoryCache.containsKey(historyEntry.id))
                        userHistoryCache.put(historyEntry.id, (int) historyEntry.info.watchTime);
                }
            }

            // STORE users history
            if(userHistoryCache.size() > 0){
                // The cache is replaced as a whole, so ids missing from this load drop out; an
                // empty watched set leaves the old cache in place.
                JSONObject jsonObject = new JSONObject( userHistoryCache );
                sharedPreferences.userHistoryCache().put(jsonObject.toString());
            }
            return sortedHistory;
        }catch (Exception e){
            return historyTree;
        }
    }

    public void postUserHistory(HashMap<String, Object> param) {
        try {
            LogUtils.logDebug("Pvp_User_History_Model", "Log Posted" + param.toString());
            restService.post("user/0/history", sharedPreferences.pvpInstanceId().get(), param);
        } catch (Exception e) {
            PvpHelper.pvpLog("Pvp_User_History_Model", "Failed to postUserHistory: " + e.getMessage(), PvpHelper.logType.error, true);
        }
    }

    /**
     * userHistoryTreeFail receives an empty array for ordinary failures and {true} for a 401, so
     * implementations must check the length before reading index 0.
     */
    public interface PvpUserHistoryTreeCallback {
        void userHistoryTreeSuccess(ArrayList<PvpCategory> userHistoryTree);
        void userHistoryTreeFail(boolean... unauthorized);
    }
}
