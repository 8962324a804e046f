/*
 * Reads the app's manifest meta-data into settings that every model shares, once its fields are
 * wired and again on reload(). The server base URL goes to both the REST service and preferences,
 * and the CDN base URL goes to preferences. The instance id is seeded only when none is stored,
 * and useCdnApi is decided last. Subclasses read restService, sharedPreferences and useCdnApi to
 * build requests, and pager() builds their paging JSON.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.services.PvpRestService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class PvpBaseModel {

    @Bean
    PvpHelper pvpHelper;

    @Pref
    SharedPreferences_ sharedPreferences;

    @RootContext
    Context context;

    @Bean
    PvpRestService restService;

    /**
     * Stays false until init() reaches its last step; if an earlier step throws, the value from
     * the previous run is kept.
     */
    public boolean useCdnApi = false;

    public PvpHelper getPvpHelper() { return pvpHelper;}

    @AfterInject
    void init(){
        try {
            // A missing meta-data bundle makes the next getString throw, which lands in the catch
            // below and skips every later step, useCdnApi included.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            String pvpRootApiPath = bundle.getString("com.evdevia.pvpclient.pvpServerBaseUrl");
            if (pvpRootApiPath != null && pvpRootApiPath.length() > 0) {
                restService.setRootUrl(pvpRootApiPath);
                sharedPreferences.pvpServerBaseUrl().put(pvpRootApiPath);
            }

            pvpRootApiPath = bundle.getString("com.evdevia.pvpclient.pvpCdnBaseUrl");
            if (pvpRootApiPath != null && pvpRootApiPath.length() > 0) {
                sharedPreferences.pvpCdnBaseUrl().put(pvpRootApiPath);
            }


            // A stored instance id wins over the manifest value, so later runs never replace one
            // once it is set.
            if(sharedPreferences.pvpInstanceId() == null || sharedPreferences.pvpInstanceId().get().equals("")){
                String instanceId = bundle.getString("com.evdevia.pvpclient.pvpInstanceId");
                sharedPreferences.pvpInstanceId().put(instanceId);
            }

            // True only when the helper allows the CDN and a non-empty instance id is stored.
            useCdnApi = pvpHelper.isUseCdnApi() && sharedPreferences.pvpInstanceId().get() != null && !sharedPreferences.pvpInstanceId().get().equals("");
            LogUtils.logDebug("CDNUSE", String.valueOf(useCdnApi));

        }catch (Exception e){
            LogUtils.logError("PvpBaseModel", e.getMessage());
        }

    }


    /**
     * Runs init() again, so manifest URLs overwrite the stored ones whenever the manifest has
     * them, while a stored instance id is kept.
     */
    public void reload(){
        init();
    }
    /**
     * The sort and expand parameters of a model's list requests; none by default. Package-private,
     * so subclasses may keep them so (PvpUserInstanceModel) or widen them.
     */
    String sort() {
        return "";
    }

    String expand() {
        return "";
    }

    /**
     * Only the first pageSize is read: pager(2) gives pageIndex 2 with pageSize 20, pager(0, 50)
     * gives pageIndex 0 with pageSize 50, and a JSONException yields an empty string.
     */
    public String pager(int pageIndex, int... pageSize) {
        JSONObject json = new JSONObject();
        try {

            json.put("pageIndex", pageIndex);

            if(pageSize.length>0) {
                json.put("pageSize", pageSize[0]);
            }
            else{
                json.put("pageSize", 20);
            }
            return json.toString();
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        return "";

    }



}
