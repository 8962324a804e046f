/*
 * Collects device and app facts from a Context alone. Each platform call that can fail is wrapped
 * in runCatching, so a failure gives null, or "none" for the connection type, instead of throwing.
 * None of the functions keeps state.
 */
package com.syritia.adplayer.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import com.syritia.adplayer.BuildConfig

/**
 * The device facts that need only a Context, for callers that run before the SDK's dependencies
 * exist (the crash handler) and for [DeviceInformationResolverImpl].
 */
internal object DeviceInformationResolverObject {
    val TAG: String = "DeviceInformationResolver"

    const val sdkVersionCode = BuildConfig.SDK_VERSION_CODE

    fun getBundleId(context: Context): String? = runCatching { context.packageName }.getOrNull()

    fun getAppVersionName(context: Context): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context): Long? = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from API 28; older devices give the int versionCode widened to
        // Long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }.getOrNull()

    /**
     * "wifi", "cellular", "ethernet", "other" or "none".
     */
    @Suppress("DEPRECATION")
    fun getConnectionType(context: Context): String = runCatching {
        // activeNetworkInfo is null when there is no active network, which maps to "none".
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            info.type == ConnectivityManager.TYPE_MOBILE -> "cellular"
            info.type == ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }.getOrDefault("none")

    /**
     * In percent, null when unknown.
     */
    fun getBatteryLevel(context: Context): Int? = runCatching {
        // Registering a null receiver only returns the last sticky battery broadcast; nothing
        // stays registered.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Integer division truncates: a level of 45 on a scale of 50 gives 90, and a scale of 0
        // gives null instead of dividing by zero.
        if (level < 0 || scale <= 0) null else level * 100 / scale
    }.getOrNull()

    /**
     * In MiB.
     */
    fun getAvailableRam(context: Context): Long? = runCatching {
        val memInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memInfo)
        // 0x100000 is 1048576 bytes; for example, 3221225472 bytes available gives 3072.
        memInfo.availMem / 0x100000L
    }.getOrNull()

    /**
     * Null when the power service call fails.
     */
    fun isBatterySaving(context: Context): Boolean? = runCatching {
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
    }.getOrNull()

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    fun getOrientation(context: Context): Int = context.resources.configuration.orientation
}
