/*
 * Runs a started service that takes a single location fix with the AMap SDK, stores the resolved
 * place in CampusConfig and then asks the API for a customer-service phone number for the city.
 * onStartCommand builds a client and its option, then starts locating. The listener fills
 * CampusConfig and posts an AddressEvent only when it can derive a place name. Whether or not the
 * fix succeeded, it then calls queryServicePhone, whose success and error callbacks both call
 * stopSelf to end the service.
 */
package net.alrozo.spacebox.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.Coordinate
import net.alrozo.spacebox.data.PhoneData
import net.alrozo.spacebox.index.event.AddressEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

open class LocationService : Service() {
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command builds a new client and option before locating.
        setupClient()
        startLocation()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun setupClient() {
        locationClient = AMapLocationClient(applicationContext)
        locationOption = buildOption()
        locationClient!!.setLocationOption(locationOption)
        locationClient!!.setLocationListener(locationListener)
    }

    private fun buildOption(): AMapLocationClientOption {
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isGpsFirst = false
        // Values are in milliseconds, so the network timeout is 30 seconds.
        option.httpTimeOut = 30000
        option.interval = 2000
        option.isNeedAddress = true
        // One fix per start; the listener then calls queryServicePhone, whose callbacks stop the
        // service.
        option.isOnceLocation = true
        option.isOnceLocationLatest = false
        // This setter is static, so the protocol choice applies to every client in the process,
        // not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        option.isSensorEnable = false
        option.isWifiScan = true
        option.isLocationCacheEnable = true
        option.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT
        return option
    }

    private fun startLocation() {
        locationClient!!.setLocationOption(locationOption)
        locationClient!!.startLocation()
    }

    private val locationListener = AMapLocationListener { location ->
        if (location != null && location.errorCode == 0) {
            // The name is the street plus its number with no separator, so street "Main Rd" and
            // number "12" give "Main Rd12". If the street is empty, the AOI name is used instead,
            // without a number.
            var name = location.street
            if (TextUtils.isEmpty(name)) {
                name = location.aoiName
            } else {
                if (!TextUtils.isEmpty(location.streetNum)) {
                    name += location.streetNum
                }
            }
            // With no usable name, nothing is stored and no event is posted, but the phone lookup
            // below still runs with whatever city CampusConfig already held.
            if (!TextUtils.isEmpty(name)) {
                // 缓存地址信息
                CampusConfig.schoolName = name
                CampusConfig.address = location.address
                CampusConfig.coordinate = Coordinate(location.longitude, location.latitude)
                CampusConfig.city = location.city
                CampusConfig.province = location.province
                // The user's chosen city and province are overwritten with the values from this
                // fix.
                CampusConfig.choiceCity = CampusConfig.city!!
                CampusConfig.choiceProvince = CampusConfig.province!!

                // 广播当前位置信息
                val event = AddressEvent(name)
                EventBus.getDefault().post(event)
            }
        }

        // 按城市查询客服电话
        queryServicePhone()
    }

    fun queryServicePhone() {
        val param = JSONObject()
        // If the city is null, org.json's put removes the key, so the request body is an empty
        // JSON object.
        param.put("city", CampusConfig.city)
        val service = ApiClient.getInstance().createService(ApiService::class.java)
        service.getCustomerServicePhone(ApiClient.JsonBodies.createBody(param.toString()))
                .subscribe(object : ApiCallback<PhoneData>() {
                    override fun onSuccess(result: PhoneData) {
                        // A false status leaves the stored service number unchanged.
                        if (result.status) {
                            UserSession.serviceNumber = result.phone
                        }

                        stopSelf()
                    }

                    override fun onError(throwable: Throwable) {
                        stopSelf()
                    }
                })
    }
}
