/*
 * Gathers device, app, OS, network and display facts behind the DeviceInformationResolver
 * interface. Version constants and Build fields are fixed when the instance is built. Values
 * needing a Context are lazy, each worked out once on first read from the Context of the injected
 * ContextProvider. getTotalRam, getDisplayData, getDeviceName and getIpAddress recompute on each
 * call. Lookups are wrapped in runCatching or try, so failures become null, false or a fallback
 * value instead of exceptions reaching the caller.
 */
package com.syritia.adplayer.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.DisplayData

import java.util.Locale
import java.util.concurrent.locks.Lock

import kotlin.concurrent.withLock
import kotlin.math.pow
import kotlin.math.sqrt

internal class DeviceInformationResolverImpl : DeviceInformationResolver {
    private companion object {
        private val TAG = DeviceInformationResolverObject.TAG
    }

    /**
     * The delegate is obtained while holding the shared lock when the instance is constructed;
     * every later read of contextProvider goes through that delegate.
     */
    private val contextProvider: ContextProvider by (lock.lock as Lock).withLock { di.inject(ContextProvider::class) }

    override val sdkVersionName = "1.5.0"
    override val sdkVersionCode = 17
    override val sdkVersionPurpose = "publish"
    override val sdkVersionCompatibility = "legacy"
    override val sdkVersionFullName = "1.5.0-legacy-publish"
    override val playerApiVersion = "2.3.2"
    override val sdkPlatform = "Android"
    /**
     * appName reads this value, so resolving appName also resolves bundleId first.
     */
    override val bundleId by lazy { DeviceInformationResolverObject.getBundleId(contextProvider.context) }
    override val appName by lazy { getAppName(contextProvider.context) }
    override val appVersionName by lazy { DeviceInformationResolverObject.getAppVersionName(contextProvider.context) }
    override val appVersionCode by lazy { DeviceInformationResolverObject.getAppVersionCode(contextProvider.context) }
    /**
     * Tests the FLAG_DEBUGGABLE bit; if applicationInfo cannot be read the result is false.
     */
    override val appDebug by lazy {
        runCatching {
            (contextProvider.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }.getOrDefault(false)
    }
    override val sdkDebug = false
    override val locale by lazy { getLocale(contextProvider.context) }
    override val country by lazy { getUserCountryByNetwork(contextProvider.context) }
    override val manufacturer: String = Build.MANUFACTURER
    override val model: String = Build.MODEL
    override val carrier by lazy { getCarrierName(contextProvider.context) }
    override val osVersion = Build.VERSION.RELEASE?.toDoubleOrNull()
    override val osApiLevel = Build.VERSION.SDK_INT
    @Suppress("DEPRECATION")
    override val connectionType by lazy { DeviceInformationResolverObject.getConnectionType(contextProvider.context) }
    /**
     * Being lazy, this and the other delegated values below keep their first-read result for the
     * life of the instance, so a later battery change is not reflected.
     */
    override val batteryLevel by lazy { DeviceInformationResolverObject.getBatteryLevel(contextProvider.context) }
    override fun getTotalRam(): Long? =
        runCatching {
            val memInfo = ActivityManager.MemoryInfo()
            val am = contextProvider.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            am?.getMemoryInfo(memInfo)
            // totalMem is in bytes, so dividing by 0x100000 gives whole mebibytes, e.g. 4294967296
            // bytes becomes 4096; without an ActivityManager the result is null.
            am?.let { memInfo.totalMem / 0x100000L }
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
    override val availableRam by lazy { DeviceInformationResolverObject.getAvailableRam(contextProvider.context) }
    override val isBatterySaving by lazy { DeviceInformationResolverObject.isBatterySaving(contextProvider.context) }
    override fun getDisplayData(): DisplayData =
        try {
            DisplayData(
                height = contextProvider.context.resources.displayMetrics.heightPixels,
                width = contextProvider.context.resources.displayMetrics.widthPixels,
                scale = contextProvider.context.resources.displayMetrics.density,
                screenSizeInches = getScreenSizeInches(contextProvider.context)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any failure reading the metrics yields an all-zero DisplayData.
            DisplayData(0, 0, 0f, 0f)
        }
    override val orientation: Int by lazy { DeviceInformationResolverObject.getOrientation(contextProvider.context) }

    private fun getAppName(context: Context) =
        runCatching {
            // No bundleId means no lookup and a null name.
            bundleId?.let { packageName ->
                val packageManager: PackageManager = context.packageManager
                val applicationInfo = try {
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                } catch (e: PackageManager.NameNotFoundException) {
                    log(TAG, "Cannot resolve app name", e)
                    // Leaves the runCatching lambda early, so a missing package gives null after
                    // logging.
                    return@runCatching null
                }
                // Only a plain String label is returned; any other CharSequence type yields null.
                packageManager.getApplicationLabel(applicationInfo)
                    ?.takeIf { it is String }
                    ?.let { it as String }
            }
        }.onFailure { e ->
            loge(TAG, "getAppName: ${e.message}", e)
        }.getOrNull()

    @Suppress("DEPRECATION")
    private fun getLocale(context: Context) = runCatching {
        // N and later take the first locale of the configured list. isO3Country turns it into a
        // three-letter code such as "USA"; a locale without one throws, and runCatching turns that
        // into null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            context.resources.configuration.locale
        }.isO3Country
    }.getOrNull()

    @SuppressLint("HardwareIds")
    private fun getUserCountryByNetwork(context: Context) = runCatching {
        // A missing service makes this hard cast throw, which ends as null.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The SIM country wins when it is exactly two characters, lowercased with Locale.US, e.g.
        // "US" becomes "us".
        telephonyManager.simCountryIso?.takeIf { it.length == 2 }?.lowercase(Locale.US)
            ?: if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                // The network country is a fallback only on non-CDMA phones; CDMA phones without a
                // usable SIM country get null.
                telephonyManager.networkCountryIso?.takeIf { it.length == 2 }?.lowercase(Locale.US)
            } else {
                null
            }
    }.getOrNull()

    private fun getCarrierName(context: Context): String? =
        runCatching {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
        }
            .onFailure { it.printStackTrace() }
            .getOrNull()

    override fun getDeviceName(): String? =
        runCatching {
            // The secure bluetooth_name is tried before the system device_name.
            Settings.Secure.getString(contextProvider.context.contentResolver, "bluetooth_name")
                ?: Settings.System.getString(contextProvider.context.contentResolver, "device_name")
        }.getOrNull()

    override fun getIpAddress(): String? =
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cManager = contextProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // Picks the first address of the active network that is not link-local, skipping
                // fe80:: style addresses; it may be IPv4 or IPv6.
                cManager?.getLinkProperties(cManager.activeNetwork)?.linkAddresses
                    ?.firstOrNull { !it.address.isLinkLocalAddress }?.address?.hostAddress
            } else {
                // Before M the IPv4 address comes from Wi-Fi only.
                val wifiManager = contextProvider.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                @Suppress("DEPRECATION")
                wifiManager
                    ?.connectionInfo
                    ?.ipAddress
                    ?.let { ip -> "%d.%d.%d.%d".format(ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff) }
            }
        }.onFailure { it.printStackTrace() }.getOrNull()

    // Returns -3 on number format errors and -2 on any other failure.
    private fun getScreenSizeInches(context: Context): Float =
        runCatching {
            // R and later measure the current window bounds; older versions measure the real
            // display size.
            val (screenWidth, screenHeight) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .currentWindowMetrics
                    .bounds
                // Each side in pixels divided by its dpi gives inches, and the diagonal follows
                // from Pythagoras before roundTo(1), e.g. 1080x1920 at 400 dpi gives 2.7 and 4.8,
                // about 5.5.
                Pair(bounds.width(), bounds.height())
            } else {
                @Suppress("DEPRECATION")
                Point()
                    .also {
                        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                            .defaultDisplay.getRealSize(it)
                    }
                    .let { Pair(it.x, it.y) }
            }
            (sqrt(
                (screenWidth / context.resources.displayMetrics.xdpi).pow(2) +
                        (screenHeight / context.resources.displayMetrics.ydpi).pow(2)
            )).roundTo(1)
        }.getOrElse {
            when (it) {
                is NumberFormatException -> -3f
                else -> -2f
            }
        }
}
