package com.payment.paymentsdk.network.models.request

import com.google.gson.annotations.SerializedName

/** The device and app facts DeviceInfoProvider collects for a payment request. */
data class DeviceInfoPayload(
    @field:SerializedName("adv_id") val advId: String,
    @field:SerializedName("app_package_name") val appPackageName: String,
    @field:SerializedName("os_name") val osName: String,
    @field:SerializedName("manufacturer") val manufacturer: String,
    @field:SerializedName("model") val model: String,
    @field:SerializedName("imei") val imei: String,
    @field:SerializedName("os_version") val osVersion: String,
    @field:SerializedName("os_build_version") val osBuildVersion: String,
    @field:SerializedName("app_version") val appVersion: String?,
    @field:SerializedName("sdk_version") val sdkVersion: String,
    @field:SerializedName("timestamp") val timestamp: String,
    @field:SerializedName("screen_width") val screenWidth: String,
    @field:SerializedName("screen_height") val screenHeight: String,
    @field:SerializedName("locale") val locale: String,
    @field:SerializedName("language") val language: String,
    @field:SerializedName("connection_type") val connectionType: String
)
