/*
 * Gives ids that describe this device and install, read through the service's context and
 * preferences.
 */
package games.my.mrgs.internal.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.appsflyer.AppsFlyerLib
import games.my.mrgs.MRGSDevice
import games.my.mrgs.internal.MRGServiceImpl
import java.util.UUID

/** The device's Android id. */
@SuppressLint("HardwareIds")
fun MRGSDevice.getDeviceId(): String? =
    Settings.Secure.getString(MRGServiceImpl.getInstance().context.contentResolver, Settings.Secure.ANDROID_ID)

object DeviceUtils {
    private const val VENDOR_ID = "games.my.mrgs.vendor_id"

    @JvmStatic
    fun getAppsFlyerId(): String? = AppsFlyerLib.getInstance().getAppsFlyerUID(MRGServiceImpl.getInstance().context)

    /** No advertising id is known without the advertising services. */
    @JvmStatic
    fun getAdvertisingId(): String? = null

    /** An id made once for this install. */
    @JvmStatic
    @Synchronized
    fun getVendorId(): String {
        val preferences = MRGServiceImpl.getInstance().preferences
        // apply writes to disk later but updates the in-memory preferences at once, so the next
        // call already sees the id.
        return preferences.getString(VENDOR_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(VENDOR_ID, it).apply() }
    }
}
