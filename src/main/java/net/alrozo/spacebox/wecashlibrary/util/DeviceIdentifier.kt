/*
 * Builds a device identifier that stays the same for the app's install. getOrCreateUdid first
 * checks an in-memory cache, then the "android_udid" preference. Otherwise it joins the IMEI,
 * Android ID, serial and MAC address, hashes them with MD5 and stores the hex result. If nothing
 * was collected, a random UUID plus the current time is hashed instead. The getters are also
 * public for callers that want a single value.
 */
package net.alrozo.spacebox.wecashlibrary.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.util.UUID

/**
 * 用户设备的唯一型识别码
 */
class DeviceIdentifier {
    companion object {
        //系统唯一id
        private var udid = ""

        @SuppressLint("MissingPermission")
        fun getImei(context: Context): String {
            var result = ""
            // Without READ_PHONE_STATE the IMEI part is empty, and the telephony service is never
            // queried.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                result = tm.deviceId ?: ""
            }
            return result
        }

        fun getAndroidId(context: Context): String {
            return Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }

        fun getSerial(): String {
            return Build.SERIAL
        }

        fun getMacAddress(context: Context): String? {
            var macAddress: String? = null
            // From API 23 the MAC is read from the wlan0 network interface; on older versions it
            // comes from WifiManager's connection info.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 起从 wlan0 网卡读取 mac 地址
                try {
                    val all = NetworkInterface.getNetworkInterfaces()
                    while (all.hasMoreElements()) {
                        val nif = all.nextElement()
                        // Case-insensitive match, so "WLAN0" is accepted too; an interface with no
                        // hardware address is skipped.
                        if (!nif.name.equals("wlan0", true)) continue
                        val macBytes = nif.hardwareAddress ?: continue
                        if (macBytes.isNotEmpty()) {
                            val mac = StringBuilder()
                            for (b in macBytes) {
                                // Each byte becomes two uppercase hex digits and a colon, e.g.
                                // bytes 0x0A, 0xFF give "0A:FF:", and the trailing colon is
                                // removed below.
                                mac.append(String.format("%02X:", b))
                            }
                            if (mac.isNotEmpty()) {
                                mac.deleteCharAt(mac.length - 1)
                            }
                            macAddress = mac.toString()
                            break
                        }
                    }
                } catch (ex: SocketException) {
                    ex.printStackTrace()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            } else {
                val wifi = context
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val info = wifi.connectionInfo
                macAddress = info.macAddress
            }
            return macAddress
        }

        fun getOrCreateUdid(context: Context): String {
            return if (!TextUtils.isEmpty(udid)) udid else {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                // The stored value survives restarts, so a non-empty value is returned without
                // gathering device data again.
                udid = preferences.getString("android_udid", "")
                if (!TextUtils.isEmpty(udid)) return udid

                // StringBuilder appends a null part as the text "null".
                var deviceInfo = buildDeviceInfo(context)

                // The random fallback still gives a 32-character hash; it stays stable because the
                // result is stored below.
                if (TextUtils.isEmpty(deviceInfo)) {
                    deviceInfo = UUID.randomUUID().toString() + System.currentTimeMillis()
                }

                val md5 = MessageDigest.getInstance("MD5")
                md5.update(deviceInfo.toByteArray())
                udid = toHexString(md5.digest())
                // apply() writes asynchronously, but the in-memory udid is already set for calls
                // in this process.
                preferences.edit().putString("android_udid", udid).apply()
                return udid
            }
        }

        private fun buildDeviceInfo(context: Context): String {
            return StringBuilder().apply {
                append(getImei(context)).append(getAndroidId(context))
                    .append(getSerial()).append(getMacAddress(context))
            }.toString()
        }

        private fun toHexString(buffer: ByteArray): String {
            return StringBuilder(buffer.size).apply {
                for (byte in buffer) {
                    // Masking with 0xFF maps negative bytes to 0..255, e.g. -1 becomes "ff" rather
                    // than "ffffffff"; single digits such as "5" get a leading 0, so 16 MD5 bytes
                    // give 32 characters.
                    val hex = Integer.toHexString(0xFF and byte.toInt())
                    if (hex.length < 2) {
                        append(0)
                    }
                    append(hex)
                }
            }.toString()
        }
    }
}
