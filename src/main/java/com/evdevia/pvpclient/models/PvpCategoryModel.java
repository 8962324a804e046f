/*
 * Fetches categories, category trees and purchase checks over the REST service, and reports each
 * outcome through a callback rather than a return value. Each fetch picks the CDN or direct
 * endpoint from useCdnApi. It sends JSON built by filter() and entryFilter() from the caller's
 * maps, together with expand() and the stored instance id. It then takes the response's data node
 * and parses it into PvpCategory objects. Any exception ends in the matching fail callback, and a
 * null callback means the caller hears nothing either way.
 */
package com.evdevia.pvpclient.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.evdevia.pvpclient.objects.PvpCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

@EBean
public class PvpCategoryModel extends PvpBaseModel{

    /**
     * While these stay null every fetch queries the server; a non-null value would be handed to
     * the callback without a request.
     */
    private ArrayList<PvpCategory> categoryTree = null;
    private PvpCategory category = null;

    /**
     * Sends the empty filter() object, so only the entry filter narrows the result. Because the
     * success call sits inside the try, a callback that throws also receives categoryRequestFail.
     */
    public void getCategoryTree(String categoryId, PvpCategoryModelCallback callback, Object entryFilterObject){

        try {
            ArrayList<PvpCategory> mCategoryTree = categoryTree;
            if (categoryTree==null) {
                JsonNode catNode;
                if(useCdnApi) {
                    catNode = restService.getCategoryTreeExpandWithSortFromCdn("categorytree/" + categoryId, filter(), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }
                else {
                     catNode = restService.getCategoryTreeExpandWithSort("categorytree/" + categoryId, filter(), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }
                mCategoryTree = PvpCategory.parseListFromJsonNode(catNode);
            }

            if(callback!=null) callback.categoryRequestSuccess(mCategoryTree);

        }
        catch (RestClientException e){
            if(callback!=null) callback.categoryRequestFail();
        }
        catch (Exception e){
            if(callback!=null) callback.categoryRequestFail();
        }
    }

    /**
     * Same as the three-argument form, except that the category filter is built from filterObject,
     * which must be a LinkedHashMap for orderBy, statusIn and the paging keys to be sent.
     */
    public void getCategoryTree(String categoryId, PvpCategoryModelCallback callback, Object filterObject, Object entryFilterObject){

        try {
            ArrayList<PvpCategory> mCategoryTree = categoryTree;
            if (categoryTree==null) {

                JsonNode catNode;
                if(useCdnApi) {
                    catNode = restService.getCategoryTreeExpandWithSortFromCdn("categorytree/" + categoryId, filter(filterObject), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }
                else{
                     catNode = restService.getCategoryTreeExpandWithSort("categorytree/" + categoryId, filter(filterObject), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }
                mCategoryTree = PvpCategory.parseListFromJsonNode(catNode);
            }

            if(callback!=null) callback.categoryRequestSuccess(mCategoryTree);

        }
        catch (RestClientException e){
            if(callback!=null) callback.categoryRequestFail();
        }
        catch (Exception e){
            if(callback!=null) callback.categoryRequestFail();
        }
    }

    /**
     * Only the first map in filterMaps is used, and with none an empty HashMap yields the filter
     * {}. The path is category/ plus the id, and the data node is parsed as a single category.
     */
    public void getCategory(String categoryId, PvpCategoryModelCallback callback, Object entryFilterObject, final Map... filterMaps){

        try {
            PvpCategory mCategory = category;

            Map filter = new HashMap();
            if(filterMaps.length>0) filter = filterMaps[0];

            if (category == null) {
                JsonNode catNode;
                if(useCdnApi) {
                     catNode = restService.getCategoryTreeExpandWithSortFromCdn("category/" + categoryId, filter(filter), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }
                    else {
                catNode = restService.getCategoryTreeExpandWithSort("category/" + categoryId, filter(filter), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }

                mCategory = PvpCategory.parseOneFromJsonNode(catNode);
            }

            if(callback!=null) callback.categoryRequestSuccess(mCategory);
        }
        catch (RestClientException e){
            if(callback!=null) callback.categoryRequestFail();
        }
        catch (Exception e){
            if(callback!=null) callback.categoryRequestFail();
        }
    }

    public void getCategoriesByIds(String categoryIds, PvpCategoryModelCallback callback, Object entryFilterObject, final Map... filterMaps){

        try {
            ArrayList<PvpCategory> mCategoryTree = categoryTree;

            Map filter = new HashMap();
            if(filterMaps.length>0) filter = filterMaps[0];
            // When a map is passed this writes into the caller's own map, which keeps idIn after
            // the call; for categoryIds "12,15" the path is category and the filter carries idIn
            // "12,15".
            filter.put("idIn", categoryIds);

            if (categoryTree==null) {
                JsonNode catNode;
                if(useCdnApi) {
                     catNode = restService.getCategoryTreeExpandWithSortFromCdn("category", filter(filter), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");
                }
                    else{
                catNode = restService.getCategoryTreeExpandWithSort("category", filter(filter), expand(), entryFilter(entryFilterObject), sharedPreferences.pvpInstanceId().get()).get("data");}
                mCategoryTree = PvpCategory.parseListFromJsonNode(catNode);
            }

            if(callback!=null) callback.categoryRequestSuccess(mCategoryTree);

        }
        catch (RestClientException e){
            if(callback!=null) callback.categoryRequestFail();
        }
        catch (Exception e){
            if(callback!=null) callback.categoryRequestFail();
        }
    }

    /**
     * Success means only that the request returned without an exception; the response body is
     * never read.
     */
    public void verifyPurchaseForCategoryId(int categoryId, PvpCategoryPurchaseCallback callback){
        try {
            restService.getUserPurchase("user/0/purchase/"+categoryId, "4", sharedPreferences.pvpInstanceId().get());

            if(callback!=null) callback.categoryPurchaseSuccess();

        }
        catch (Exception e){
            if(callback!=null) callback.categoryPurchaseFail();
        }

    }

    /**
     * Uses category.id for the path and passes category and subscription through unchanged; a null
     * category throws inside the try and reaches categorySubscriptionFail(null).
     */
    public void verifySubscriptionForCategoryId(PvpCategory category, Object subscription, PvpCategoryPurchaseCallback callback){
        try {
            restService.getUserPurchase("user/0/purchase/"+category.id, "4", sharedPreferences.pvpInstanceId().get());

            if(callback!=null) callback.categorySubscriptionSuccess(category,subscription);

        }
        catch (Exception e){
            if(callback!=null) callback.categorySubscriptionFail(category);
        }

    }

    /**
     * Always returns the empty object {}.
     */
    public String filter(){
        JSONObject json = new JSONObject();

        return json.toString();
    }
    /**
     * A null filterObject gives {}. For a LinkedHashMap, orderBy and statusIn are sent as strings
     * and pageSize, pageIndex and idIn as stored. Any other type fails the first cast, so this
     * first block adds nothing.
     */
    public String filter(Object filterObject) {
        JSONObject json = new JSONObject();
        try {

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("orderBy") != null)
                json.putOpt("orderBy", ((LinkedHashMap)filterObject).get("orderBy").toString());

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("statusIn") != null)
                json.putOpt("statusIn", ((LinkedHashMap)filterObject).get("statusIn").toString());

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("pageSize") != null)
                json.putOpt("pageSize", ((LinkedHashMap)filterObject).get("pageSize"));

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("pageIndex") != null)
                json.putOpt("pageIndex", ((LinkedHashMap)filterObject).get("pageIndex"));

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("idIn") != null)
                json.putOpt("idIn", ((LinkedHashMap)filterObject).get("idIn"));

        }
        catch(Exception e){
            e.printStackTrace();
        }

        // plain HashMaps fail the LinkedHashMap casts above, so idIn is read again here
        try {
            // A LinkedHashMap also passes this test, so idIn is written a second time with the
            // same value; a map of any other type loses idIn.
            if((filterObject instanceof HashMap) && ((HashMap) filterObject).containsKey("idIn"))
                json.putOpt("idIn", ((HashMap) filterObject).get("idIn"));

        }
        catch(Exception e){
        }
        return json.toString();
    }

    /**
     * Reads a LinkedHashMap, and null or any other type gives {}. orderBy is stringified while
     * statusIn and the rest are sent as stored, unlike filter(Object), which stringifies statusIn.
     */
    public String entryFilter(Object filterObject) {
        JSONObject json = new JSONObject();

        try{
            if(filterObject!=null && ((LinkedHashMap)filterObject).get("orderBy") != null)
                json.putOpt("orderBy", ((LinkedHashMap)filterObject).get("orderBy").toString());

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("pageSize") != null)
                json.putOpt("pageSize", ((LinkedHashMap)filterObject).get("pageSize"));

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("pageIndex") != null)
                json.putOpt("pageIndex", ((LinkedHashMap)filterObject).get("pageIndex"));

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("mediaTypeIn") != null)
                json.putOpt("mediaTypeIn", ((LinkedHashMap)filterObject).get("mediaTypeIn"));

            if(filterObject!=null && ((LinkedHashMap)filterObject).get("statusIn") != null)
                json.putOpt("statusIn", ((LinkedHashMap)filterObject).get("statusIn"));

            // Only the key's presence counts, and its value is replaced by the current time in
            // whole seconds minus the helper's offset: 5,000,900 ms becomes 5000 s, and an offset
            // of 40 sends 4960.
            if(filterObject!=null && ((LinkedHashMap)filterObject).get("endDateGreaterThanOrEqualOrNull") != null)
                json.putOpt("endDateGreaterThanOrEqualOrNull", System.currentTimeMillis()/1000 - pvpHelper.getServerTimeOffset());
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return json.toString();
    }

    /**
     * Public override of the base's package-private expand(), sent by all four fetch methods.
     */
    public String expand(){
        return "disableMergeChildrenContent,cleanup";
    }

    /**
     * Overrides the base's empty sort with a JSON object keyed by name.
     */
    public String sort(){

        return "{\"name\": 1}";
    }
}
