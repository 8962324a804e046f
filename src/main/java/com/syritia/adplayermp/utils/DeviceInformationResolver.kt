/*
 * Declares the SDK, host app and device values that SDK code reads through di; nullable members
 * may have no value.
 */
package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.DiProvidable

/**
 * What the SDK reports about itself, the host app and the device.
 */
interface DeviceInformationResolver : DiProvidable {
    val sdkVersionName: String
    val sdkVersionCode: Int
    val sdkVersionPurpose: String
    val sdkVersionCompatibility: String
    val sdkVersionFullName: String
    /**
     * PlayerDataProvider sends this as the api parameter of both tag requests.
     */
    val playerApiVersion: String
    val sdkPlatform: String
    /**
     * PlayerDataProvider sends a null bundleId as an empty string inside ref1.
     */
    val bundleId: String?
    val appName: String?
    val appVersionName: String?
    val appVersionCode: Long?
    val appDebug: Boolean
    /**
     * When this is true, PlayerDataProvider passes the player page through DevHtmlTransformer.
     */
    val sdkDebug: Boolean
    val locale: String?
    val country: String?
    val manufacturer: String
    val model: String
    val carrier: String?
    val osVersion: Double?
    val osApiLevel: Int
    val connectionType: String
    val batteryLevel: Int?
    fun getTotalRam(): Long?
    val availableRam: Long?
    val isBatterySaving: Boolean?
    fun getDisplayData(): DisplayData
    val orientation: Int
    fun getDeviceName(): String?
    fun getIpAddress(): String?
}
