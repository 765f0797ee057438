package com.payment.paymentsdk.device

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import com.payment.paymentsdk.network.models.request.DeviceInfoPayload
import java.util.Date
import java.util.Locale

/**
 * Provides device and application information required for payment request metadata.
 *
 * This utility class collects system details such as OS version, device model,
 * manufacturer, application information, screen dimensions, locale, and network state.
 * The information is used to construct the [DeviceInfoPayload].
 *
 * @property activity Current activity used to access system services and display information.
 */
class DeviceInfoProvider(
    private val activity: Activity
) {

    /** @return Current device locale language code. */
    fun getLanguage(): String = Locale.getDefault().language

    /** @return Connection type such as WiFi or LTE. */
    fun getConnectionType(): String {
        // Any state other than Wi-Fi, including no connection at all, is reported as "lte".
        return if (NetworkUtils.isWifiConnected(activity)) "wifi" else "lte"
    }

    /**
     * Builds the [DeviceInfoPayload] object used for payment requests.
     */
    fun buildPayload(): DeviceInfoPayload {
        // advId and imei are always sent empty, and osBuildVersion carries the same release string
        // as osVersion.
        return DeviceInfoPayload(
            advId = "",
            appPackageName = getAppPackageName(),
            osName = getOsName(),
            manufacturer = getManufacturer(),
            model = getModel(),
            imei = "",
            osVersion = getOsVersion(),
            osBuildVersion = getOsVersion(),
            appVersion = getAppVersion(),
            sdkVersion = getSdkVersion(),
            timestamp = getCurrentTimeMillis().toString(),
            screenWidth = getScreenWidth().toString(),
            screenHeight = getScreenHeight().toString(),
            locale = getLanguage(),
            language = getSystemLanguage(),
            connectionType = getConnectionType()
        )
    }

    /** @return Package name of the application. */
    private fun getAppPackageName(): String = activity.packageName

    /** @return Operating system name. */
    private fun getOsName(): String = "Android"

    /** @return Device manufacturer. */
    private fun getManufacturer(): String = Build.MANUFACTURER

    /** @return Device model identifier. */
    private fun getModel(): String = Build.MODEL

    /** @return Android OS version. */
    fun getOsVersion(): String = Build.VERSION.RELEASE

    /**
     * Retrieves PackageInfo metadata for the application.
     *
     * @return PackageInfo object or null if the package manager is unavailable.
     */
    private fun getPackageInfo(): PackageInfo? {
        // Flags 0 request only the basic fields, which already include versionName.
        return activity.packageManager?.getPackageInfo(activity.packageName, 0)
    }

    /** @return Application version name. */
    private fun getAppVersion(): String? = getPackageInfo()?.versionName

    /** @return Payment SDK version. */
    private fun getSdkVersion(): String = "6.1.2"

    /** @return Unix timestamp in milliseconds. */
    private fun getCurrentTimeMillis(): Long = Date().time

    /** @return Screen width in pixels. */
    private fun getScreenWidth(): Int = getDisplayMetrics().widthPixels

    /** @return Screen height in pixels. */
    private fun getScreenHeight(): Int = getDisplayMetrics().heightPixels

    /**
     * Retrieves display metrics of the current device.
     *
     * Uses Android R+ APIs when available.
     *
     * @return DisplayMetrics containing screen dimensions.
     */
    private fun getDisplayMetrics(): DisplayMetrics {
        // If activity.display is null on R and above, the metrics keep their zero defaults, so
        // width and height are reported as 0.
        val displayMetrics = DisplayMetrics()

        // Real metrics include the system bars, while the older getMetrics path gives the app
        // window area, so the same device can report different sizes on different API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        return displayMetrics
    }

    /**
     * Retrieves the device system language.
     */
    private fun getSystemLanguage(): String {
        // Resources.getSystem() ignores any app-level locale override, so this can differ from
        // getLanguage(); locales[0] is the first preferred system locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Resources.getSystem().configuration.locales[0].language
        } else {
            @Suppress("DEPRECATION")
            Resources.getSystem().configuration.locale.language
        }
    }
}
