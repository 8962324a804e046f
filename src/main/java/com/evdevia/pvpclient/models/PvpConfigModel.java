/*
 * Fetches the client configuration from the server, stores it in the shared helper, and records
 * when it was fetched and any user key it carries. initConfig saves the base URL to preferences
 * and points the REST service at it before fetching. getConfig picks the CDN or direct endpoint,
 * sets an offline menu when no network is up, and reports through an optional callback.
 * invalidateConfig refetches on TV screens once the last fetch is old enough.
 */
package com.evdevia.pvpclient.models;

import android.content.pm.PackageInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.objects.PvpConfig;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.RestClientException;

public class PvpConfigModel
  extends PvpBaseModel
{

  /**
   * Read from the config already stored at the start of each fetch, so it reflects the config held
   * before the current request, not the one just fetched.
   */
  private boolean isOfflineMode = false;

  public void initConfig()
  {
    initConfig("https://demo.streaming.example");
  }

  public void initConfig(final String baseUrl)
  {
    initConfig(baseUrl, null);
  }

  public void initConfig(final String baseUrl, final PvpConfigModelCallback callback)
  {
    sharedPreferences.pvpServerBaseUrl().put(baseUrl);
    restService.setRootUrl(baseUrl);
    getConfig(callback);
  }

  public void getConfig(final PvpConfigModelCallback callback)
  {
    try {
      restService.getRootUrl();
      String location = "config";
      String instanceId = sharedPreferences.pvpInstanceId().get();
      String ks = sharedPreferences.loggedInUserId().get();
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      int versionCode = packageInfo.versionCode;
      String clientVersion = Integer.toString(versionCode);
      if(pvpHelper.getConfig() != null){
        isOfflineMode = pvpHelper.getOfflineModeEnabled();
      }
      if(pvpHelper.isNetworkConnected()) {
        JsonNode obj = useCdnApi ? restService.getConfigFromCdn(location, instanceId, ks, clientVersion) :
                restService.getConfig(location, instanceId, ks, clientVersion);
        JsonNode jsonObject = obj.get("config");
        PvpConfig config = PvpConfig.parseFromJsonNode(jsonObject);

        if (config != null) {
          pvpHelper.setConfig(config);
          Date configFetchedTime = new Date();
          sharedPreferences.configFetchedTimeStamp().put(configFetchedTime.getTime());
          if (config.userKs != null && config.userKs.length() > 0) {
            sharedPreferences.ks().put(config.userKs);
          }
          if (callback != null) callback.configRequestSuccess();
        } else {
          // Thrown only to reach the catch below, which turns a missing config into
          // configRequestFail.
          throw new RestClientException("No config retrieved from server");
        }
      }else {
          // Having no network still counts as success for the callback, once the offline menu is
          // set.
          noInternetCase(callback);
      }
    } catch (Exception e) {
        if (callback != null) callback.configRequestFail();
    }
  }

  public void invalidateConfig()
  {
    try{
      if(pvpHelper.isTvScreen()){
        long longTime = sharedPreferences.configFetchedTimeStamp().get();
        Date configFetchedTime = new Date();
        configFetchedTime.setTime(longTime);
        Date currentTime = new Date();
        long durationInMs = currentTime.getTime() - configFetchedTime.getTime();
        // toHours truncates, so the fetch runs only after five whole hours: 4h59m gives 4 and is
        // skipped, while 5h00m gives 5 and fetches.
        long diffInHours = TimeUnit.MILLISECONDS.toHours(durationInMs);
        LogUtils.logDebug("PERIOD_CONFIG_FETCH-->Hour", String.valueOf(diffInHours));
        if(diffInHours > 4) {
          LogUtils.logDebug("PERIOD_CONFIG_FETCH-->Minute", "Fetching Config");
          getConfig(null);
        }
      }
    }catch (Exception e){

    }
  }

    private void noInternetCase(PvpConfigModelCallback callback) {
        pvpHelper.setOfflineMenu();
        if (callback != null) callback.configRequestSuccess();
    }

    public boolean isOfflineMode(){
        return isOfflineMode;
    }
}
