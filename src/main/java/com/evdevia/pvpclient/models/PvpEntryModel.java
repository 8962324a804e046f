/*
 * Queries the content server for entries, a single entry, packages, cue points and purchase
 * status, and builds thumbnail URLs. Each query builds a path and a JSON filter string and sends
 * them with the stored instance id through the REST service, choosing the CDN or direct call by
 * useCdnApi where both exist. It then parses the "data" node, and "meta" where asked, and reports
 * to an optional callback. The filter helper turns a string map into JSON with a default orderBy,
 * and several paths force statusIn when the config's mobile map enables showNoContent.
 */
package com.evdevia.pvpclient.models;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.evdevia.pvpclient.objects.PvpCuePoint;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

public class PvpEntryModel
  extends PvpBaseModel
{

  public void getEntriesByCategory(String categoryId, int page, PvpEntryModelCallback callback)
  {
    getEntriesByCategory(categoryId, page, null, callback);
  }

  public void getEntriesByCategory(String categoryId, int page, HashMap<String, String> filter, PvpEntryModelCallback callback)
  {
    try
    {
      // When showNoContent is true, statusIn is added even if the caller passed no filter,
      // creating the map for it. A non-Boolean value under that key throws and ends in
      // entryRequestFail.
      if (pvpHelper.getConfig().mobile.containsKey("showNoContent") && (boolean) pvpHelper.getConfig().mobile.get("showNoContent")) {
        if (filter == null) filter = new HashMap<>();
          filter.put("statusIn", "2,7");
      }
      String thePage = pager(page);
      // This must read limit before filter(filter) below empties the map. A non-numeric limit
      // throws NumberFormatException and ends in entryRequestFail.
      if(filter != null && filter.containsKey("limit"))
        thePage = pager(page, Integer.parseInt(filter.get("limit")));

      String location = "category/" + categoryId + "/entries";
      String instanceId = sharedPreferences.pvpInstanceId().get();
      // filter(filter) removes each entry as it copies it, so the caller's map is empty
      // afterwards.
      JsonNode jsonObj = useCdnApi ? restService.getFromCdn(location, filter(filter), thePage, instanceId) :
              restService.get(location, filter(filter), thePage, instanceId);
      List<PvpEntry> entries = PvpEntry.parseListFromJsonNode(jsonObj.get("data"));
      if (callback != null) callback.entryRequestSuccess(entries);
    }
    catch (RestClientException ex)
    {
      if (callback != null) callback.entryRequestFail();
    }
    catch (Exception ex)
    {
      if (callback != null) callback.entryRequestFail();
    }
  }

  public void getEntries(int page, PvpEntryModelCallback callback)
  {
    getEntries(page, null, callback);
  }

  public void getEntries(int page, String freeText, PvpEntryModelCallback callback)
  {
    try
    {
      // filter(null) yields an object holding only orderBy -createdAt.
      JSONObject filterObj = new JSONObject(filter(null));
      if(freeText != null && freeText.length() > 0) {
        // Wrapped in asterisks, so "news" is sent as "*news*".
        filterObj.put("freeText", "*"+freeText+"*");
      }
      if (pvpHelper.getConfig().mobile.containsKey("showNoContent") && (boolean) pvpHelper.getConfig().mobile.get("showNoContent")) {
          filterObj.put("statusIn", "2,7");
      }
      String location = "entry";
      String instanceId = sharedPreferences.pvpInstanceId().get();
      JsonNode jsonObj = useCdnApi ? restService.getFromCdn(location, filterObj.toString(), pager(page), instanceId) :
              restService.get(location, filterObj.toString(), pager(page), instanceId);
      List<PvpEntry> entries = PvpEntry.parseListFromJsonNode(jsonObj.get("data"));
      if (callback != null) callback.entryRequestSuccess(entries);
    }
    catch (Exception ex)
    {
      if (callback != null) callback.entryRequestFail();
    }
  }

  public void getEntries(String endpoint, int page, HashMap<String, String> filter, PvpEntryModelCallback callback)
  {
    try
    {
      JSONObject filterObj = new JSONObject(filter(null));
      // Each caller entry is copied and then removed, so the passed map is empty on return. A
      // caller orderBy replaces the default.
      for (Iterator<Map.Entry<String, String>> it = filter.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<String, String> entry = it.next();
        filterObj.put(entry.getKey(), entry.getValue());
        it.remove();
      }
      boolean sortDateRangeEnabled = pvpHelper.getConfig().mobile.containsKey("showNoContent") && (boolean) pvpHelper.getConfig().mobile.get("showNoContent");
      // statusIn is rewritten to 2,7 only when the caller already set it and showNoContent is on;
      // otherwise it is left as given or absent.
      if (filterObj.opt("statusIn") != null && sortDateRangeEnabled) {
        filterObj.put("statusIn", "2,7");
      }
      // The bound is device time in seconds minus the helper's server offset: 1,000,000 s with an
      // offset of 30 gives 999,970.
      filterObj.put("endDateGreaterThanOrEqualOrNull", System.currentTimeMillis()/1000 - pvpHelper.getServerTimeOffset());

      JsonNode jsonObj2 = useCdnApi ? restService.getFromCdn(endpoint, filterObj.toString(), pager(page), sharedPreferences.pvpInstanceId().get()) :
      restService.get(endpoint, filterObj.toString(), pager(page), sharedPreferences.pvpInstanceId().get());
      List<PvpEntry> entries = PvpEntry.parseListFromJsonNode(jsonObj2.get("data"));
      if (callback != null) callback.entryRequestSuccess(entries);
    }
    catch (Exception ex)
    {
      if (callback != null) callback.entryRequestFail();
    }
  }

  public void getEntry(String entryId, PvpEntryModelCallback callback)
  {
    // Only RestClientException is handled here; any other exception, such as a parse failure,
    // reaches the caller with no callback.
    try
    {
      String location = "entry/" + entryId;
      String instanceId = sharedPreferences.pvpInstanceId().get();
      JsonNode jsonObj = useCdnApi ? restService.getFromCdn(location, instanceId, "") :
              restService.get(location, instanceId);
      PvpEntry entry = PvpEntry.parseOneFromJsonNode(jsonObj.get("data"));
      if (callback != null) callback.entryRequestSuccess(entry);
    }
    catch (RestClientException ex)
    {
      if (callback != null) callback.entryRequestFail();
    }
  }

  public void getEntriesWithMeta(int page, JSONObject filter, JSONObject sort, PvpEntryModelCallback callback)
  {
    try
    {
      // The page goes out as a plain number string rather than through pager.
      String pageString = Integer.toString(page);
      boolean sortDateRangeEnabled = pvpHelper.getConfig().mobile.containsKey("showNoContent") && (boolean) pvpHelper.getConfig().mobile.get("showNoContent");
      // A null filter becomes an empty object, so the request always carries a filter string.
      if (filter == null) filter = new JSONObject();
      if (filter.opt("statusIn") != null && sortDateRangeEnabled) {
        filter.put("statusIn", "2,7");
      }
      String location = "entry";
      String instanceId = sharedPreferences.pvpInstanceId().get();
      String filterString = "";
      String sortString = "";
      if(filter != null)
        filterString = filter.toString();
      // A null sort is sent as an empty string.
      if(sort != null)
        sortString = sort.toString();
      JsonNode obj = useCdnApi ? restService.getFromCdn(location, filterString, sortString, pageString, instanceId) :
              restService.get(location, filterString, sortString, pageString, instanceId);
      List<PvpEntry> entriesList = PvpEntry.parseListFromJsonNode(obj.get("data"));
      PvpMeta meta = PvpMeta.parseOneFromJsonNode(obj.get("meta"));
      if (callback != null) callback.entryRequestSuccessWithMeta(entriesList, meta);
    }
    catch (Exception ex)
    {
      if (callback != null) callback.entryRequestFail();
    }
  }

  public void createLiveEntry(PvpLiveEntry liveEntry, PvpLiveEntryModelCallback callback)
  {
    try
    {
      // Always sent directly rather than through the CDN; the created entry comes back under data.
      JsonNode obj = restService.post("live", liveEntry);
      PvpLiveEntry liveEntryWithData = PvpLiveEntry.parseOneFromJsonNode(obj.get("data"));
      if (callback != null) callback.liveEntryCreateRequestSuccess(liveEntryWithData);
    }
    catch (RestClientException ex)
    {
      if (callback != null) callback.liveEntryRequestFail();
    }
  }

  /**
   * Both entry wrappers pass only the entry id, so a null entry throws before any callback runs.
   */
  public void verifyPurchaseForEntry(PvpEntry entry, PvpEntryPurchaseCallback callback)
  {
    verifyPurchaseForEntryId(entry.id, callback);
  }

  public void verifyPurchaseLiveForEntry(PvpLiveEntry entry, PvpEntryPurchaseCallback callback)
  {
    verifyPurchaseForEntryId(entry.id, callback);
  }

  public void verifyPurchaseForEntryId(String entryId, PvpEntryPurchaseCallback callback)
  {
    try
    {
      String location = "user/0/purchase/" + entryId;
      String type = "1";
      String instanceId = sharedPreferences.pvpInstanceId().get();
      // The response is not read; returning without an exception is what counts as a purchase.
      restService.getUserPurchase(location, type, instanceId);
      if (callback != null) callback.entryPurchaseSuccess();
    }
    catch (Exception ex)
    {
      if (callback != null) callback.entryPurchaseFail();
    }
  }

  /**
   * Returns the JSON text of the map plus defaults, or an empty string if building the JSON fails,
   * and empties the map as it copies it. For example, a map holding limit=10 becomes an object
   * with limit "10" and orderBy "-createdAt".
   */
  String filter(HashMap<String, String> filter) {
    try {
      JSONObject filterObj = new JSONObject();
      if(filter != null) {
        for (Iterator<Map.Entry<String, String>> it = filter.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry<String, String> entry = it.next();
          filterObj.put(entry.getKey(), entry.getValue());
          it.remove();
        }
      }
      // A caller's orderBy is kept; otherwise -createdAt is set.
      if(filter == null || !filterObj.has("orderBy")) {
        filterObj.put("orderBy", "-createdAt");
      }
      boolean sortDateRangeEnabled = pvpHelper.getConfig().mobile.containsKey("showNoContent") && (boolean) pvpHelper.getConfig().mobile.get("showNoContent");
      if (filterObj.opt("statusIn") != null && sortDateRangeEnabled) {
        filterObj.put("statusIn", "2,7");
      }
      return filterObj.toString();
    }catch (JSONException e){
      e.printStackTrace();
      return "";
    }
  }

  public void getPackage(PvpEntry entry, PvpEntryPackageCallback callback)
  {
    if(entry.info != null && entry.info.packageId != null && entry.info.packageId.length() > 0 ){
        getPackage(entry.info.packageId, callback);
    }else{
      if (callback != null) callback.entryPackageRequestFail();
    }
  }

  /**
   * Comma-separated ids are resolved one by one. Ids the helper already holds are reused, others
   * are fetched from the CDN, and a data array adds every element. A failure on one id skips only
   * that id. Success is reported even if the list ends up empty, and the first callback argument
   * is always null.
   */
  public void getPackage(String sPackageIds, PvpEntryPackageCallback callback){
    try{
      String [] packageIds = sPackageIds.split(",");
      List<PvpPackage> packagesWithData = new ArrayList<>();
      for(int i=0 ; i<packageIds.length ; i++) {
        try {
          String packageId = packageIds[i];
          PvpPackage packageObj = pvpHelper.getPackageByMongoId(packageId);
          if(packageObj != null) {
            packagesWithData.add(packageObj);
            continue;
          }
          String location = "package/" + packageId;
          JsonNode obj = restService.getFromCdn(location, sharedPreferences.pvpInstanceId().get());

          JsonNode dataNode = obj.get("data");
          if(dataNode instanceof ArrayNode && ((ArrayNode) dataNode).size() > 0) {
                for (int j = 0; j < ((ArrayNode) dataNode).size(); j++) {
                  packagesWithData.add(PvpPackage.parseOneFromJsonNode(((ArrayNode) dataNode).get(j)));
                }
          }else{
            packageObj = PvpPackage.parseOneFromJsonNode(dataNode);
            if(packageObj != null) {
              packagesWithData.add(packageObj);
            }
          }
        }catch(Exception e){
        }
      }
      if (callback != null) callback.entryPackageRequestSuccess(null, packagesWithData);
    }
    catch(Exception e){
      if (callback != null) callback.entryPackageRequestFail();
    }
  }

  public void getCuePointsForEntry(String entryId, PvpCuePointCallback callback){
    try{
      JSONObject filterObj = new JSONObject();
      filterObj.put("entryIdEqual", entryId);
      String location = "cuepoint";
      // Sent directly, not through the CDN, with a null page argument.
      JsonNode obj =  restService.get(location, filterObj.toString(), null, sharedPreferences.pvpInstanceId().get());
      List<PvpCuePoint> cuepointList = PvpCuePoint.parseListFromJsonNode(obj.get("data"));
      PvpMeta meta = PvpMeta.parseOneFromJsonNode(obj.get("meta"));
      if (callback != null) callback.cuepointRequestSuccessWithMeta(cuepointList, meta);
    }
    catch(RestClientException ex){
      if (callback != null) callback.cuepointRequestFail();
    }
    catch(JSONException e){
      e.printStackTrace();
    }
  }

  public Uri getThumbnailURL(String pvpId, int width, int height, int level, int playerPosition) {
        // Player position is in milliseconds and is truncated to whole seconds: 12,999 gives 12.
        int time = playerPosition/1000;
        // For example, base B, id x, 320 by 180, level 1 at 12 s gives
        // B/api/entry/x/thumbnail/12?width=320&height=180&type=1.
        String urlString = sharedPreferences.pvpServerBaseUrl().get() + "/api/entry/" + pvpId + "/thumbnail/" + Integer.toString(time) + "?width=" + Integer.toString(width) + "&height=" + Integer.toString(height) + "&type=" + Integer.toString(level);
        return Uri.parse(urlString);
  }
}
