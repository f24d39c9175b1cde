/*
 * Shows a map in one of two modes chosen by the "onlyLocate" intent extra: a single highlighted
 * spot, or a room search around a chosen address. In search mode, onCreate sends a search built
 * from the SearchParam extra. A successful reply fills a horizontal list and places price markers,
 * one per apartment. Tapping a marker redraws every marker with that one selected and scrolls the
 * list to the room index stored on it. A selected UniversityEvent updates the SearchParam and runs
 * the search again.
 */
package net.alrozo.spacebox.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.google.gson.Gson
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_map.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.HorizontalRoomListAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.Coordinate
import net.alrozo.spacebox.data.Room
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.data.SearchResult
import net.alrozo.spacebox.event.UniversityEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MapActivity : BaseActivity() {
    private lateinit var aMap: AMap
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0
    private var searchParam: SearchParam? = null
    private var onlyLocate: Boolean = false
    private lateinit var roomListAdapter: HorizontalRoomListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_map)
        mapView.onCreate(savedInstanceState)
        searchParam = intent.getParcelableExtra("searchParam")

        // Both coordinates default to 0.0 when the extras are absent.
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        onlyLocate = intent.getBooleanExtra("onlyLocate", false)
        // In search mode the intent coordinates are replaced by CampusConfig.coordinate, and
        // searchParam must be present or the !! calls throw.
        if (!onlyLocate) {
            longitude = CampusConfig.coordinate.longitude
            latitude = CampusConfig.coordinate.latitude
            val city = searchParam!!.choiceCity
            val address = searchParam!!.choiceAddress
            val coordinate = searchParam!!.choiceCoordinate
            requestRooms(city, address, coordinate)
        }
        initMap(longitude, latitude)
    }

    /**
     * Builds the JSON search body for page 1. A JSONException is only printed, so the request is
     * still sent with whatever fields were put before it.
     */
    private fun requestRooms(city: String?, address: String?, coordinate: Coordinate) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("start_time", searchParam!!.startTime)
            jsonObject.put("end_time", searchParam!!.endTime)
            jsonObject.put("reservation_type", searchParam!!.timeType)
            jsonObject.put("duration", searchParam!!.duration)
            jsonObject.put("address", address)
            jsonObject.put("city", city)
            jsonObject.put("ordering", searchParam!!.ordering)
            jsonObject.put("coordinate", JSONObject(Gson().toJson(coordinate)))
            jsonObject.put("current_coordinate", JSONObject(Gson().toJson(CampusConfig.coordinate)))
            jsonObject.put("page", 1)

            val filters = JSONObject()
            val roomType = searchParam?.roomType
            // The category filter is added only for values above ROOM_NOTYPE; a null roomType
            // throws through the !!.
            if (roomType!! > SearchParam.ROOM_NOTYPE) {
                filters.put("category", searchParam!!.roomType)
            }

            val featureList = searchParam?.featureList
            // Feature ids are joined with commas, e.g. [3, 7] gives "3,7". The empty check
            // guarantees deleteCharAt always has a trailing comma to drop.
            if (!featureList!!.isEmpty()) {
                val sb = StringBuilder()
                for (featureId in featureList) {
                    sb.append(featureId).append(",")
                }
                sb.deleteCharAt(sb.length - 1)
                filters.put("tag", sb.toString())
            }
            // The school filter is sent only when a value is set, so an unset school leaves the
            // filters object without it.
            if (searchParam?.schoolValue != null) {
                filters.put("school", searchParam?.schoolValue)
            }
            jsonObject.put("filters", filters)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val request = ApiClient.getInstance().createService(ApiService::class.java).searchRooms(ApiClient.JsonBodies.createBody(jsonObject.toString()))
        request.subscribe(object : ApiCallback<SearchResult>() {
            override fun onSuccess(result: SearchResult) {
                ViewUtils.show(mapList)
                // The list is cleared first, then filled from rooms or, failing that, from the
                // recommend list; with neither it stays hidden and the markers are removed.
                roomListAdapter.clear()
                if (result.roomList != null && !result.roomList.isEmpty()) {
                    roomListAdapter.addAll(result.roomList)
                    loadMarkers(result.roomList)

                } else if (result.recommendValue != null && result.recommendValue.recommendList != null && !result.recommendValue.recommendList.isEmpty()) {
                    roomListAdapter.addAll(result.recommendValue.recommendList)
                    loadMarkers(result.recommendValue.recommendList)
                } else {
                    ViewUtils.hide(mapList)
                    loadMarkers(emptyList())
                }
            }

            // On failure only the list is hidden; markers from an earlier search stay on the map.
            override fun onError(throwable: Throwable) {
                ViewUtils.hide(mapList)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // aMap is assigned in initMap, which onCreate always calls, so it is initialised by the
        // time the activity is destroyed.
        aMap.clear()
        mapView.onDestroy()
    }

    private fun initMap(longitude: Double, latitude: Double) {
        aMap = mapView.getMap()
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(6)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        // Location updates are requested every 2000 ms.
        myLocationStyle.interval(2000)
        aMap.setMyLocationStyle(myLocationStyle)
        val uiSettings = aMap.uiSettings
        uiSettings.isMyLocationButtonEnabled = true
        aMap.isMyLocationEnabled = true
        aMap.setOnMarkerClickListener(markerClickListener)

        // Locate mode draws a 500 m circle around the given point and zooms to level 13 after a
        // 300 ms delay, then hides the address label and the next arrow.
        if (onlyLocate) {
            Handler().postDelayed({
                val latLng = LatLng(latitude, longitude)
                aMap.addCircle(CircleOptions()
                        .center(latLng)
                        .radius(500.0)
                        .fillColor(Color.argb(0x66, 0xfc, 0x62, 0x7a))
                        .strokeColor(Color.argb(0xff, 0xff, 0xff, 0xff))
                        .strokeWidth(10f))
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 13f))

            }, 300)
            ViewUtils.hide(currentAddress)
            ViewUtils.hide(imageNext)
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 13f))
            currentAddress.text = searchParam!!.choiceAddress
            currentAddress.setOnClickListener(clickListener)

            // The adapter is created only in search mode, and only the search callback uses it.
            roomListAdapter = HorizontalRoomListAdapter(applicationContext, true, "map")
            roomListAdapter.setSearchParam(searchParam!!)

            mapList.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
            mapList.adapter = roomListAdapter
        }
        headTitleView.text = CampusConfig.city
        backView.setOnClickListener(clickListener)

    }

    /**
     * Dispatch is by view identity against the synthetic view references.
     */
    private val clickListener = View.OnClickListener {
        when (it) {
            backView -> finish()
            currentAddress -> {
                ARouter.getInstance().build("/address/change").withParcelable("searchParam", searchParam).withBoolean("map_event_flag", true).navigation()
            }
        }
    }



    private val markerClickListener = AMap.OnMarkerClickListener {
        // The tag is the Int index set in refreshMarkers. Returning true consumes the tap.
        val index = it.getObject() as Int
        refreshMarkers(index)
        mapList.scrollToPosition(index)
        true
    }

    /**
     * equals delegates to super, so two infos are equal only when they are the same instance.
     */
    private class MarkerInfo(var index: Int, val coordinate: Coordinate, val price: Float, private val apartmentId: Int) {

        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }
    }

    /**
     * Keyed by apartment id, so each apartment gets at most one marker.
     */
    private val markerInfos = HashMap<Int, MarkerInfo>()
    /**
     * Keeps the markers added to the map so refreshMarkers can remove them before redrawing.
     */
    private val markers = ArrayList<Marker>()

    private fun loadMarkers(data: List<Room>) {
        markerInfos.clear()
        // For empty data the range 0..-1 is empty, so the camera stays put and, with the map
        // cleared above, no markers are drawn.
        for (i in 0..data.size - 1) {
            val room = data[i]
            if (i == 0) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(room.coordinate.latitude, room.coordinate.longitude), 13f))
            }
            val info = MarkerInfo(i, room.coordinate, room.priceStudent, room.apartment_id)
            // one marker per apartment: the cheaper room's price, the first room's index
            if (markerInfos.containsKey(room.apartment_id)) {
                val markerItem = markerInfos[room.apartment_id]
                if (markerItem!!.price > room.priceStudent) {
                    markerInfos.put(room.apartment_id, info)
                    info.index = markerItem.index
                }
            } else {
                markerInfos.put(room.apartment_id, info)
            }
        }

        // -1 matches no index, because indices start at 0, so every marker is drawn unselected.
        refreshMarkers(-1)
    }

    private fun refreshMarkers(selectedIndex: Int) {
        if (!markers.isEmpty()) {
            for (m in markers) {
                m.remove()
            }
        }
        for (info in markerInfos) {
            val value = info.value
            // A tapped marker passes its own stored index, so exactly that apartment's marker is
            // drawn selected.
            val view = if (value.index == selectedIndex) {
                createMarkerView(value, true)
            } else {
                createMarkerView(value, false)
            }
            val markerOption = MarkerOptions()
            markerOption.position(LatLng(value.coordinate.latitude, value.coordinate.longitude))
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .title("")
                    .snippet("均价${resources.getString(R.string.rmb)}${value.price}/晚")
            val marker = aMap.addMarker(markerOption)
            // The list index travels with the marker so markerClickListener can scroll to it.
            marker.setObject(value.index)
            markers.add(marker)
        }
    }

    /**
     * A fresh view is inflated for every marker because fromView turns it into a bitmap. The
     * selected flag is set on both the price text and the triangle so state-dependent drawables
     * can change together.
     */
    private fun createMarkerView(info: MarkerInfo, selected: Boolean):View{
        val view = layoutInflater.inflate(R.layout.item_map_infowidonw, null)
        val price = view.findViewById<TextView>(R.id.item_map_window_text)
        price.text = "均价${resources.getString(R.string.rmb)}${info.price}/晚"
        price.isSelected = selected
        val triangle = view.findViewById<View>(R.id.item_map_window_triangle)
        triangle.isSelected = selected
        return view
    }

    /**
     * EventBus delivers this on the main thread; events with selected false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun universityChange(address: UniversityEvent) {
        if (address.selected) {
            val university = address.university
            currentAddress.text = university.address
            searchParam!!.choiceProvice = university.province
            searchParam!!.choiceCity = university.city
            headTitleView.text = university.city
            // The search is rerun with the university's own city, address and coordinate rather
            // than the values from the intent.
            requestRooms(university.city, university.address, Coordinate(university.longitude, university.latitude))
        }
    }
}
