/*
 * Turns a parsed server configuration into typed feature switches, ad and player settings, menu
 * contents and purchase checks, and adds device, resource and formatting utilities. init() must
 * run first: it restores the config and current user from sharedPreferences, creates the two
 * in-memory purchase caches and resets the cached TV detection. Many getters read nested maps from
 * getConfig() (mobile, player, kaltura, purchases and others), cast the value to the type they
 * expect and return a fixed default when a key is missing or a cast or lookup throws. Purchase
 * checks combine the stored user purchases, those caches and userBypassPurchase(), while setConfig
 * and setCurrentUser write back to sharedPreferences so the next init restores the same state.
 */
package com.evdevia.pvpclient.models;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import com.kaltura.client.utils.LogUtils;
import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.objects.PvpConfig;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.objects.PvpPurchase;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpRestService;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.web.client.RestClientException;

public class PvpHelper {

	/**
	 * Values compared against mobile.theme.type; getThemeType returns MOBILE_THEME_TYPE_BASIC when
	 * the config, the theme map or its type entry is absent.
	 */
	public static final int MOBILE_THEME_TYPE_BASIC = 1;
	public static final int MOBILE_THEME_TYPE_BG_IMAGE = 2;

	/**
	 * getTvThemeType returns TV_THEME_TYPE_GALLERY_PLAY when mobile.tvTheme or its type entry is
	 * absent.
	 */
	public static final int TV_THEME_TYPE_GALLERY_PLAY = 1;
	public static final int TV_THEME_TYPE_GALLERY_ENTRY = 2;

	/**
	 * Key under config.mobile read by getTvGuideOffset, which returns the value through toString
	 * so numbers and strings are both accepted.
	 */
	public static final String TV_GUIDE_OFFSET = "tvGuideOffset";


	/**
	 * Compile-time constants; passing one as the enabled argument of pvpLog turns that log call
	 * into a no-op while the constant is false.
	 */
	public static final boolean PVP_CLIENT_DEBUG_ENABLED = false;

	public static final String PVP_CLIENT_PACKAGE_NAME = "com.evdevia.pvpclient";

	public static final boolean PVP_SERVER_DEBUG_ENABLED = false;
	public static final String PVP_SERVER_BASE_URL = "https:///demo.video-host.example";
	public static final String PVP_SERVER_API_PREFIX = "/api";
	public static final String PVP_SERVER_API_SUFFIX = "?format=json";

	public static final String PVP_CDN_BASE_URL = "https://cdnapi.video-host.example";

	public static final int PAGE_SIZE = 20;

	/**
	 * Keys looked up inside mobile.player.customAds: VFR_ADS_GALLERY drives isVfrEnabled and
	 * VFR_ADS_PLAYPAGE drives isVfrPlaypageEnabled.
	 */
	public static final String VFR_ADS_PLAYPAGE = "vfrPlayerpageVisible";
	public static final String VFR_ADS_GALLERY = "vfrEnabled";

	/**
	 * Both names must resolve to non-empty strings for either VFR switch to report true, even when
	 * its flag is set.
	 */
	public static final String VFR_PUB_NAME = "vfrPubName";
	public static final String VFR_CHANNEL_NAME = "vfrChannelName";

	public static final String ONE_SIGNAL_ID_KEY = "onesignal_app_id";

	public Map<String,Boolean> entryPurchasedEntries; // used as temporary cache for purchased entries
	public Map<String,Boolean> packagePurchaseEntries; // used as temporary cache for purchased packages

	/**
	 * Used for assets, resources, system services and starting activities; it is never assigned in
	 * this class, so it must be set before any method that reads it.
	 */
	Context context;

	/**
	 * Snapshot of the stored visited flag taken in init before that stored flag is overwritten
	 * with true.
	 */
	private boolean hasVisitedApp = false;

	/*********************************
	 * Begin - System UI Hider
	 */
	public static final boolean SYSTEM_UI_AUTO_HIDE = true;

	public static final int SYSTEM_UI_AUTO_HIDE_DELAY_MILLIS = 2000;

	public static final int SYSTEM_UI_HIDER_FLAGS = 0;
	/*
	 * End - System UI Hider
	 **********************************/

	private PvpConfig config;
	/**
	 * config and currentUser mirror serialized copies kept in sharedPreferences; packageList lives
	 * only in memory and is filled by loadPackages or setAppPackages.
	 */
	private PvpUser currentUser;
	private List<PvpPackage> packageList;

	/**
	 * Returns the stored instance ID; when the stored value is null or empty it falls back to the
	 * bundle lookup and persists whatever that lookup yields, so later calls read the persisted
	 * value.
	 */
	public String getInstanceID()
	{
		String instanceId = sharedPreferences.pvpInstanceId().get();
		{
			if(instanceId == null || instanceId.equals(""))
			{
				instanceId = new Bundle().getString("com.evdevia.pvpclient.pvpInstanceId");
				sharedPreferences.pvpInstanceId().put(instanceId);
			}
		}
		return instanceId;
	}

	/**
	 * restService, sharedPreferences and localizationHelper, like context, are not assigned
	 * anywhere in this class; they must be in place before init() runs, because init dereferences
	 * sharedPreferences immediately.
	 */
	PvpRestService restService;
	SharedPreferences_ sharedPreferences;

	PvpLocalizationHelper localizationHelper;

	/**
	 * Must run before purchase checks: until it does, the two purchase caches are null and
	 * updateEntryPurchaseEntry, updatePackagePurchaseEntry and the verify methods would throw on
	 * them.
	 */
	void init() {
		// Restores the config persisted by the last setConfig call, so feature getters work before
		// a fresh config arrives from the server.
		this.config =  PvpConfig.parseFromString(sharedPreferences.pvpServerConfigStr().get());
		entryPurchasedEntries=new HashMap<String, Boolean>();
		packagePurchaseEntries= new HashMap<String, Boolean>();
		currentUser = PvpUser.parseFromString(sharedPreferences.currentUser().get());

		// Reads the previous flag before writing true, so hasVisitedApp() on this instance reports
		// the state from before the current launch rather than always true.
		this.hasVisitedApp = sharedPreferences.hasVisitedApp().get().booleanValue();
		sharedPreferences.hasVisitedApp().put(true);

		// Forces isTvScreen() to recompute its cached answer on the next call instead of keeping a
		// value from before init.
		this.isTVProccessed = false;

		this.originalUserAgent = System.getProperty("http.agent");
	}
	/**
	 * Overwrites any earlier status for itemId; the cache is memory only and is emptied by
	 * clearTempData.
	 */
	public void updatePackagePurchaseEntry(String itemId,Boolean status)
	{
		if(packagePurchaseEntries.containsKey(itemId))
			packagePurchaseEntries.remove(itemId);

		packagePurchaseEntries.put(itemId,status);
	}


	/**
	 * Returns user.requireUserId; a missing user map, a null config or a non-Boolean value throws
	 * inside the try and yields false.
	 */
	public boolean isUsernameHint() {
		try{
			if(getConfig().user.containsKey("requireUserId")) {
				return (boolean) getConfig().user.get("requireUserId");
			}
		}catch(Exception e){
			e.printStackTrace();

		}

		return false;
	}

	/**
	 * A missing key makes get return null and the unboxing cast throw, which is caught and turned
	 * into false, as is a null config.
	 */
	public boolean preCacheEpgPage() {
		try{
			return (boolean) getConfig().mobile.get("preCacheEpgView");
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Requires both an in-memory user and the stored logged-in flag. Bypass users pass at once.
	 * Otherwise a package-locked item passes if its packageId is in packagePurchaseEntries or a
	 * stored purchase with status 1 matches it; failing that, a PPV-locked item passes if itemId
	 * is cached or matches such a purchase. An item with neither lock returns false.
	 */
	public boolean isItemPurchaseFetched(PvpEntryInfo item,String itemId) {

		PvpUser user = getCurrentUser();
		if(user != null && sharedPreferences.isLoggedIn().get()){
			if(userBypassPurchase()) {
				return true;
			}else{
				boolean packagePurchased = false;
				// Stored purchases are parsed from sharedPreferences on every call, so purchases
				// saved elsewhere are seen without reloading this helper.
				List<PvpPurchase> locUserPurchases = PvpPurchase.getListFromString(sharedPreferences.userPurchases().get());
				if( isPackageLock(item)) {


					// Only key presence is tested here, so a cached status of false still counts
					// as purchased in this method, unlike verifyUserPurchaseitem which reads the
					// stored Boolean.
					packagePurchased = packagePurchaseEntries.containsKey(item.packageId);

					if(!packagePurchased && locUserPurchases != null) {
						for (PvpPurchase userPurchase : locUserPurchases) {
							// Only purchases whose status equals 1 count; the same test is applied
							// to every purchase list scan in this class.
							if (item.packageId.equals(userPurchase.objectId) && userPurchase.status == 1) {
								packagePurchased = true;
								break;
							}
						}
					}
				}

				if(packagePurchased) {
					return true;
				}

				if( isPpvLock(item)) {
					boolean ppvPurchase = false;

					// As with packages, any cached key for itemId counts, whatever Boolean it
					// holds.
					if(entryPurchasedEntries.containsKey(itemId)){
						ppvPurchase = true;
					}

					if(ppvPurchase) {
						return true;
					}
					if(!ppvPurchase && locUserPurchases != null){
						for (PvpPurchase userPurchase : locUserPurchases) {
							if (itemId.equals(userPurchase.objectId) && userPurchase.status == 1) {
								return true;
							}
						}
					}
				}
				return false;

			}
		}

		return false;
	}


	/**
	 * Overwrites any earlier PPV status for itemId in the memory-only cache that
	 * verifyUserPurchaseitem consults.
	 */
	public void updateEntryPurchaseEntry(String itemId, Boolean status)
	{
		if(entryPurchasedEntries.containsKey(itemId))
			entryPurchasedEntries.remove(itemId);

		entryPurchasedEntries.put(itemId,status);
	}



	/**
	 * Linear scan comparing each package's _id.$id with mongoId. Any exception, such as a null
	 * packageList or a package without _id, aborts the whole scan and returns null.
	 */
	public PvpPackage getPackageByMongoId(String mongoId) {
		try{
			for (int i = 0; i < packageList.size(); i++) {
				PvpPackage pKg = packageList.get(i);
				if (pKg._id.$id.equals(mongoId)) {
					return pKg;
				}
			}
		}catch (Exception e){}
		return null;
	}



	public PvpConfig getConfig() {
		return config;
	}
	/**
	 * A null config replaces the in-memory copy but leaves the stored string untouched, so the
	 * next init restores the previously stored config. A non-null config is persisted first and
	 * then used to load packages; every exception from these steps is swallowed.
	 */
	public void setConfig(PvpConfig config) {

		try {
			this.config = config;


			if (config != null) {

				String configStr = config.toString();
				sharedPreferences.pvpServerConfigStr().put(configStr);
				// Runs after persisting so a failed package fetch never prevents the config from
				// being saved.
				loadPackages();
			}
		}
		catch(Exception ex){ }
    }

	public PvpUser getCurrentUser() {
		return currentUser;
	}
	/**
	 * Persists the user as its string form, or an empty string for null, so init restores the same
	 * login state on the next start.
	 */
	public void setCurrentUser(PvpUser currentUser) {
    	this.currentUser = currentUser;

		if(this.currentUser != null)
		{
			String userStr = this.currentUser.toString();
			sharedPreferences.currentUser().put(userStr);
		}
		else
			sharedPreferences.currentUser().put("");
	}

	/**
	 * Fetches only while packageList is null or empty, so repeated setConfig calls do not refetch
	 * once packages exist. It requests the "package" resource from the CDN with the stored
	 * instance ID and parses its "data" node; a RestClientException or any other failure leaves
	 * packageList unchanged.
	 */
	private void loadPackages(){
		try {
			if (packageList == null || packageList.size() == 0) {

				try {
					String ins = sharedPreferences.pvpInstanceId().get();
					packageList = PvpPackage.parseListFromJsonNode(restService.getFromCdn("package", ins).get("data"));
				} catch (RestClientException ex) {
				}

			}
		}catch (Exception ex){}
	}

	public void setAppPackages(List<PvpPackage> packageList){
		this.packageList = packageList;
	}

	public List<PvpPackage> getAppPackages(){
		return packageList;
	}

	/**
	 * Picks the store key from isAmazonDevice(), reads that store's subscription plan IDs from the
	 * config and maps each to a loaded package through getPackageforID; IDs without a package are
	 * skipped, so the list is empty while packages are not loaded.
	 */
	public List<PvpPackage> getLoginPackages() {
		List<PvpPackage> returnItems = new ArrayList<>();
		String productId = isAmazonDevice() ? "amazon" : "googleplay";
		List<String> subscriptionPlans = getSubscriptionPlans(productId);

		for(int i=0;i<subscriptionPlans.size();i++) {
			PvpPackage g = getPackageforID(subscriptionPlans.get(i));
			if(g!=null) {
				returnItems.add(g);
			}
		}
			return returnItems;
	}

	/**
	 * Defaults to true both when mobile.tvSlider is missing and when any lookup or cast fails, so
	 * only an explicit false disables the slider.
	 */
	public boolean tvSliderEnabled(){
		try{
			boolean tvSlider = true;
			if((boolean) getConfig().mobile.containsKey("tvSlider")) {
				tvSlider = (boolean) getConfig().mobile.get("tvSlider");
			}
			return tvSlider;
		}catch(Exception e){
			return true;
		}

	}

	/**
	 * Null while the packages are not loaded.
	 */
	public PvpPackage getPackageforID(String id){
		// Compares id with each package's Amazon product ID on devices where isAmazonDevice() is
		// true and with its Android product ID otherwise, returning the first match.
		if (packageList == null) return null;
		for(int i=0;i<packageList.size();i++) {
			if (isAmazonDevice()) {
				if (packageList.get(i).getAmazonProductId().equals(id)) return packageList.get(i);
			} else {
				if (packageList.get(i).getAndroidProductId().equals(id)) return packageList.get(i);
			}
		}
		return null;
	}

	/**
	 * Empty string means no offset is configured or the config could not be read.
	 */
	public String getTvGuideOffset(){
		try {
			if(getConfig().mobile.containsKey(TV_GUIDE_OFFSET)) {
				return  getConfig().mobile.get(TV_GUIDE_OFFSET).toString();
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	/**
	 * Once set it stays true for this instance; getNavMenu then returns only the single offline
	 * entry.
	 */
	private boolean offlineMenu;
	public void setOfflineMenu(){this.offlineMenu = true;}

	/**
	 * The hard-coded address is used unless kaltura.statsUrl is present; a non-String value there
	 * throws, is logged and leaves the default in place.
	 */
	public String getStatsUrl(){
		String statsUrl = "https://videostats.stats-host.example/api_v3/index.php";
		try {
			if(getConfig().kaltura.containsKey("statsUrl"))
				statsUrl = (String) getConfig().kaltura.get("statsUrl");
		}catch (Exception e){
			e.printStackTrace();
		}
		return statsUrl;
	}

	/**
	 * Default "none". When player has no customAds map, customAds stays null and the next
	 * containsKey throws; the catch keeps "none", as it does when the config or player map is
	 * missing.
	 */
	public String getVastPlaybackType()
	{
		String vastPlaybackType = "none";
		try {
			HashMap player = (HashMap) getConfig().mobile.get("player");
			HashMap customAds = null;
			if(player.containsKey("customAds"))
				customAds = (HashMap) player.get("customAds");
			if(customAds.containsKey("disableVastPremiumVideos"))
				vastPlaybackType = (String) customAds.get("disableVastPremiumVideos");
		}catch(Exception ex){}
		return vastPlaybackType;
	}

	/**
	 * Reads customAds.vfrEnabled with false as default and then also requires both VFR names to be
	 * non-empty.
	 */
	public boolean isVfrEnabled() {
		boolean vfr = false;
		try {
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					vfr = customAds.containsKey(VFR_ADS_GALLERY)?(boolean) customAds.get(VFR_ADS_GALLERY):false;
				}
			}
		}catch (Exception e) {
			vfr = false;
		}
		// Example: flag true, publisher "pub" and channel "" gives false; flag true with both
		// names non-empty gives true; flag false gives false without reading the names.
		return vfr==false?false:!getVfrPublisherName().isEmpty()&&!getVfrChannelName().isEmpty()?true:false;
	}

	public boolean isVfrPlaypageEnabled(){
		boolean vfr = false;
		try {
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					vfr = customAds.containsKey(VFR_ADS_PLAYPAGE)?(boolean) customAds.get(VFR_ADS_PLAYPAGE):false;
				}
			}
		}catch (Exception e) {
			vfr = false;
		}
		// Same rule as isVfrEnabled, but gated by customAds.vfrPlayerpageVisible.
		return vfr==false?false:!getVfrPublisherName().isEmpty()&&!getVfrChannelName().isEmpty()?true:false;
	}

	/**
	 * Empty string when the config, player or customAds map is missing; a key present with a
	 * non-String value throws and also leaves the empty string.
	 */
	public String getVfrPublisherName(){
		String vfrPubName = "";
		try {
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					vfrPubName = customAds.containsKey(VFR_PUB_NAME)?(String)customAds.get(VFR_PUB_NAME):"";
				}
			}
		}catch (Exception e) {}
		return vfrPubName;
	}

	public String getVfrChannelName(){
		String vfrChannelName = "";
		try {
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					vfrChannelName = customAds.containsKey(VFR_CHANNEL_NAME)?(String)customAds.get(VFR_CHANNEL_NAME):"";
				}
			}
		}catch (Exception e) {}
		return vfrChannelName;
	}

	/**
	 * Defaults differ: the home page position falls back to "bottomRight" and the play page
	 * position below to "topRight".
	 */
	public String getVfrHomePagePosition(){
		String vfrHomePagePosition = "bottomRight";
		try {
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					if(customAds.containsKey("vfrHomepagePosition"))
						vfrHomePagePosition = (String)customAds.get("vfrHomepagePosition");
				}
			}
		}catch (Exception e) {}
		return vfrHomePagePosition;
	}

	public String getVfrPlaypagePosition(){
		String vfrHomePagePosition = "topRight";
		try {
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					if(customAds.containsKey("vfrPlayerpagePosition"))
						vfrHomePagePosition = (String)customAds.get("vfrPlayerpagePosition");
				}
			}
		}catch (Exception e) {}
		return vfrHomePagePosition;
	}

	/**
	 * Uses toString, so a numeric uiconfId from JSON is accepted; contrast getPartnerId, which
	 * casts and rejects non-String values.
	 */
	public String getPlayerUiConfId(){
		String playerUiConfId = "";
		try {
			if(getConfig().player.containsKey("uiconfId"))
				playerUiConfId = getConfig().player.get("uiconfId").toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return playerUiConfId;
	}

	/**
	 * The value must already be a String; a numeric partnerId throws ClassCastException, is logged
	 * and returns an empty string.
	 */
	public String getPartnerId(){
		String partnerId = "";
		try {
			if(getConfig().kaltura.containsKey("partnerId"))
				partnerId = (String) getConfig().kaltura.get("partnerId");
		}catch(Exception e){
			e.printStackTrace();
		}
		return partnerId;
	}

	public String kalturaServiceUrl(){
		String serviceUrl = "";
		try {
			if(getConfig().kaltura.containsKey("serviceUrl"))
				serviceUrl = (String) getConfig().kaltura.get("serviceUrl");
		}catch(Exception e){
			e.printStackTrace();
		}
		return serviceUrl;
	}

	/**
	 * Precedence is mobile.cdnUrl, then kaltura.cdnUrl, then kalturaServiceUrl(). Each lookup has
	 * its own try, so a failure in the first still lets the second and the service URL fallback
	 * run.
	 */
	public String  kalturaCDNUrl() {
		String cdnUrl = null;

		try {
			if(getConfig().mobile.containsKey("cdnUrl"))
				cdnUrl = (String) getConfig().mobile.get("cdnUrl");
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			if(cdnUrl==null && getConfig().kaltura.containsKey("cdnUrl"))
				cdnUrl = (String) getConfig().kaltura.get("cdnUrl");
		}catch(Exception e){
			e.printStackTrace();
		}

		if(cdnUrl==null) cdnUrl = kalturaServiceUrl();

		return cdnUrl;
	}

	public String playerBeaconUrl() {
		String beaconUrl = null;
		try{
			if(getConfig().player.containsKey("beaconEnabled")) {
				if((boolean)getConfig().player.get("beaconEnabled")==true) {
					beaconUrl = (String) getConfig().player.get("beaconUrl");
					if(beaconUrl!=null&&!beaconUrl.startsWith("http://")&&!beaconUrl.startsWith("https://")) {
						beaconUrl = "https:"+beaconUrl;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return beaconUrl;
	}

	/**
	 * Empty string when purchases has no googleplay entry or the config is missing; a missing
	 * applicationRsaPublicKeys map throws and is caught, also giving an empty string.
	 */
	public String getApplicationRsaPublicKey() {

		String applicationRsaPublicKey = "";

		try {

			if(getConfig().purchases.containsKey("googleplay")) {
				HashMap googlePlayConfigMap = (HashMap) getConfig().purchases.get("googleplay");
				HashMap rsaPublicKeysMap = (HashMap) googlePlayConfigMap.get("applicationRsaPublicKeys");
				// keys are the application package name with periods replaced by underscores
				String packageName = context.getPackageName().replaceAll("\\.", "_");
				// HashMap.get returns null when no key matches the package name, so callers can
				// receive null as well as an empty string.
				applicationRsaPublicKey = (String) rsaPublicKeysMap.get(packageName);

			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return applicationRsaPublicKey;
	}




	public List<String> getSubscriptionPlans() {
		return getSubscriptionPlans(null);
	}

	/**
	 * A null type means "googleplay"; the type is lower-cased before lookup, so "Amazon" reads
	 * purchases.amazon. The result is always a new list, empty when the store entry, its products
	 * map or its subscriptionPlans list is missing.
	 */
	public List<String> getSubscriptionPlans(String type) {

		List<String> subscriptionPlans = new ArrayList<>();
		try {

			if(type==null) type = "googleplay";

			if(getConfig().purchases.containsKey(type.toLowerCase())) {
				HashMap productsMap = (HashMap) ((HashMap)getConfig().purchases.get(type.toLowerCase())).get("products");
				subscriptionPlans.addAll((ArrayList) productsMap.get("subscriptionPlans"));

			}

		}catch(Exception e) {
			e.printStackTrace();
		}

		return subscriptionPlans;
	}

	/**
	 * Always reads the googleplay store entry, regardless of device; returns an empty list when
	 * products or the ppv list is absent.
	 */
	public List<String> getPayPerViewProducts() {

		List<String> products = new ArrayList<>();
		try {
			if(getConfig().purchases.containsKey("googleplay")) {
				HashMap productsMap = (HashMap) ((HashMap) getConfig().purchases.get("googleplay")).get("products");
				products.addAll((ArrayList) productsMap.get("ppv"));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return products;


	}

	/**
	 * Selects the Log level used by pvpLog.
	 */
	public static enum logType{
		info,
		debug,
		error
	}


	/**
	 * Does nothing unless enabled is true. The message is concatenated with an empty string, so a
	 * null msg is logged as the text "null" instead of throwing.
	 */
	public static void pvpLog(String lbl, Object msg, logType t, boolean enabled) {
		if(enabled) {
			switch(t)
			{
				case info:
					Log.i(lbl,msg + "");
					break;
				case debug:
					Log.d(lbl, msg + "");
					break;
				case error:
					Log.e(lbl,msg + "");
					break;
				default:
					Log.d(lbl, msg + "");
					break;
			}
		}
	}

	/**
	 * True only when a registration URL is configured and the store for this device lists no
	 * subscription plans; a device with store plans never shows the URL form.
	 */
	public boolean isCanShowRegistrationUrlForm() {
		String registrationUrl = getRegistrationUrl();
		return registrationUrl != null && !registrationUrl.equals("")
				&& ((!isAmazonDevice() && getSubscriptionPlans().size() == 0) || (isAmazonDevice() && getSubscriptionPlans("Amazon").size() == 0));
	}

	public String getRegistrationUrl() {
		String registrationUrl = null;
		try {
			if(getConfig().mobile.containsKey("registrationUrl")) {
				registrationUrl = getConfig().mobile.get("registrationUrl").toString();
			}
			if(!registrationUrl.startsWith("http://") && !registrationUrl.startsWith("https://")) {
				registrationUrl = "http://" + registrationUrl;
			}
		}catch (Exception e) {}
		return registrationUrl;
	}


	/**
	 * Rejects strings that are empty after trimming before applying the email pattern; a null
	 * argument throws NullPointerException.
	 */
	public boolean isEmailValid(String s)
    {
    	return (s.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(s).matches());
    }

    /**
     * A null field counts as empty, and so does text consisting only of whitespace.
     */
    public boolean isEmpty(EditText s)
    {
    	return (s == null || s.getText().toString().trim().length() == 0);
    }

    // 1 = valid, 2 = passwords differ, 3 = shorter than 6 characters, 4 = leading or trailing spaces
    public int passwordValidation(String pwd,String conpwd)
    {
    	int returnVal;

    	// Checks run in this order, so the first failing rule decides: "abc"/"abc" gives 3,
    	// "abcdef"/"abcdeg" gives 2, and " abcdef"/" abcdef" has length 7 but trims to 6 and gives
    	// 4.
    	if(pwd.length() != conpwd.length() || !pwd.equals(conpwd))
    		returnVal = 2;
    	else if(pwd.length() < 6)
    		returnVal = 3;
    	else if(pwd.trim().length() != pwd.length())
    		returnVal = 4;
    	else
    		returnVal = 1;

    	return returnVal;
    }
		
	/**
	 * Builds the asset path "fonts/custom-" plus the name plus ".ttf", so "bold" loads
	 * "fonts/custom-bold.ttf"; Typeface.createFromAsset throws when the asset is missing.
	 */
	public Typeface getCustomFont(String typefaceName) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/custom-" + typefaceName + ".ttf");
	}

	/**
	 * Same as getCustomFont but without the "custom-" prefix, so "bold" loads "fonts/bold.ttf".
	 */
	public Typeface getCustomFontFromAsset(String fontName) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
	}

	/**
	 * Needs three things: the enableCustomFonts key, a "fonts" folder at the asset root and the
	 * key's value being true. Listing assets can throw IOException and a non-Boolean value throws
	 * on the cast; both are logged and give false.
	 */
	public boolean isCustomFontsEnabled() {
		boolean customFontFile = false;
		try {

			if(getConfig().mobile.containsKey("enableCustomFonts") && Arrays.asList(context.getAssets().list("")).contains("fonts") && ((boolean) getConfig().mobile.get("enableCustomFonts"))) {
				customFontFile = true;
			}

		}catch (Exception e){
			e.printStackTrace();
			customFontFile = false;
		}
		return customFontFile;
	}

	/**
	 * Resolves the resource by name at run time; getIdentifier returns 0 when no bool named
	 * menu_font_wide_spacing exists, which yields false.
	 */
	public Boolean isMenuItemsWideLettersSpacingEnabled() {

		int menuFontWideSpacingRes = context.getResources().getIdentifier("menu_font_wide_spacing", "bool", context.getPackageName());
		if(menuFontWideSpacingRes != 0){
			return context.getResources().getBoolean(menuFontWideSpacingRes);
		}
		return false;
	}

	/**
	 * Falls back to 18 when no integer resource named menu_font_size exists.
	 */
	public Integer menuFontSize() {
		int menuFontSizeRes = context.getResources().getIdentifier("menu_font_size", "integer", context.getPackageName());
		if(menuFontSizeRes != 0){
			return context.getResources().getInteger(menuFontSizeRes);
		}
		return 18;
	}

	/**
	 * The resource holds seconds and is converted to milliseconds: a gif_delay of 5 returns 5000,
	 * and a missing resource returns 3000.
	 */
	public Integer gifDuration(){

		int gifDuration = context.getResources().getIdentifier("gif_delay", "integer", context.getPackageName());
		if(gifDuration != 0){
			return context.getResources().getInteger(gifDuration)*1000;
		}
		return 3*1000;
	}

	/**
	 * Like most switches that follow, a missing key, null config or non-Boolean value all give
	 * false; only a stored true enables UDID login.
	 */
	public boolean isLoginWithUdidEnabled() {
		try{
			if(getConfig().mobile.containsKey("loginWithUdid")) {
				return ((boolean) getConfig().mobile.get("loginWithUdid"));
			}
		}catch(Exception e){}

		return false;
	}

	/**
	 * The config's mobile.loginRequired: the app is only used signed in.
	 */
	public boolean isSignInRequired() {
		// Missing key or failed cast means sign-in is not required.
		try{
			if(getConfig().mobile.containsKey("loginRequired")) {
				return ((boolean) getConfig().mobile.get("loginRequired"));
			}
		}catch(Exception e){}

		return false;
	}

	/**
	 * Both the in-memory user and the stored logged-in flag must agree; a restored user with the
	 * flag off counts as logged out.
	 */
	public boolean isUserLoggedIn() {
		return getCurrentUser() != null && sharedPreferences.isLoggedIn().get();
	}

	public boolean isPaidSubscriptionRequired() {
		try{
			if(getConfig().mobile.containsKey("paidSubscriptionRequired")) {
				return ((boolean) getConfig().mobile.get("paidSubscriptionRequired"));
			}
		}catch(Exception e){}

		return false;
	}

	public boolean isTvPurchaseEnabled() {
		try{
			if(getConfig().mobile.containsKey("enableTvPurchases")) {
				return ((boolean) getConfig().mobile.get("enableTvPurchases"));
			}
		}catch(Exception e){}

		return false;
	}

	public boolean isEnableTvRegistration() {
		try{
			if(getConfig().mobile.containsKey("enableTvRegistration")) {
				return ((boolean) getConfig().mobile.get("enableTvRegistration"));
			}
		}catch(Exception e){}

		return false;
	}

	/**
	 * Unlike its neighbours, search defaults to true when the key is missing or the config cannot
	 * be read.
	 */
	public boolean isSearchEnabled() {

		try{

			if(getConfig().mobile.containsKey("enableSearch")){
				return ((boolean) getConfig().mobile.get("enableSearch"));
			}

		}catch(Exception e){}

		return true;

	}

	public boolean isAllowPromoCode(){
		try{
			if(getConfig().mobile.containsKey("allowPromoCode")) {
				return ((boolean) getConfig().mobile.get("allowPromoCode"));
			}
		}catch(Exception e){}

		return false;
	}

	public boolean hideLogin(){
		try{
			if(getConfig().mobile.containsKey("hideLogin")) {
				return ((boolean) getConfig().mobile.get("hideLogin"));
			}
		}catch(Exception e){}

		return false;
	}

	public boolean hideMenuSettings(){
		try{
			if(getConfig().mobile.containsKey("hideMenuSettings")) {
				return ((boolean) getConfig().mobile.get("hideMenuSettings"));
			}
		}catch(Exception e){}

		return false;
	}

	/**
	 * A missing key returns false, but an exception such as a null config returns true, so the two
	 * failure modes give opposite answers.
	 */
	public boolean isMenuSearchEnabled() {

		try{

			if(getConfig().mobile.containsKey("enableMenuSearch") && ((boolean) getConfig().mobile.get("enableMenuSearch"))){
				return true;
			}
			return false;

		}catch(Exception e){}

		return true;

	}

	/**
	 * TV screens always report "0". Otherwise the dotted path "minimumVersion.android" and the
	 * default "0" are passed to PvpMapHelper.getValueForKeyPath.
	 */
	public String getMinimumVersion() {
		String version = "0";
		try{
			if(!isTvScreen()) version = PvpMapHelper.getValueForKeyPath((HashMap)getConfig().mobile, "minimumVersion.android","0");
		}catch (Exception e) { }
		return version;
	}

	/**
	 * Chooses the store-specific key from the manufacturer and isTvScreen(), falls back to
	 * appStoreLink.universal when that lookup yields null, and returns an empty string when
	 * neither is configured or the lookup throws.
	 */
	public String getAppStoreLink() {
		String link = "";
		try{
			String key;
			if(Build.MANUFACTURER.equals("Amazon")) {
				key = "appStoreLink.amazon";
			} else {
				if(isTvScreen()) key = "appStoreLink.androidtv";
				else key = "appStoreLink.android";
			}

			String link1 = PvpMapHelper.getValueForKeyPath((HashMap)getConfig().mobile, key);
			if(link1==null) link1 = PvpMapHelper.getValueForKeyPath((HashMap)getConfig().mobile, "appStoreLink.universal");
			if(link1!=null) link = link1;
		}catch (Exception e){
		}
		return link;
	}


	/**
	 * With a player map present, only an explicit true enables IMA; without a player map, or on an
	 * exception, the method returns true.
	 */
	public boolean isGoogleIMAEnabled(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("googleIMAEnabled") && ((boolean) player.get("googleIMAEnabled"))){
					return true;
				}
				return false;
			}

		}catch (Exception e) {}
		return true;
	}

	/**
	 * Defaults to true when the key is missing or the config cannot be read.
	 */
	public boolean getMiniPlayer(){
		try{
			if(getConfig().mobile.containsKey("miniplayer")) {
				return (boolean) getConfig().mobile.get("miniplayer");
			}
		}catch (Exception e) {}
		return true;
	}

	public String getPlayerWaterMark(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("watermark")){
					return (String) player.get("watermark");
				}
			}

		}catch (Exception e) {}
		return "";
	}

	/**
	 * Every one of the four keys is always present in the result, using an empty string for any
	 * missing player entry. A missing player map, null config or non-String value returns a new
	 * empty map instead.
	 */
	public HashMap getPalSdkConfig(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap palsdkConfig = new HashMap<>();
				HashMap player = (HashMap) getConfig().mobile.get("player");
				String ppid = "";
				String omidPartnerName = "";
				String omidPartnerVersion = "";
				String omidVersion = "";

				if(player.containsKey("ppid")){
					ppid = (String) player.get("ppid");
				}
				if(player.containsKey("omidPartnerName")){
					omidPartnerName = (String) player.get("omidPartnerName");
				}
				if(player.containsKey("omidPartnerVersion")){
					omidPartnerVersion = (String) player.get("omidPartnerVersion");
				}
				if(player.containsKey("omidVersion")){
					omidVersion = (String) player.get("omidVersion");
				}
				palsdkConfig.put("ppid",ppid);
				palsdkConfig.put("omidPartnerName",omidPartnerName);
				palsdkConfig.put("omidPartnerVersion",omidPartnerVersion);
				palsdkConfig.put("omidVersion",omidVersion);
				LogUtils.logDebug("PALSDK->", palsdkConfig.toString());
				return palsdkConfig;
			}

		}catch (Exception e) {}
		return new HashMap();
	}


	/**
	 * Returns the customAds map held inside the config itself, not a copy, so changes made by a
	 * caller are seen by every later customAds lookup. Null means no player or customAds entry.
	 */
	public HashMap getCustomAdsConfig(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("customAds")){
					HashMap customAds = (HashMap) player.get("customAds");
					return customAds;
				}
			}

		}catch (Exception e) {

			LogUtils.logError("GETCUSTOMADS", e.getMessage());

		}
		return null;
	}


	/**
	 * On TV screens the order is adTagUrlTVAmazon (only where isAmazonDevice() is true),
	 * adTagUrlTVAndroid, then adTagUrlTV. The inner try keeps a TV lookup failure from skipping
	 * the general fallback to adTagUrlAndroid and then adTagUrl, which also serves phones; a
	 * missing player map ends with an empty string.
	 */
	public String getAdTagUrl(){
		String adTagUrl = "";
		try{
			HashMap player = null;
			if(getConfig().mobile.containsKey("player")) {
				player = (HashMap) getConfig().mobile.get("player");
			}
			try {
				if(isTvScreen()) {
					if(isAmazonDevice() && player.containsKey("adTagUrlTVAmazon")) {
						adTagUrl = player.get("adTagUrlTVAmazon").toString();
					} else if(player.containsKey("adTagUrlTVAndroid")) {
						adTagUrl = player.get("adTagUrlTVAndroid").toString();
					} else if(player.containsKey("adTagUrlTV")) {
						adTagUrl = player.get("adTagUrlTV").toString();
					}
				}
			} catch (Exception e) { }
			if(adTagUrl.length()==0) {
				if(player.containsKey("adTagUrlAndroid")) {
					adTagUrl = player.get("adTagUrlAndroid").toString();
				} else if(player.containsKey("adTagUrl")) {
					adTagUrl = player.get("adTagUrl").toString();
				}
			}
		}catch (Exception e) {}
		return adTagUrl;
	}

	/**
	 * Returns -1 on TV screens, when the player map or placement key is missing, or when the value
	 * does not parse as an integer.
	 */
	public int getSABannerID() {

		int bannerId = -1;

		try{
			HashMap player = null;
			if(getConfig().mobile.containsKey("player")) {
				player = (HashMap) getConfig().mobile.get("player");
			}
			if(!isTvScreen()) {
				bannerId = Integer.parseInt(player.get("awesomeAdsBannerPlacementID_android").toString());
			}

		}catch (Exception e) {}
		return bannerId;
	}



	/**
	 * Requires a positive publisher ID and a non-empty secret key. The cast to int only succeeds
	 * for an Integer value; any other number type throws and yields false.
	 */
	public boolean isKidozEnable(){
		try{
			if(getConfig().mobile.containsKey("kidozPubId") && getConfig().mobile.containsKey("kidozSecKey")) {
				int kidozId = (int)getConfig().mobile.get("kidozPubId");
				String kidSecKey =  (String) getConfig().mobile.get("kidozSecKey");
				if(kidozId>0 && kidSecKey!=null && !kidSecKey.equals("")) {
					return true;
				}
			}

		}catch (Exception e) {}
		return false;
	}

	public int getKidozPubId(){
		try{
			if(getConfig().mobile.containsKey("kidozPubId")) {
				int kidozId = (int)getConfig().mobile.get("kidozPubId");
				if(kidozId > 0 ){
					return kidozId;
				}
			}

		}catch (Exception e) {}
		return -1;
	}

	/**
	 * Same shape as isMenuSearchEnabled: a missing key gives false, but a null config or other
	 * exception gives true. The three Kidoz switches below follow the same rule.
	 */
	public boolean isKidozBannerGalleryEnabled(){
		try{
			if(getConfig().mobile.containsKey("kidozBannerGalleryEnabled") && ((boolean) getConfig().mobile.get("kidozBannerGalleryEnabled"))){
				return true;
			}
			return false;

		}catch (Exception e) {}
		return true;
	}

	public boolean isKidozInterstitialGalleryEnabled(){
		try{
			if(getConfig().mobile.containsKey("kidozInterstitialGalleryEnabled") && ((boolean) getConfig().mobile.get("kidozInterstitialGalleryEnabled"))){
				return true;
			}
			return false;

		}catch (Exception e) {}
		return true;
	}

	public boolean isKidozBannerPlayPageEnabled(){
		try{
			if(getConfig().mobile.containsKey("kidozBannerPlayPageEnabled") && ((boolean) getConfig().mobile.get("kidozBannerPlayPageEnabled"))){
				return true;
			}
			return false;

		}catch (Exception e) {}
		return true;
	}

	public boolean isKidozInterstitialPlayPageEnabled(){
		try{
			if(getConfig().mobile.containsKey("kidozInterstitialPlayPageEnabled") && ((boolean) getConfig().mobile.get("kidozInterstitialPlayPageEnabled"))){
				return true;
			}
			return false;

		}catch (Exception e) {}
		return true;
	}

	/**
	 * Null, not an empty string, when the key is missing, empty or unreadable.
	 */
	public String getKidozSecretKey(){
		try{
			if(getConfig().mobile.containsKey("kidozSecKey")) {
				String key = (String)getConfig().mobile.get("kidozSecKey");
				if(key!=null && !key.equals("")) {
					return key;
				}
			}
		}catch(Exception e) {}
		return null;
	}

	/**
	 * A player map without awesomeAdsEnabled gives false; a missing player map or any exception
	 * gives true.
	 */
	public boolean isSAVideoEnable(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("awesomeAdsEnabled") && ((boolean) player.get("awesomeAdsEnabled"))){
					return true;
				}
				return false;
			}
		}catch (Exception e) {}
		return true;
	}

	/**
	 * Same rules as getSABannerID but for the preroll placement key; -1 means no usable ID.
	 */
	public int getSAVideoID() {
		int videoId = -1;
		try{
			HashMap player = null;
			if(getConfig().mobile.containsKey("player")) {
				player = (HashMap) getConfig().mobile.get("player");
			}
			if(!isTvScreen()) {
				videoId = Integer.parseInt(player.get("awesomeAdsPrerollPlacementID_android").toString());
			}

		}catch (Exception e) {}
		return videoId;
	}

	public boolean isGoogleMobileAdsTagForChildDirectedTreatmentEnabled(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("googleMobileAdsTagForChildDirectedTreatmentEnabled") && ((boolean) player.get("googleMobileAdsTagForChildDirectedTreatmentEnabled"))){
					return true;
				}
				return false;
			}

		}catch (Exception e) {}
		return true;
	}

	public boolean isAwesomeAdsCloseButtonEnabled(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("awesomeAdsCloseButtonEnabled") && ((boolean) player.get("awesomeAdsCloseButtonEnabled"))){
					return true;
				}
				return false;
			}

		}catch (Exception e) {}
		return true;
	}

	/**
	 * Unlike the other player ad switches, this defaults to false in every failure case.
	 */
	public boolean isGoogleMobileAdsEnabled(){
		try{
			if(getConfig().mobile.containsKey("player")) {
				HashMap player = (HashMap) getConfig().mobile.get("player");
				if(player.containsKey("googleMobileAdsEnabled") && ((boolean) player.get("googleMobileAdsEnabled"))){
					return true;
				}
			}

		}catch (Exception e) {}
		return false;
	}

	/**
	 * Reads googleMobileAdsEnabled from mobile.galleryStickyBanner rather than from the player
	 * map; anything but an explicit true gives false.
	 */
	public boolean isGalleryStickyGoogleMobileAdsEnabled(){
		try{
			if(getConfig().mobile.containsKey("galleryStickyBanner")) {
				HashMap galleryStickyBanner = (HashMap) getConfig().mobile.get("galleryStickyBanner");
				if(galleryStickyBanner.containsKey("googleMobileAdsEnabled") && ((boolean) galleryStickyBanner.get("googleMobileAdsEnabled"))){
					return true;
				}
			}
		}catch (Exception e) {}
		return false;
	}

	public boolean isInternalBannerCloseButtonEnabled(){
		try{
			if(getConfig().mobile.containsKey("galleryStickyBanner")) {
				HashMap galleryStickyBanner = (HashMap) getConfig().mobile.get("galleryStickyBanner");
				if(galleryStickyBanner.containsKey("internalBannerCloseButton") && ((boolean) galleryStickyBanner.get("internalBannerCloseButton"))){
					return true;
				}
			}
		}catch (Exception e) {}
		return false;
	}

	public String getGalleryStickyInternalBannerImage(){
		try{
			if(getConfig().mobile.containsKey("galleryStickyBanner")) {
				HashMap galleryStickyBanner = (HashMap) getConfig().mobile.get("galleryStickyBanner");
				if(galleryStickyBanner.containsKey("internalBannerImage")){
					return  galleryStickyBanner.get("internalBannerImage").toString();
				}
			}
		}catch (Exception e) {}
		return "";
	}

	/**
	 * Defaults to 10 items; a value that is not an Integer throws on the cast and keeps the
	 * default.
	 */
	public int getGalleryPageSize(){
		int galleryPageSize = 10;
		try{
			if(getConfig().mobile.containsKey("galleryPageSize")) {
				galleryPageSize = (Integer)getConfig().mobile.get("galleryPageSize");
			}
		}catch (Exception e) {}
		LogUtils.logDebug("GALLERYPAGESIZE--",String.valueOf(galleryPageSize));
		return galleryPageSize;
	}

	public String getGalleryStickyInternalBannerLink(){
		try{
			if(getConfig().mobile.containsKey("galleryStickyBanner")) {
				HashMap galleryStickyBanner = (HashMap) getConfig().mobile.get("galleryStickyBanner");
				if(galleryStickyBanner.containsKey("internalBannerLink")){
					return  galleryStickyBanner.get("internalBannerLink").toString();
				}
			}
		}catch (Exception e) {}
		return "";
	}

	/**
	 * Empty on TV screens; a missing player map or key throws inside the try and also leaves an
	 * empty string.
	 */
	public String getGoogleMobileAdsAdUnitID() {
		String adUnitID = "";
		try{
			HashMap player = null;
			if(getConfig().mobile.containsKey("player")) {
				player = (HashMap) getConfig().mobile.get("player");
			}
			if(!isTvScreen()) {
				adUnitID = player.get("googleMobileAdsAdUnitID_android").toString();
			}
		}catch (Exception e) {}
		return adUnitID;
	}

	/**
	 * Uses the label resource when one is set (labelRes non-zero) and the non-localized label
	 * otherwise.
	 */
	public String getApplicationName() {
		ApplicationInfo ai = context.getApplicationInfo();
		int stringId = ai.labelRes;
		return stringId == 0 ? ai.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Returns the manifest versionName, or an empty string when the package cannot be found or
	 * anything else is thrown.
	 */
	public String getApplicationVersion() {
		try {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				return info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			return "";
		}
		return "";
	}

	/**
	 * Devices where isAmazonDevice() is true use mobile.amazonAsin; if that key is missing the
	 * toString call throws and the package name is returned instead, as on every other device.
	 */
	public String getApplicationId() {
		try {
			String applicationId;
			if(isAmazonDevice()){
				applicationId = getConfig().mobile.get("amazonAsin").toString();
			}else{
				applicationId = context.getPackageName();
			}
			return applicationId;
		}catch (Exception e) {
			return context.getPackageName();
		}

	}
	/**
	 * Takes the first three characters of the network operator string; for an operator "123456"
	 * this returns "123". A shorter or null operator string throws and gives an empty string.
	 */
	public String getMobileCountryCode() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierCode = manager.getNetworkOperator();
		String mobileCountryCode;

		try {
			mobileCountryCode = carrierCode.substring(0, 3);
		} catch (Exception e) {
			System.out.println("Failed to get mobile country code");
			mobileCountryCode = "";

		}
		return mobileCountryCode;
	}
	/**
	 * Takes everything after the first three characters, so "123456" gives "456"; an operator
	 * string shorter than three characters throws and gives an empty string.
	 */
	public String getMobileNetworkCode() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierCode = manager.getNetworkOperator();
		String mobileNetworkCode;

		try {
			mobileNetworkCode = carrierCode.substring(3);
		} catch (Exception e) {
			System.out.println("Failed to get mobile network code");
			mobileNetworkCode = "";
		}

		return mobileNetworkCode;
	}
	/**
	 * The answer follows whichever isTablet resource variant Android selects for the current
	 * configuration.
	 */
	public boolean isDeviceTablet() {
		return context.getResources().getBoolean(R.bool.isTablet);
	}


	/**
	 * Defaults to true when mobile.epgPreCache is missing or unreadable.
	 */
	public boolean epgViewPreCacheEnabled() {
		try{
			if(getConfig().mobile.containsKey("epgPreCache")) {
				return (boolean) getConfig().mobile.get("epgPreCache");
			}
		}catch(Exception e){}
		return true;
	}

	/**
	 * Never on TV screens; otherwise it requires API 26 or later and the picture-in-picture system
	 * feature.
	 */
	public boolean pipMode() {
		if (isTvScreen()) {
			return false;
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return context.getPackageManager()
						.hasSystemFeature(
								PackageManager.FEATURE_PICTURE_IN_PICTURE);
			}
		} catch (Exception e){}
		return false;
	}

	/**
	 * Memo pair for isTvScreen(): isTVProccessed marks that isTvScreen holds a computed answer;
	 * init resets it.
	 */
	private boolean isTvScreen;
	private boolean isTVProccessed;

	/**
	 * Computed once per init and cached. Checks run from cheapest to most indirect: UI mode
	 * service, configuration uiMode, system features, the BuildConfig forceTVLayout field, then
	 * the forceTVLayout manifest meta-data; each later check runs only while the result is still
	 * false.
	 */
	public boolean isTvScreen() {

		if(!isTVProccessed) {
			isTvScreen = false;
			UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
			if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
			{isTvScreen = true;}

			if(!isTvScreen && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION){isTvScreen = true;}
			// A device without a touchscreen feature is treated as a TV, alongside the explicit
			// television and leanback features.
			if(!isTvScreen && (context.getPackageManager().hasSystemFeature("com.google.android.tv")
					|| context.getPackageManager().hasSystemFeature("android.hardware.type.television")
					|| context.getPackageManager().hasSystemFeature("android.software.leanback")
					|| !context.getPackageManager().hasSystemFeature("android.hardware.touchscreen"))) {
				isTvScreen = true;
			}

			if(!isTvScreen) {
				try{
					// getBuildConfigValue returns null when the field is absent; casting null to
					// boolean throws and the catch leaves the result false.
					Object forceTVLayoutObj = getBuildConfigValue(context, "forceTVLayout");
					if((boolean) forceTVLayoutObj){isTvScreen = true;}
				} catch (Exception e){}
			}

			if(!isTvScreen) {
				try{
					// Meta-data name is the client package name plus ".forceTVLayout"; a missing
					// bundle throws and is ignored.
					Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
					if(b.getBoolean(PVP_CLIENT_PACKAGE_NAME + ".forceTVLayout",false)){isTvScreen = true;}
				}catch (Exception e){}
			}
			isTVProccessed = true;
		}
		return isTvScreen;
	}

	/**
	 * Compares Build.MANUFACTURER exactly, so differently cased values do not match.
	 */
	public boolean isAmazonDevice() {
		return Build.MANUFACTURER.equals("Amazon");
	}

	/**
	 * From API 24 the configuration exposes a locale list and its first entry is used; older
	 * versions read the single deprecated locale field.
	 */
	@SuppressLint("NewApi")
	public Locale getCurrentLocale() {
		Locale locale = null;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.N){
			locale = context.getResources().getConfiguration().getLocales().get(0);
		}
		else{
			locale = context.getResources().getConfiguration().locale;
		}
		return locale;
	}

	/**
	 * Reads a public static field from the app's generated BuildConfig class by reflection; any
	 * failure, including a missing class or field, returns null.
	 */
	public static Object getBuildConfigValue(Context context, String field) {
		try {
			Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
			Field f = clazz.getField(field);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean hasVisitedApp() {
		return this.hasVisitedApp;
	}

	/**
	 * A key holding a non-String value throws on the cast and returns null, so the is...Enabled
	 * checks built on this method treat it as not configured.
	 */
	public String getUrlFromMobileConfigs(String key) {
		String url = null;
		try{
			if(getConfig().mobile != null) {
				url = (String) getConfig().mobile.get(key);
			}
		}catch(Exception e) {}
		return url;
	}

	/**
	 * A missing key makes get return null and the unboxing cast throw, which is caught and gives
	 * false.
	 */
	public boolean getBooleanFromMobileConfigs(String key) {
		boolean url = false;
		try{
			if(getConfig().mobile != null) {
				url = (boolean) getConfig().mobile.get(key);
			}
		}catch(Exception e) {}
		return url;
	}

	/**
	 * Finds the first layout in mobile.node.layouts whose mobileType equals id and stops there; if
	 * that layout has no icon the result is null even when a later layout with the same type has
	 * one. Unlike the getters above, a null config or mobile map throws to the caller.
	 */
	public String getLayoutIcon(String id) {

		String icon = null;

		HashMap node = (HashMap) getConfig().mobile.get("node");

		if(node != null) {
			ArrayList layouts = (ArrayList) node.get("layouts");
			if(layouts != null) {
				for (Iterator<LinkedHashMap> iterator = layouts.iterator(); iterator.hasNext(); ) {
					LinkedHashMap layout = iterator.next();
					if(layout.containsKey("mobileType") && ((String)layout.get("mobileType")).equals(id)) {
						if(layout.containsKey("icon")) {
							icon = (String) layout.get("icon");
						}
						break;
					}
				}
			}
		}
		return icon;
	}


	/**
	 * Same first-match rule as getLayoutIcon, reading categoryName instead.
	 */
	public String getLayoutName(String id) {

		String name = null;

		HashMap node = (HashMap) getConfig().mobile.get("node");

		if(node != null) {
			ArrayList layouts = (ArrayList) node.get("layouts");
			if(layouts != null) {
				for (Iterator<LinkedHashMap> iterator = layouts.iterator(); iterator.hasNext(); ) {
					LinkedHashMap layout = iterator.next();
					if(layout.containsKey("mobileType") && ((String)layout.get("mobileType")).equals(id)) {
						if(layout.containsKey("categoryName")) {
							name = (String) layout.get("categoryName");
						}
						break;
					}
				}
			}
		}
		return name;
	}

	/**
	 * Only the presence of categoryReverseColors on the first matching layout matters; its value,
	 * even false, is not read.
	 */
	public boolean isReverseColorsLayout(String id) {
		HashMap node = (HashMap) getConfig().mobile.get("node");
		if (node != null) {
			ArrayList layouts = (ArrayList) node.get("layouts");
			if (layouts != null) {
				for (Iterator<LinkedHashMap> iterator = layouts.iterator(); iterator.hasNext(); ) {
					LinkedHashMap layout = iterator.next();
					if (layout.containsKey("mobileType")
							&& ((String) layout.get("mobileType")).equals(id)) {
						if (layout.containsKey("categoryReverseColors")) {
							return true;
						}

						break;
					}
				}
			}
		}
		return false;
	}

	public String getLayoutNameIcon(String id) {

		String name = null;

		HashMap node = (HashMap) getConfig().mobile.get("node");

		if(node != null) {
			ArrayList layouts = (ArrayList) node.get("layouts");
			if(layouts != null) {
				for (Iterator<LinkedHashMap> iterator = layouts.iterator(); iterator.hasNext(); ) {
					LinkedHashMap layout = iterator.next();
					if(layout.containsKey("mobileType") && ((String)layout.get("mobileType")).equals(id)) {
						if(layout.containsKey("categoryNameIcon")) {
							name = (String) layout.get("categoryNameIcon");
						}
						break;
					}
				}
			}
		}
		return name;
	}


	/**
	 * Starts from getDefaultCategoryLayoutHeight(), 25, and replaces it with the first matching
	 * layout's categoryLayoutHeight; a non-Integer value throws to the caller.
	 */
	public int getCategoryLayoutHeight(String id) {
		int newCategoryLayoutHeight = getDefaultCategoryLayoutHeight();

		HashMap node = (HashMap) getConfig().mobile.get("node");
		if(node != null) {
			ArrayList layouts = (ArrayList) node.get("layouts");
			if(layouts != null) {
				for (Iterator<LinkedHashMap> iterator = layouts.iterator(); iterator.hasNext(); ) {
					LinkedHashMap layout = iterator.next();
					// Uses Object.equals without casting, so a non-String mobileType simply does
					// not match instead of throwing.
					if(layout.containsKey("mobileType") && layout.get("mobileType").equals(id)) {
						if(layout.containsKey("categoryLayoutHeight")) {
							newCategoryLayoutHeight = (int) layout.get("categoryLayoutHeight");
						}
						break;
					}
				}
			}
		}
		return newCategoryLayoutHeight;
	}

	public boolean isAllowSkip() {
		return getBooleanFromMobileConfigs("allowSkip");
	}

	public boolean isAllowShare() {
		return getBooleanFromMobileConfigs("allowShare");
	}

	public boolean isAllowCast() {
		return getBooleanFromMobileConfigs("allowCast");
	}

	/**
	 * Walks player.flashvars.chromecast.applicationID; any missing level leaves an empty string.
	 */
	public String getCastAppId() {
		String castAppId = "";
		try {
			if(getConfig().player.containsKey("flashvars")) {
				Map flashvars = (Map) getConfig().player.get("flashvars");
				if(flashvars.containsKey("chromecast")) {
					Map chromecast = (Map) flashvars.get("chromecast");
					if(chromecast.containsKey("applicationID")) {
						castAppId = (String) chromecast.get("applicationID");
					}
				}
			}
		}catch (Exception e) {}
		return castAppId;
	}

	public boolean isAllowBackgroundPlayback() {
		return getBooleanFromMobileConfigs("allowBackgroundPlayback");
	}

	public boolean isAmericanFormat() {
		return getBooleanFromMobileConfigs("americanDate");
	}

	/**
	 * True whenever mobile.forgotPasswordUrl holds a String, including an empty one; the three
	 * checks below follow the same rule for their keys.
	 */
	public boolean isForgotPasswordEnabled() {
		return getUrlFromMobileConfigs("forgotPasswordUrl") == null ? false : true;
	}

	public boolean isTermsOfUseEnabled() {
		return getUrlFromMobileConfigs("terms") == null ? false : true;
	}

	public boolean isPrivacyPolicyEnabled() {
		return getUrlFromMobileConfigs("privacyPolicy") == null ? false : true;
	}

	public boolean isFaqEnabled() {
		return getUrlFromMobileConfigs("faqUrl") == null ? false : true;
	}
	/**
	 * Delegates to localizationHelper, so it throws if that helper was never assigned.
	 */
	public boolean isForceRtl() {
		return localizationHelper.isRtl();
	}

	/**
	 * No containsKey check: a missing key unboxes null and throws, which the catch turns into
	 * false.
	 */
	public boolean isRegistrationDobEnabled() {
		try {
			return (boolean) getConfig().user.get("requireDateOfBirth");
		}catch (Exception e) {
			return false;
		}

	}
	public boolean isRegistrationPhoneEnabled() {
		try {
			return (boolean) getConfig().user.get("requirePhone");
		}catch (Exception e) {
			return false;
		}

	}
	public boolean isRegistrationGenderEnabled() {
		try {
			return (boolean) getConfig().user.get("requireGender");
		}catch (Exception e) {
			return false;
		}
	}



	public boolean hasFreeTrial() {
		boolean ft = false;
		try{
			if(getConfig().mobile.containsKey("hasFreeTrial"))
				if((boolean) getConfig().mobile.get("hasFreeTrial")==true)
					ft = true;
		}catch (Exception e) { }
		return ft;
	}

	public boolean isAlwaysLive() {
		boolean isLive = false;
		try{
			if(getConfig().live.containsKey("isAlwaysLive"))
				if((boolean) getConfig().live.get("isAlwaysLive")==true)
					isLive = true;
		}catch (Exception e) {}
		return isLive;
	}

	/**
	 * A drm map without an "enabled" entry throws on unboxing and yields false.
	 */
	public boolean isDrmEnabled() {
		boolean isDrmEnabled = false;
		try {
			if (getConfig().drm != null) {
				isDrmEnabled = (boolean) getConfig().drm.get("enabled");
			}
		} catch (Exception e) {
			isDrmEnabled = false;
		}
		return isDrmEnabled;
	}

	/**
	 * Only the list entries are upper-cased, so the stored country codes must already be upper
	 * case to match. With blocked ["us"]: network country "US" and no GPS country blocks; "US"
	 * with GPS "CA" allows, because a non-empty GPS country must agree; no network country with
	 * GPS "US" blocks.
	 */
	public boolean isCountryAllowed() {
		boolean isAllowed = true;
		try{

			String currentCountry = sharedPreferences.currentCountry().get();
			String currentCountryGps = sharedPreferences.currentCountryGps().get();
			if(getConfig().application.containsKey("blockedCountries")){
				List<String> blockedCountries = (List<String>) getConfig().application.get("blockedCountries");
				if(blockedCountries!=null){
					for(String c : blockedCountries){
						if(currentCountry != null) {
							if(c.toUpperCase().equals(currentCountry) && (currentCountryGps==null || currentCountryGps.length()==0 || c.toUpperCase().equals(currentCountryGps))){
								isAllowed = false;
								break;
							}
						}else{
							if(currentCountryGps!=null && currentCountryGps.length()>0 && c.toUpperCase().equals(currentCountryGps)){
								isAllowed = false;
								break;
							}
						}
					}
				}

			}

		}catch (Exception e){}
		return isAllowed;
	}

	/**
	 * The stored offset applies only while the offset-enabled flag is set; otherwise callers get
	 * 0.
	 */
	public long getServerTimeOffset() {
		if(sharedPreferences.serverTimeOffsetEnabled().get()) {
			return sharedPreferences.serverTimeOffset().get();
		}else{
			return 0;
		}
	}

	/**
	 * No try block here: a null config, a missing mobile map or a non-Boolean value throws to the
	 * caller.
	 */
	public boolean poweredByEnabled() {

		if(getConfig().mobile.containsKey("poweredBy")) {
			return (boolean) getConfig().mobile.get("poweredBy");
		}

		return false;
	}

	/**
	 * Null on TV screens; otherwise reads the dotted path analytics.google.trackingId with a null
	 * default.
	 */
	public String googleAnalyticsTrackingId() {
		String ret = null;
		try{
			if(!isTvScreen()) {
				ret = PvpMapHelper.getValueForKeyPath((HashMap) getConfig().mobile, "analytics.google.trackingId", null);
			}
		}catch (Exception e){}
		return ret;
	}

	// utilities

	public static boolean isEmulator() {
		// Any one of these build-property heuristics is enough to report an emulator.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	/**
	 * Joins manufacturer, brand, model, fingerprint and "Simulator" or "Device" with single
	 * spaces.
	 */
	public static String getDeviceInfo() {
		try {
			String environment = isEmulator() ? "Simulator" : "Device";
			return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " " + Build.FINGERPRINT + " " + environment;
		} catch (Exception localException) {
			return "";
		}
	}

	/**
	 * Reads the Settings.Secure android_id value; any exception gives an empty string.
	 */
	public static String getDeviceId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), "android_id");
		} catch (Exception e1) {
			return "";
		}
	}

	public boolean showStillWatchingDialog() {
		return (showStillWatchingDialogDelay() > 0) ? true : false;
	}

	/**
	 * The config holds seconds: 30 returns 30000 milliseconds. A missing key or non-Integer value
	 * returns 0, which showStillWatchingDialog treats as disabled.
	 */
	public int showStillWatchingDialogDelay() {
		try {
			int delay = (int) getConfig().mobile.get("stillWatchingDialogDelay");
			return delay * 1000;
		}catch(Exception e) {}
		return 0;
	}


	/**
	 * False when the package has no launch intent; adding the launcher category does not change
	 * which activity is resolved.
	 */
	public boolean openApp(String packageName)
	{
		PackageManager manager = context.getPackageManager();
		try
		{
			Intent i = manager.getLaunchIntentForPackage(packageName);
			if (i == null) {
				return false;
			}
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
			return true;
		}
		catch (ActivityNotFoundException e) { }

		return false;
	}

	/**
	 * Returns "DEFAULT" on non-TV screens and whenever remoteKeys or the requested key is missing,
	 * since the null dereference is caught.
	 */
	public String getRemoteControllerConfig(String learnableKey){
		String defaultKey = "DEFAULT";
		try{
			if(getConfig().mobile != null) {
				HashMap remoteControllerKeyMap = (HashMap) getConfig().mobile.get("remoteKeys");
				if(isTvScreen()){
					defaultKey = remoteControllerKeyMap.get(learnableKey).toString();
				}
			}
		}catch (Exception e){}
		return defaultKey;
	}

	/**
	 * Any extra argument, true or false, adds shouldhandlefontsize = "true"; only calling without
	 * the varargs leaves it out.
	 */
	public HashMap<String, String> buildPopupFragmentItem(String type, String displayMode, String value, String label, boolean... shouldhandlefontsize) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("type", type);
		item.put("displayMode", displayMode);
		item.put("value", value);
		item.put("label", label);
		if(shouldhandlefontsize.length>0){
			item.put("shouldhandlefontsize", "true");
		}
		return item;
	}

	/**
	 * Hours appear only when non-zero and are padded to two digits, minutes and seconds always
	 * are: 3725 gives "01:02:05", 59 gives "00:59" and 36000 gives "10:00:00".
	 */
	public String convertDurationToTimeString(int durationSec) {
		String durationText = "";

		int duration = durationSec;
		int hours = duration/3600;
		if(hours > 0) {
			durationText = hours+":";
			durationText = hours<10?"0"+durationText:durationText;
		}

		int minutes = (duration%3600)/60;

		if(minutes < 10) {
			durationText = durationText+"0"+minutes+":";
		} else {
			durationText = durationText+minutes+":";
		}


		int seconds = (duration%3600)%60;

		if(seconds < 10) {
			durationText = durationText+"0"+seconds;
		} else {
			durationText = durationText + seconds ;
		}

		return durationText;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. The twitter case
	 * opens a web intent with URL-encoded body and subject; two cases target an app package and
	 * are started inside a try; choose_app sends a separate intent with subject and body split;
	 * any other case starts nothing.
	 */
	public void socialSharing(String socialCase, String subject, String body) {

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, subject + " " + body);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean openfromPackage = false;
		switch(socialCase){
			case "twitter":
				String twitterUrl = "http://www.twitter.com/intent/tweet?url="+ Uri.encode(body) +"&text="+ Uri.encode(subject);
				Intent intentTwitter = new Intent(Intent.ACTION_VIEW);
				intentTwitter.setData(Uri.parse(twitterUrl));
				intentTwitter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentTwitter);
				break;
			case "whatsapp":
				// Setting the package makes the send intent resolve only to that app; when it is
				// not installed the start throws and is only logged.
				sharingIntent.setPackage("com.whatsapp");
				openfromPackage = true;
				break;
			case "facebook":
				sharingIntent.setPackage("com.facebook.katana");
				openfromPackage = true;
				break;
			case "choose_app":
				final Intent newIntent = new Intent(Intent.ACTION_SEND);
				newIntent.setType("text/plain");
				newIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
				newIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				newIntent.putExtra(Intent.EXTRA_TEXT, body);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);
				break;
		}

		if(openfromPackage) {
			try {
				context.startActivity(sharingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public String getShareSubject() {

		return getConfig().mobile.containsKey("shareSubject") ? (String) getConfig().mobile.get("shareSubject") : "";
	}

	/**
	 * Unlike getShareSubject, a key present with a null value is converted to an empty string; a
	 * null config throws to the caller.
	 */
	public String getShareText() {
		String shareTextStr = getConfig().mobile.containsKey("shareText") ? (String) getConfig().mobile.get("shareText") : "";
		return (shareTextStr == null)?"":shareTextStr;
	}


	/**
	 * Uses the system display density: with density 2.0, 8 dp becomes 16 px; results are rounded
	 * to the nearest integer.
	 */
	public int convertDpToPixel(float dp){
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * metrics.density;
		return Math.round(px);
	}

	public int convertPixelsToDp(float px){
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.density);
		return Math.round(dp);
	}

	/**
	 * getNavigationBarHeight returns -1 when the dimension is unknown, so the sum is then one
	 * pixel less than the screen height.
	 */
	public int getDeviceRealHeight() {
		return getScreenDimensions("height") + getNavigationBarHeight();
	}

	/**
	 * Any argument other than "width" returns the height.
	 */
	public int getScreenDimensions(String dim){

		Resources resources = Resources.getSystem();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		if(dim.equals("width")){
			return displayMetrics.widthPixels;
		}else{
			return displayMetrics.heightPixels;
		}

	}

	/**
	 * The context argument is not used; the result equals getScreenDimensions("height").
	 */
	public int getRealHeight(Context context) {
		return getScreenDimensions("height");
	}

	public String getNewsletter() {
		return getConfig().mobile.containsKey("newsletterUrl") ? (String) getConfig().mobile.get("newsletterUrl") : "";
	}

	public boolean isBranchEnabled() {
		try {
			return getConfig().mobile.containsKey("branch") ? (boolean) getConfig().mobile.get("branch") : false;
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * A missing key means true, but any exception, such as a null config or non-Boolean value,
	 * returns false.
	 */
	public boolean isForceUpdate() {
		try {
			return getConfig().mobile.containsKey("forceUpdate") ? (boolean) getConfig().mobile.get("forceUpdate") : true;
		}catch (Exception e) {
		}
		return false;
	}

	public boolean showFacebookComments() {
		try {
			return getConfig().mobile.containsKey("showFacebookComments") ? (boolean) getConfig().mobile.get("showFacebookComments") : false;
		}catch (Exception e) {
		}
		return false;
	}

	public String getCmsBaseUrl() {
		return getConfig().mobile.containsKey("cmsBaseURL") ? (String) getConfig().mobile.get("cmsBaseURL") : null;
	}

	public String getOfflinePackageId(){
		return getConfig().mobile.containsKey("offlinePackage") ? (String) getConfig().mobile.get("offlinePackage") : null;
	}

	public String getCopyrightText() {
		return getConfig().mobile.containsKey("copyrightText") ? (String) getConfig().mobile.get("copyrightText") : null;
	}

	/**
	 * Falls back to the stored server base URL, or an empty string, when websiteUrl is missing,
	 * null or empty.
	 */
	public String getWebsiteText() {
		String b = getConfig().mobile.containsKey("websiteUrl") ? (String) getConfig().mobile.get("websiteUrl") : null;
		return  (b == null || b.length()==0)? sharedPreferences.pvpServerBaseUrl().getOr(""): b;
	}

	/**
	 * The type only selects among three keys: "Login", "Registration" or the generic
	 * backgroundImage. On TV screens the key with a "TV" suffix is tried first, then the plain
	 * key; login and registration screens return null when neither is set.
	 */
	public String getBackgroundImage(String type) {
		String imageKey = "backgroundImage";
		if(type.equals("Login")) {
			imageKey += "Login";
		}else if(type.equals("Registration")) {
			imageKey += "Registration";
		}
		LogUtils.logDebug("GETBACKGROUNDIMAGE-->", imageKey);
		String bg = null;
		if(isTvScreen()) {
			if(getConfig().mobile.containsKey(imageKey+"TV"))
				bg = (String) getConfig().mobile.get(imageKey+"TV");
		}

		if(bg == null && getConfig().mobile.containsKey(imageKey))
			bg = (String) getConfig().mobile.get(imageKey);

		if(bg == null && (imageKey.equals("backgroundImageRegistration") || imageKey.equals("backgroundImageLogin"))) {
			// login and registration screens get no fallback to the generic background
		}else if(bg == null && !imageKey.equals("backgroundImage")) {
			if(isTvScreen() && getConfig().mobile.containsKey("backgroundImageTV"))
				bg = (String) getConfig().mobile.get("backgroundImageTV");

			if(bg == null && getConfig().mobile.containsKey("backgroundImage"))
				bg = (String) getConfig().mobile.get("backgroundImage");
		}


		return bg;
	}

	public String getFacebookAppId() {

		if(getConfig().social.containsKey("facebook")) {
			Map _facebook = (Map) getConfig().social.get("facebook");
			if(_facebook.containsKey("applicationId")) {
				return (String) _facebook.get("applicationId");
			}
		}
		return null;
	}

	public String getLatestVersion() {
		try{
			if(getConfig().mobile.containsKey("androidLatestVersion")) {
				return (String) getConfig().mobile.get("androidLatestVersion");
			}
		}catch(Exception e){}

		return "";
	}

	public String getApkDownloadUrl() {
		return getConfig().mobile.containsKey("apkDownloadUrl") ? (String) getConfig().mobile.get("apkDownloadUrl") : "";
	}

	public String getApkBaseUrl(){
		return getConfig().mobile.containsKey("apkBaseUrl") ? (String) getConfig().mobile.get("apkBaseUrl") : "";
	}

	public boolean isTokenizationEnable() {
		boolean isTokenizationEnable = false;
		try{
			if(getConfig().mobile.containsKey("enableTokenization"))
				isTokenizationEnable = (boolean) getConfig().mobile.get("enableTokenization");
		}
		catch(Exception e){  e.printStackTrace();}
		return isTokenizationEnable;
	}

	/**
	 * Checks for a null config but not for a null mobile map; a non-Integer type value throws
	 * ClassCastException to the caller.
	 */
	public int getThemeType() {
		if(getConfig() != null && getConfig().mobile.containsKey("theme")) {
			HashMap _theme = (HashMap) getConfig().mobile.get("theme");
			if(_theme.containsKey("type")) {
				return (int) _theme.get("type");
			}
		}
		return MOBILE_THEME_TYPE_BASIC;
	}

	public String getBlockingImage() {
		return getConfig().mobile.containsKey("blockingImage") ? (String) getConfig().mobile.get("blockingImage") : null;
	}

	public String getBottomNavMenuBAckgroundImage() {
		return getConfig().mobile.containsKey("bottomNavMenuBackgroundImg") ? (String) getConfig().mobile.get("bottomNavMenuBackgroundImg") : null;
	}

	public String getPaidRequiredMessage() {
		try {
			return getConfig().mobile.containsKey("paidRequiredMessage") ? (String) getConfig().mobile.get("paidRequiredMessage") : null;
		}
		catch (Exception e) { }
		return null;
	}

	public String getExternalPaidUrlText() {
		return getConfig().mobile.containsKey("externalPaidUrl") ? (String) getConfig().mobile.get("externalPaidUrl") : null;
	}

	public boolean disableRegistration() {
		try {
			return (getConfig().mobile.containsKey("disableRegistration") && (boolean) getConfig().mobile.get("disableRegistration")) ? true : false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the platform's navigation_bar_height dimension; -1 when the resource does not exist.
	 */
	public int getNavigationBarHeight() {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen","android");
		if(resourceId > 0)
			return resources.getDimensionPixelSize(resourceId);
		else
			return -1;
	}

	/**
	 * Returns 0 when no drawable has that name, since getIdentifier signals absence with 0, and -1
	 * when the package resources cannot be loaded.
	 */
	public int getAppresources(Context _context, String drawable) {
		try {
			PackageManager m = _context.getPackageManager();
			String s = _context.getPackageName();
			Resources p = m.getResourcesForApplication(s);
			int resId = p.getIdentifier(drawable, "drawable",s);
			return resId;

		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public boolean showToolbarTitle() {
		try {
			return getConfig().mobile.containsKey("showToolbarTitle") ? (boolean) getConfig().mobile.get("showToolbarTitle") : true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Null config is checked first so this switch can be read before any config is loaded.
	 */
	public Boolean isUseCdnApi() {
		if(getConfig() != null) {
			try {
				return getConfig().mobile.containsKey("useCdnApi") ? (boolean) getConfig().mobile.get("useCdnApi") : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public Boolean isUseGalleryEntry() {
		try {
			return getConfig().mobile.containsKey("useGalleryEntry") ? (boolean) getConfig().mobile.get("useGalleryEntry") : false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean hasEpgPreviewOnStart() {
		boolean hasEpgPreviewOnStart = false;
		try{
			if(getConfig().mobile.containsKey("isEpgPreviewEnabled"))
				hasEpgPreviewOnStart = (boolean) getConfig().mobile.get("isEpgPreviewEnabled");
		}
		catch(Exception e){}
		return hasEpgPreviewOnStart;
	}

	public boolean isEpgTransparencyEnabled() {
		boolean isEpgTrasparencyEnabled = false;
		try{
			if(getConfig().mobile.containsKey("isEpgTransparencyEnabled"))
				isEpgTrasparencyEnabled = (boolean) getConfig().mobile.get("isEpgTransparencyEnabled");
		}
		catch(Exception e){}
		return isEpgTrasparencyEnabled;
	}

	/**
	 * Enabled only when the config flag is true and a user is logged in, using the same two checks
	 * as isUserLoggedIn.
	 */
	public Boolean isHistoryEnabled() {
		try {
			return (getConfig().mobile.containsKey("historyEnabled") && (boolean) getConfig().mobile.get("historyEnabled") && getCurrentUser() != null && sharedPreferences.isLoggedIn().get()) ? true : false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

  public Boolean isSwitchAccountEnabled() {
		try {
			return (getConfig().mobile.containsKey("enableSwitchAccount") && (boolean) getConfig().mobile.get("enableSwitchAccount")) ? true : false;
    }catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * No try block: a null config or a non-Integer type throws to the caller.
   */
  public int getTvThemeType() {
		if (getConfig().mobile.containsKey("tvTheme")) {
			HashMap _theme = (HashMap) getConfig().mobile.get("tvTheme");
			if (_theme.containsKey("type")) {
				return (int) _theme.get("type");
			}
		}
		return TV_THEME_TYPE_GALLERY_PLAY;
	}

	/**
	 * Any missing level, including a missing player map, ends in the catch and keeps "auto".
	 */
	public String getForcePlayerType() {

		String forcePlayerType = "auto";

		try{

			HashMap _player = null;
			if(getConfig().mobile.containsKey("player")) {
				_player = (HashMap) getConfig().mobile.get("player");
			}
			forcePlayerType = _player.get("forceType").toString();
		}catch (Exception e) {}

		return forcePlayerType;
	}

	/**
	 * Only an explicit true under player.upNextEnabled enables it.
	 */
	public Boolean getUpNextEnabled() {
		try {
			HashMap _player = null;
			if(getConfig().mobile.containsKey("player")) {
				 _player = (HashMap) getConfig().mobile.get("player");
			}
			return (_player != null && _player.containsKey("upNextEnabled") && (boolean) _player.get("upNextEnabled")) ? true : false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public Boolean getCatchUpEnabled() {
		try{
			if(getConfig().mobile.containsKey("catchUp")) {
				return (boolean) getConfig().mobile.get("catchUp");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public Boolean isEnableChannelMobileEpg() {
		return true;
	}

	/**
	 * On TV screens tvEpgTimeSlot wins when present; otherwise, on any screen, epgTimeSlot is
	 * used, and 0 means neither is configured.
	 */
	public Integer getEpgTimeSlot() {
		Integer timeSlot = 0;
		try{
			if(isTvScreen() && getConfig().channels.containsKey("tvEpgTimeSlot")){
				return (Integer)getConfig().channels.get("tvEpgTimeSlot");
			}
			else if(getConfig().channels.containsKey("epgTimeSlot")){
				timeSlot =(Integer) getConfig().channels.get("epgTimeSlot");
			}
		}catch(Exception e){

		}
		return timeSlot;
	}


	public String getLogoUrl() {
		try{
			return (String) getConfig().branding.get("logoUrl");
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing key unboxes null and throws, so branding defaults to shown.
	 */
	public boolean showChannelBranding() {
		try {
			return (boolean) getConfig().branding.get("showChannelBranding");

		}catch (Exception e) { }

		return true;
	}

	public Boolean isHideChannelName() {
		try{
			return getConfig().mobile.containsKey("hideChannelName")? (boolean) getConfig().mobile.get("hideChannelName"):false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the config's own map, not a copy; an empty new map means no inAppAdSdk entry.
	 */
	public HashMap getInAppAdSdkConfig() {
		try {
			if(getConfig().mobile.containsKey("inAppAdSdk")){
				return (HashMap) getConfig().mobile.get("inAppAdSdk");
			}
		}catch(Exception e){ }
		return new HashMap();
	}

	/**
	 * Empty string when the SDK map is empty; a map without tagId returns null.
	 */
	public String getInAppAdTagId() {
		try {
			if(getInAppAdSdkConfig().size() > 0){
				return (String) getInAppAdSdkConfig().get("tagId");
			}
		}catch(Exception e){ }
		return "";
	}

	public String getInAppAdPublisherId() {
		try {
			if(getInAppAdSdkConfig().size() > 0){
				return (String) getInAppAdSdkConfig().get("publisherId");
			}
		}catch(Exception e){ }
		return "";
	}

	public Boolean getOfflineModeEnabled() {
		try {
			return (getConfig().mobile.containsKey("offlineMode") && (boolean) getConfig().mobile.get("offlineMode")) ? true : false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True as soon as any bottom navigation item has type "audio"; getAudioMenu below returns that
	 * first item instead.
	 */
	public boolean isBottomPlayerEnabled() {
		try{
			List<HashMap<String, Object>> navMenu = getBottomNavMenu();
			if(navMenu != null) {
				for (HashMap<String, Object> item : navMenu) {
					if ("audio".equals(item.get("type"))) {
						return true;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	public HashMap<String, Object> getAudioMenu(){
		try{
			List<HashMap<String, Object>> navMenu = getBottomNavMenu();
			if(navMenu != null) {
				for (HashMap<String, Object> item : navMenu) {
					if ("audio".equals(item.get("type"))) {
						return item;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null, not an empty list, when bottomNavMenu is missing or the config cannot be read.
	 */
	public List<HashMap<String, Object>> getBottomNavMenu() {
		List<HashMap<String, Object>> navMenu = null;
		try {
			if (getConfig().mobile.containsKey("bottomNavMenu") ) {
				navMenu = (List<HashMap<String, Object>>)getConfig().mobile.get("bottomNavMenu");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return navMenu;
	}

	public String getEmbedPlayerSrc() {
		String embedPlayerSrc = "";
		try{

			HashMap _player = null;
			if(getConfig().mobile.containsKey("player")) {
				_player = (HashMap) getConfig().mobile.get("player");
			}

			embedPlayerSrc = _player.get("embedSrc").toString();
		}catch (Exception e) {}

		return embedPlayerSrc;
	}


	/**
	 * Reads the LogoutOnAppClose key; missing or unreadable values give false.
	 */
	public boolean getLogSessiongStatus(){
		Boolean logSession = false;
		try{
			if(getConfig().mobile.containsKey("LogoutOnAppClose")) {
				logSession = (boolean)getConfig().mobile.get("LogoutOnAppClose");
			}
		}catch(Exception ex){}
		return logSession;
	}

	/**
	 * Reads the config field directly instead of getConfig(); returns the supportUrl value, or an
	 * empty string when it is missing or the config is null.
	 */
	public String getSupportEmail() {
		try{
			if(config.mobile.containsKey("supportUrl")) {
				return config.mobile.get("supportUrl").toString();
			}
		}catch(Exception e){}
		return "";
	}

	public String getEmbedPlayerBaseUrl(){
		String embedPlayerBaseUrl = "";
		try{

			HashMap _player = null;
			if(getConfig().mobile.containsKey("player")) {
				_player = (HashMap) getConfig().mobile.get("player");
			}

			embedPlayerBaseUrl = _player.get("baseUrl").toString();
		}catch (Exception e) {}

		return embedPlayerBaseUrl;
	}


	private String originalUserAgent;

	/**
	 * An item is PPV-locked when its price parses to more than zero: "0.99" locks, "0", null or a
	 * non-numeric price does not.
	 */
	public boolean  isPpvLock(PvpEntryInfo item) {
		float price = 0;

		try {
			price = Float.parseFloat(item.price);
		}
		catch(Exception e) { }

		return (price > 0 ? true : false);
	}

	/**
	 * Any non-empty packageId locks the item to a package.
	 */
	public boolean isPackageLock(PvpEntryInfo item){
			return (item.packageId != null && !item.packageId.isEmpty() ? true : false);
	}

	/**
	 * The three title getters keep their built-in English default unless the config supplies a
	 * non-empty string.
	 */
	public String changeSettingsTitle() {
		String title = "Settings";
		try{
			if(getConfig().mobile.containsKey("changeSettingsTitle")) {
				String t = (String) getConfig().mobile.get("changeSettingsTitle");
				if(t!=null && !t.equals("")) {
					title = t;
				}
			}
		}
		catch (Exception e) { }

		return title;
	}

	public String getLoginTitle() {
		String title = "Login";
		try{
			if(getConfig().mobile.containsKey("changeLoginTitle")) {
				String t = (String) getConfig().mobile.get("changeLoginTitle");
				if(t!=null && !t.equals("")) {
					title = t;
				}
			}
		}
		catch (Exception e) { }

		return title;
	}

	public String getSignupTitle() {
		String title = "Sign Up";
		try{
			if(getConfig().mobile.containsKey("changeSignUpTitle")) {
				String t = (String) getConfig().mobile.get("changeSignUpTitle");
				if(t!=null && !t.equals("")) {
					title = t;
				}
			}
		}
		catch (Exception e) { }

		return title;
	}


	/**
	 * Matches the route name against item types ignoring case; returns 0 when nothing matches, the
	 * same as a match on the first item.
	 */
	public int getNavPositionByRouteName(String routeName) {
		List<HashMap<String, Object>> navMenu = getNavMenu();
		for(int i=0;i<navMenu.size();i++){
			Map<String, Object> item = navMenu.get(i);
			if(item.containsKey("type") && routeName.equalsIgnoreCase(item.get("type").toString())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A menu item without a type throws on the comparison and the whole check returns false.
	 */
	public boolean checkNavHistory() {
		try{
			List<HashMap<String, Object>> navMenu = getNavMenu();
			for (HashMap<String, Object> item : navMenu) {
				String type = (String) item.get("type");
				if (type.equalsIgnoreCase("userHistory")) {
					return true;
				}
			}
		}catch (Exception e){}
		return false;
	}


	public List<HashMap<String, Object>> getNavMenu() {

		List<HashMap<String, Object>> navMenu = null;

		try{
			List<HashMap> navMenuAndroid = (List<HashMap>)getConfig().mobile.get("navMenuAndroid");
			if(navMenuAndroid == null) {
				navMenuAndroid = (List<HashMap>)getConfig().mobile.get("navMenu");
			}
			navMenu = new ArrayList<>();
			if(!offlineMenu) {
					for (HashMap item : navMenuAndroid) {

						try{

							// Items requiring a newer app versionCode are skipped; a non-Integer
							// minVersionAndroid throws inside the per-item try and drops only that
							// item.
							if(item.containsKey("minVersionAndroid")) {
								int minVersion = (int) item.get("minVersionAndroid");
								if(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode < minVersion) continue;
							}

							navMenu.add(item);

						}catch (Exception e){}

					}

					if(!hideMenuSettings()) {
						HashMap<String, Object> settings = new HashMap();
						settings.put("type", "settings");
						settings.put("value", "settings");
						settings.put("label", changeSettingsTitle());
						navMenu.add(settings);
					}

					// Logout is offered only when isUserLoggedIn() would be true; otherwise login
					// is added unless hideLogin() is set.
					if(getCurrentUser() != null && sharedPreferences.isLoggedIn().get()) {
						HashMap<String, Object> logoutItem = new HashMap();
						logoutItem.put("type", "logout");
						logoutItem.put("value", "logout");
						logoutItem.put("label", "Logout");
						navMenu.add(logoutItem);
					} else {
						if(!hideLogin()) {
							HashMap<String, Object> loginItem = new HashMap();
							loginItem.put("type", "login");
							loginItem.put("value", "login");
							loginItem.put("label", "Login");
							navMenu.add(loginItem);
						}
					}
					if(getCopyrightText() != null) {
						HashMap<String, Object> copyrightItem = new HashMap();
						copyrightItem.put("type", "copyright");
						copyrightItem.put("value", "copyright");
						copyrightItem.put("label", getCopyrightText());
						navMenu.add(copyrightItem);
					}

				} else {
					HashMap<String, Object> offlineItem = new HashMap();
					offlineItem.put("type", "offline");
					offlineItem.put("value", "Offline");
					offlineItem.put("label", "Offline");
					navMenu.add(offlineItem);
				}
		}catch (Exception ex){
			navMenu = new ArrayList<>();
		}
		return navMenu;
	}

	/**
	 * A List argument is returned as is, and must be an ArrayList or the cast fails and an empty
	 * list is returned. A string is split on commas without trimming: "a,b" gives ["a","b"], "a,
	 * b" gives ["a"," b"]. Null gives an empty list.
	 */
	public ArrayList<String> processItemPackages(Object itemPackages) {
		try {
			if (itemPackages instanceof List) {
					return  (ArrayList<String>) itemPackages;
			} else {
				ArrayList<String> list = new ArrayList<>();

				String items = (String)itemPackages;
				if(items.contains(",")){
					String[] packages =items.split(",");
					for(String s : packages){
						list.add(s);
					}
				}else{
					list.add(items);
				}

				return list;
			}
		}catch (Exception ex){
			return new ArrayList<>();
		}
	}

	/**
	 * Logged-in users only. Bypass users pass; otherwise each package ID, or each part of a
	 * comma-joined ID, is matched against stored purchases with status 1. If none match, the first
	 * package ID found in packagePurchaseEntries decides with its stored Boolean, even when it is
	 * false.
	 */
	public boolean verifyUserPurchasePackage(ArrayList<String> packages){
		try {

				PvpUser user = getCurrentUser();
				if (user != null && sharedPreferences.isLoggedIn().get()) {

					boolean packagePurchase = false;

					if (userBypassPurchase()) {
						packagePurchase =  true;
					} else {

						List<PvpPurchase> locUserPurchases = PvpPurchase.getListFromString(sharedPreferences.userPurchases().get());

						if (locUserPurchases != null) {
							for (String packageId : packages) {
								if(!packageId.contains(",")) {
									for (PvpPurchase userPurchase : locUserPurchases) {
										if (packageId.equals(userPurchase.objectId) && userPurchase.status == 1) {
											packagePurchase =  true;
											break;
										}
									}
								}else{
									// The inner break only leaves the purchase scan for one part;
									// the remaining parts are still scanned, and the outer loop
									// stops via the check below.
									String[] entryPackages =packageId.split(",");
									for(int j=0;j<entryPackages.length;j++){
										String packageid = entryPackages[j];
										for (PvpPurchase userPurchase : locUserPurchases) {
											if (packageid.equals(userPurchase.objectId) && userPurchase.status == 1) {
												packagePurchase =  true;
												break;
											}
										}
									}
								}
								if(packagePurchase) break;
							}
						}
					}


					if(!packagePurchase){

						for (String packageId : packages) {
							if (packagePurchaseEntries.size() > 0 && packagePurchaseEntries.containsKey(packageId)) {

								packagePurchase =  packagePurchaseEntries.get(packageId).booleanValue();
								break;
							}
						}
					}

				return packagePurchase;
			}
		}catch (Exception ex){}
		return false;
	}

	/**
	 * A stored purchase with status 1 returns true unless the user bypasses; a cached entry then
	 * returns its Boolean, which can be false even for bypass users. PPV is checked before
	 * package; when neither decides, the result is whether the user bypasses.
	 */
	public boolean verifyUserPurchaseitem(PvpEntryInfo entry,String entryId){

			PvpUser user = getCurrentUser();
			if(user != null && sharedPreferences.isLoggedIn().get() ){

			boolean bypass = userBypassPurchase();
			boolean ppvPurchase = false;

			List<PvpPurchase> locUserPurchases = PvpPurchase.getListFromString(sharedPreferences.userPurchases().get());

			if(isPpvLock(entry)) {


				if (!bypass && locUserPurchases != null) {
					for (PvpPurchase userPurchase : locUserPurchases) {
						if (entryId.equals(userPurchase.objectId) && userPurchase.status == 1) {
							return true;
						}
					}
				}

				if (entryPurchasedEntries.size() > 0 && entryPurchasedEntries.containsKey(entryId)) {
					ppvPurchase = entryPurchasedEntries.get(entryId).booleanValue();
					return ppvPurchase;
				}
			}
			if( isPackageLock(entry)) {

				boolean packagePurchase = false;

				if (!bypass && locUserPurchases != null) {
					for (PvpPurchase userPurchase : locUserPurchases) {
						if (entry.packageId.equals(userPurchase.objectId) && userPurchase.status == 1) {
							return true;
						}
					}
				}

				if (packagePurchaseEntries.size() > 0 && packagePurchaseEntries.containsKey(entry.packageId)) {

					packagePurchase = packagePurchaseEntries.get(entry.packageId).booleanValue();
					return packagePurchase;
				}
			}
				return bypass;
		}

		return false;
	}

	public boolean userBypassPurchase(){
		// Requires the same login checks as isUserLoggedIn plus either the manager role or the
		// user's bypass flag.
		boolean bypass =getCurrentUser() != null && sharedPreferences.isLoggedIn().get() && (currentUser.hasRole(PvpUser.userRole.managerRole) || currentUser.bypassPurchaseRestriction());
		return bypass;
	}

	public String getPlayPageRelatedEntriesViewType(){
		String viewType = "category";
		try{
			if(getConfig().mobile.containsKey("playPageRelatedEntriesViewType") ) {
				String type =(String) getConfig().mobile.get("playPageRelatedEntriesViewType");
				if(type!=null && !type.equals("")) {
					viewType = type;
				}
			}
		}catch (Exception e){}
		return viewType;
	}

	public String getSearchViewType(){
		String viewType = "search";
		try{
			if(getConfig().mobile.containsKey("searchViewType") ) {
				String type =(String) getConfig().mobile.get("searchViewType");
				if(type!=null && !type.equals("")) {
					viewType = type;
				}
			}
		}catch (Exception e){}
		return viewType;
	}

	/**
	 * getActiveNetworkInfo is called twice and both calls must return a connected network; null
	 * means no active network.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Empties both purchase caches, so later checks fall back to stored purchases only; a failure,
	 * such as caches never created by init, is ignored.
	 */
	public void clearTempData(){
		try {
			entryPurchasedEntries.clear();
			packagePurchaseEntries.clear();
		}catch (Exception e){}
	}


	/**
	 * Uses PowerManager.isInteractive, which reports whether the device is in an interactive
	 * state.
	 */
	public boolean isScreenOn(){
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if(powerManager.isInteractive()) {
			return true;
		}
		return false;
	}

	/**
	 * Used by getCategoryLayoutHeight when a layout defines no categoryLayoutHeight of its own.
	 */
	public int getDefaultCategoryLayoutHeight(){
		return 25;
	}

	public boolean showEpgInfoPopup(){
		return true;
	}


}
