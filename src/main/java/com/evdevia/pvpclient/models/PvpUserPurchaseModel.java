/*
 * Queries a REST service for what the current user has bought and reports each answer through a
 * small callback interface. Every request goes to a user/0 purchase path and carries the instance
 * id read from shared preferences. Two of the calls cache the raw purchase list in the
 * userPurchases preference, clearing it first. The package and entry checks can also record their
 * outcome through pvpHelper when an extra flag argument is passed. The methods here block on the
 * calling thread and call the callback directly.
 */
package com.evdevia.pvpclient.models;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.objects.PvpPurchase;
import com.evdevia.pvpclient.objects.PvpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.web.client.RestClientException;

/**
 * Relies on restService, sharedPreferences, pvpHelper and context from PvpBaseModel, which must be
 * assigned before any method here runs.
 */
public class PvpUserPurchaseModel extends PvpBaseModel {

    /**
     * Carries no result and no error flag, because getUserPurchase calls it on success and on
     * every failure. The fetched data can only be read from the userPurchases preference, which is
     * left empty when the request fails.
     */
    public interface PvpUserPurchasesCallback {
        void userPurchaseCallback();
    }

    /**
     * Requests the purchase tree with the fixed value "true" and the caller's filter, then parses
     * the data node into categories. The callback receives a new copy of that list. Any exception
     * from the request or the parsing is logged and becomes userPurchaseTreeFail.
     */
    public void getUserPurchasesTree(String filter, PvpUserPurchasesTreeCallback callback) {

        try {
            JsonNode res = restService.getUserPurchaseTree("user/0/purchasetree", "true", filter, sharedPreferences.pvpInstanceId().get());
            ArrayList<PvpCategory> purchasedItems = PvpCategory.parseListFromJsonNode(res.get("data"));
            if (callback != null)
                callback.userPurchaseTreeSuccess( new ArrayList<>(purchasedItems) );
        }
        catch (Exception ex) {
            PvpHelper.pvpLog("Pvp_User_Purchase_Model", ex.getMessage(), PvpHelper.logType.error, true);
            if (callback != null)
                callback.userPurchaseTreeFail();
        }


    }

    /**
     * The success method gets the parsed categories; the fail method carries no detail.
     */
    public interface PvpUserPurchasesTreeCallback {
        void userPurchaseTreeSuccess(ArrayList<PvpCategory> userPurchases);
        void userPurchaseTreeFail();
    }

    /**
     * Refreshes the cached purchase list. The preference is emptied before the request and
     * replaced with the response JSON only on success, so a failure leaves it empty rather than
     * holding the old list.
     */
    public void getUserPurchase(PvpUserPurchasesCallback callback) {
        try {
            sharedPreferences.userPurchases().put("");
            JsonNode res = restService.getUserPurchase("user/0/purchase/", sharedPreferences.pvpInstanceId().get());
            sharedPreferences.userPurchases().put(res.toString());
            if (callback != null)
                callback.userPurchaseCallback();
        }
        catch (RestClientException ex) {
            if (callback != null)
                callback.userPurchaseCallback();
        }
        catch (Exception ex) {
            if (callback != null)
                callback.userPurchaseCallback();
        }
    }

    public interface PvpUserLoginPurchaseVerifyCallback {
        void userLoginPurchaseVerifyCallback(Boolean isPurchased);
        void userLoginPurchaseVerifyFail();
    }

    /**
     * Reports true at the first active purchase (status 1) that matches, otherwise false. A type 6
     * purchase matches when its objectId equals pvpHelper's instance id. Any other purchase
     * matches when its objectId equals a known package's Mongo id. Only a RestClientException
     * becomes userLoginPurchaseVerifyFail; other exceptions leave the method.
     */
    public void verifyLoginPurchase(PvpUserLoginPurchaseVerifyCallback callback) {
        try {


            // Clears and then refills the cached purchase list, just as getUserPurchase does.
            sharedPreferences.userPurchases().put("");
            JsonNode res = restService.getUserPurchase("user/0/purchase/", sharedPreferences.pvpInstanceId().get());

            sharedPreferences.userPurchases().put(res.toString());

            List<PvpPurchase> _pvpPurchases = PvpPurchase.getListFromString(res.toString());
            // These packages, fetched with the instance id as filter, are the ones the loop below
            // matches against.
            List<PvpPackage> allPackages = PvpPackage.getListFromString(restService.get("/package", sharedPreferences.pvpInstanceId().get()).toString());
            // With no purchases nothing can match, so false is reported before the app packages
            // are loaded.
            if (_pvpPurchases == null || _pvpPurchases.size() == 0) {
                if (callback != null)
                    callback.userLoginPurchaseVerifyCallback(false);
                return;
            }

            String filter = sharedPreferences.pvpInstanceId().get();

            // Loads the packages a second time and stores the parsed data node on pvpHelper as the
            // app's package list. The matching loop still uses allPackages.
            JsonNode content = restService.get("package", filter);
            pvpHelper.setAppPackages( PvpPackage.parseListFromJsonNode(content.get("data")) );





            for (int i = 0; i < _pvpPurchases.size(); i++) {


                // type 6 purchases refer to the app instance itself rather than a package
                if (_pvpPurchases.get(i).type == 6 && _pvpPurchases.get(i).status == 1) {
                    if( pvpHelper.getInstanceID().equals( _pvpPurchases.get(i).objectId ) && callback != null) {
                        callback.userLoginPurchaseVerifyCallback(true);
                        return;
                    }

                }
                else {
                    for (int j = 0; j < allPackages.size(); j++) {
                        // Example: a purchase with objectId "p1" and status 1 matches a package
                        // whose Mongo id is "p1". The same purchase with any other status never
                        // matches.
                        if (allPackages.get(j)._id.getMongoId().equals(_pvpPurchases.get(i).objectId) && _pvpPurchases.get(i).status == 1) {
                            if (callback != null) {

                                callback.userLoginPurchaseVerifyCallback(true);
                                return;
                            }
                        }
                    }
                }

        }
            // Reached only when no purchase matched.
            if (callback != null) {
                callback.userLoginPurchaseVerifyCallback(false);
            }
        }
        catch (RestClientException ex) {
            if (callback != null) {
                callback.userLoginPurchaseVerifyFail();
            }
        }
    }




    /**
     * The package and entry checks both use this callback. Success carries the server's result
     * string read with Boolean.parseBoolean. Fail covers request errors and results that could not
     * be parsed.
     */
    public interface PvpVerifyPackagePurchasedCallback {
        void verifyPackagePurchasedSuccess(boolean isPurchased);
        void verifyPackagePurchasedFail();
    }



    /**
     * Uses pvpHelper.isPpvLock(entryInfo) to choose between a per-entry check and a package check.
     * It always passes the flag, so the outcome is recorded through pvpHelper. With a null
     * entryInfo no check runs and the callback is never called.
     */
    public void getContentPurchaseInfo(String contentID, PvpEntryInfo entryInfo, PvpVerifyPackagePurchasedCallback callback){

        if(entryInfo != null){

            if(pvpHelper.isPpvLock(entryInfo))
                verifyEntryPurchaseStatus(contentID,callback, true);
            else
                verifyPackagePurchased(entryInfo.packageId, callback, true);


        }

    }

    /**
     * Asks the server whether a single package is purchased; an id containing a comma goes to
     * verifyPackagesPurchased instead. The args only act as a presence flag, whatever their
     * values. When any are given, updatePackagePurchaseEntry(packageID, false) runs on every
     * outcome before the callback. Only the text "true", in any letter case, counts as purchased.
     */
    public void verifyPackagePurchased(String packageID, PvpVerifyPackagePurchasedCallback callback,Boolean... args) {
        try {

            // Example: "a,b" takes the multi-package path, while "a" is queried right here.
            if(packageID.contains(",")){

                verifyPackagesPurchased(packageID, callback, args);

            }
            else {

                JsonNode res = restService.getUserPurchase("user/0/purchase/" + packageID, "8", sharedPreferences.pvpInstanceId().get());
                res = res.get("data");
                if (res != null) {
                    PvpResult result = PvpResult.parseOneFromJsonNode(res);
                    if (callback != null) {

                        if (result != null) {

                            if(args.length > 0)
                                pvpHelper.updatePackagePurchaseEntry(packageID , false);

                            callback.verifyPackagePurchasedSuccess(Boolean.parseBoolean(result.result));


                        }
                        else{

                            if(args.length > 0)
                                pvpHelper.updatePackagePurchaseEntry(packageID , false);
                            callback.verifyPackagePurchasedFail();

                        }
                    }
                }
            }

        } catch (RestClientException ex) {

            if(args.length > 0)
                pvpHelper.updatePackagePurchaseEntry(packageID, false);

            if (callback != null) {
                callback.verifyPackagePurchasedFail();
            }
        } catch (Exception ex) {

            if(args.length > 0)
                pvpHelper.updatePackagePurchaseEntry(packageID, false);
            if (callback != null) {
                callback.verifyPackagePurchasedFail();
            }
        }

    }


    /**
     * Tries each comma-separated id in order and reports the first one whose response yields a
     * result. Example: for "a,b", if the request for a throws, the error is only logged and b is
     * tried, and b's boolean is reported. When no id yields a result, verifyPackagePurchasedFail
     * is sent once. The flag recording always passes the whole comma-separated string.
     */
    public void verifyPackagesPurchased(String packageID, PvpVerifyPackagePurchasedCallback callback, Boolean[] args) {

        // Set once a success callback has gone out, so the fail path after the loop is skipped.
        boolean loopCallbackSent = false;
        String[] packageIds = packageID.split(",");
        // Nothing in the loop changes this, so every recorded status is false.
        Boolean status = false;

        for(int i =0; i < packageIds.length; i++){

            String _packageID = packageIds[i];

            try{

                JsonNode res = restService.getUserPurchase("user/0/purchase/" + _packageID, "8", sharedPreferences.pvpInstanceId().get());
                res = res.get("data");
                if (res != null) {
                    PvpResult result = PvpResult.parseOneFromJsonNode(res);
                    if (callback != null && result != null) {

                        if(args.length > 0)
                            pvpHelper.updatePackagePurchaseEntry(packageID, status);

                        callback.verifyPackagePurchasedSuccess(Boolean.parseBoolean(result.result));
                        loopCallbackSent = true;
                        break;

                    }
                }
            }
            catch (Exception ex){

                Log.d("PVPPURCHASEMODEL", ex.toString());

            }

        }

        if(!loopCallbackSent){


            if(args.length > 0)
                pvpHelper.updatePackagePurchaseEntry(packageID, status);

            if (callback != null) {
                callback.verifyPackagePurchasedFail();
            }

        }


    }



    /**
     * Checks a single entry by contentID, sending "1" where the package check sends "8". With the
     * flag present, updateEntryPurchaseEntry records true whenever a result was parsed, whatever
     * its value, and false otherwise. Only RestClientException is caught here.
     */
    public void verifyEntryPurchaseStatus(String contentID, PvpVerifyPackagePurchasedCallback callback, boolean...args) {
        try {
            JsonNode res = restService.getUserPurchase("user/0/purchase/" + contentID, "1", sharedPreferences.pvpInstanceId().get());
            res = res.get("data");
            if (res != null) {
                PvpResult result = PvpResult.parseOneFromJsonNode(res);
                if (callback != null) {

                    if (result != null) {

                        if (args.length > 0)
                            pvpHelper.updateEntryPurchaseEntry(contentID, true);
                        callback.verifyPackagePurchasedSuccess(Boolean.parseBoolean(result.result));


                    } else {

                        if (args.length > 0)
                            pvpHelper.updateEntryPurchaseEntry(contentID, false);
                        callback.verifyPackagePurchasedFail();
                    }

                }
            }
        }
        catch (RestClientException ex) {


            if(args.length > 0)
                pvpHelper.updateEntryPurchaseEntry(contentID,false);
            if (callback != null) {
                callback.verifyPackagePurchasedFail();
            }
            ex.printStackTrace();
        }
    }

    /**
     * The requestType the caller passes in is echoed back on both methods, so one listener can
     * tell several requests apart.
     */
    public interface PvpUserPurchaseModelCallback {
        void onSuccess(Boolean isPurchased, String requestType);
        void onError(String requestType);
    }

    /**
     * Checks the entries listed under "item" (e.g. {"item":["1_abc"]}) one by one, as
     * verifyEntryPurchaseStatus does, and reports whether all of them are purchased, tagged with
     * requestType. A failed or unreadable check reports onError.
     */
    public void verifyUserPurchasedItemsRequestwithResponse(HashMap<String, ArrayList<String>> items, String requestType, PvpUserPurchaseModelCallback callback) {
        try {
            // Starts true, so an empty item list reports purchased, and one false result makes the
            // whole answer false. Example: results true, false, true give false. A map without an
            // "item" key throws inside the try and ends in onError.
            boolean purchased = true;
            for (String itemId : items.get("item")) {
                JsonNode res = restService.getUserPurchase("user/0/purchase/" + itemId, "1", sharedPreferences.pvpInstanceId().get());
                PvpResult result = PvpResult.parseOneFromJsonNode(res.get("data"));
                if (result == null) throw new IllegalStateException("No purchase result for " + itemId);
                purchased = purchased && Boolean.parseBoolean(result.result);
            }
            if (callback != null) callback.onSuccess(purchased, requestType);
        } catch (Exception ex) {
            if (callback != null) callback.onError(requestType);
        }
    }
}
