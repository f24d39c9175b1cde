/*
 * Lets the user pick a university, offering the current campus location, saved history, and
 * recommendations and cities fetched from the server for one city and province. Every pick is
 * posted as a UniversityEvent on the default EventBus. This activity is itself subscribed, so
 * universityChange receives its own events, stores the university in the local database and closes
 * the screen. onCreate reads the intent's flag and search parameters first, because initViews
 * builds the adapter with that flag and the first server load uses those parameters. Typing in the
 * search box filters the universities last loaded from the server.
 */
package net.alrozo.spacebox.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_change_address.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.UniversityListAdapter
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.AddressData
import net.alrozo.spacebox.data.City
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.data.University
import net.alrozo.spacebox.event.UniversityEvent
import net.alrozo.spacebox.helper.SpaceBoxDatabaseHelper
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundResource
import org.json.JSONException
import org.json.JSONObject

class ChangeAddressActivity : BaseActivity() {

    /**
     * Read from the "map_event_flag" extra (false when absent), handed to the adapter and copied
     * unchanged into every UniversityEvent posted here.
     */
    private var mapEventFlag = false
    /**
     * City and province of the current listing; recommendation chips post these instead of the
     * university's own fields, and a city chip overwrites them before reloading.
     */
    private lateinit var selectCity: String
    private lateinit var selectProvince: String
    private lateinit var sql: SpaceBoxDatabaseHelper
    lateinit var mUniversityListAdapter: UniversityListAdapter
    private lateinit var searchParam: SearchParam

    /**
     * Shared by the back view and the current-address label; clicks on any other view do nothing.
     */
    private val clickListener = View.OnClickListener { view ->
        if (view == backView) {
            finish()
        } else if (view == currentAddress) {
            // Builds a University from CampusConfig, using schoolName for both name arguments and
            // 0 for the second; the !! assertions throw if schoolName, city or province is null.
            EventBus.getDefault().post(UniversityEvent(University(CampusConfig.schoolName!!, 0, CampusConfig.city!!, CampusConfig.province!!, CampusConfig.schoolName!!, CampusConfig.coordinate.longitude, CampusConfig.coordinate.latitude), mapEventFlag, CampusConfig.city!!, CampusConfig.province!!))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any chip exists, so every click reaches universityChange; it is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_change_address)
        mapEventFlag = intent.getBooleanExtra("map_event_flag", false)
        // The "searchParam" extra must be present, since its choiceCity and choiceProvice seed the
        // first load below.
        searchParam = intent.getParcelableExtra("searchParam")
        // Must come after mapEventFlag is read, because the adapter receives the flag when it is
        // constructed.
        initViews()
        selectCity = searchParam.choiceCity
        selectProvince = searchParam.choiceProvice
        loadAddressData(selectCity, selectProvince)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun universityChange(address: UniversityEvent) {
        sql.insertUniversity(address.university)
        finish()
    }

    private fun initViews() {
        sql = SpaceBoxDatabaseHelper(applicationContext)
        mUniversityListAdapter = UniversityListAdapter(applicationContext, mapEventFlag)
        backView.setOnClickListener(clickListener)
        // Kotlin string concatenation shows "null" here when schoolName is null.
        currentAddress.text = "当前位置：" + CampusConfig.schoolName
        currentAddress.setOnClickListener(clickListener)
        val dividerItemDecoration = DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ColorDrawable(ContextCompat.getColor(applicationContext, R.color.secondTitleText)))
        searchList.addItemDecoration(dividerItemDecoration)
        searchList.layoutManager = LinearLayoutManager(applicationContext)
        searchList.adapter = mUniversityListAdapter

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Filters the adapter's full loaded list by case-sensitive substring; for example,
            // with "North College" and "South Campus" loaded, typing "Campus" shows only the
            // second. Clearing the text hides the results panel and calls the adapter's clear.
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                if (keyword.isNotEmpty()) {
                    ViewUtils.show(searchListLayout)
                    val universityList = ArrayList<University>()
                    for (university in mUniversityListAdapter.getUniversities()) {
                        if (university.name.contains(keyword)) {
                            universityList.add(university)
                        }
                    }
                    mUniversityListAdapter.showSearchResult(universityList)
                } else {
                    ViewUtils.hide(searchListLayout)
                    mUniversityListAdapter.clear()
                }
            }
        })

        //History
        recentAddressLayout.removeAllViews()
        // History rows come from the database; a null or empty result leaves the history layout
        // empty, and each chip posts the saved university with its own city and province.
        val universities = sql.queryUniversities()
        if (universities != null && universities.isNotEmpty()) {
            for (university in universities) {
                val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Inflated without a parent, so the size comes from the layoutParams passed to
                // addView.
                val itemView = layoutInflater.inflate(R.layout.item_search_filter_textview, null)
                val filterTextView = itemView.findViewById<TextView>(R.id.filterTextView)
                filterTextView.text = university.name
                filterTextView.setOnClickListener({
                    EventBus.getDefault().post(UniversityEvent(university, mapEventFlag, university.city, university.province))
                })
                recentAddressLayout.addView(itemView, layoutParams)
            }
        }
    }

    /**
     * Sends province and city as a JSON body; a JSONException is only printed, and the request is
     * still sent.
     */
    private fun loadAddressData(city: String, province: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("province", province)
            jsonObject.put("city", city)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        val requestBody = ApiClient.JsonBodies.createBody(jsonObject.toString())
        apiService.getAddressRecommendation(requestBody).subscribe(this, object : ApiCallback<AddressData>() {
            // Errors are ignored, so all layouts keep whatever they showed before.
            override fun onError(throwable: Throwable) {

            }

            override fun onSuccess(result: AddressData) {
                // The search source is replaced even when the new list is null or empty, but
                // recommendLayout is cleared only when the list has items, so old recommendation
                // chips stay otherwise.
                mUniversityListAdapter.setUniversities(result.universityList)
                if (result.universityList != null && result.universityList.isNotEmpty()) {
                    recommendLayout.removeAllViews()
                    for (item in result.universityList) {
                        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val itemView = layoutInflater.inflate(R.layout.item_search_filter_textview, null)
                        val filterTextView = itemView.findViewById<TextView>(R.id.filterTextView)
                        filterTextView.text = item.name
                        filterTextView.setOnClickListener({
                            EventBus.getDefault().post(UniversityEvent(item, mapEventFlag, selectCity, selectProvince))
                        })
                        recommendLayout.addView(itemView, layoutParams)
                    }
                }
                if (result.cityList != null && result.cityList.isNotEmpty()) {
                    // Appends the fixed placeholder entry to the server's list, and only when that
                    // list is non-empty; the placeholder gets a dashed background and no click
                    // listener.
                    result.cityList.add(City("其他城市开发中", ""))
                    pickCityLayout.removeAllViews()
                    for (pickCity in result.cityList) {
                        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val itemView = layoutInflater.inflate(R.layout.item_search_filter_textview, null)
                        val filterTextView = itemView.findViewById<TextView>(R.id.filterTextView)
                        filterTextView.text = pickCity.city
                        if (pickCity.city == "其他城市开发中") {
                            filterTextView.backgroundResource = R.drawable.shape_rect_dash_a9a9a9
                        } else {
                            filterTextView.setOnClickListener({
                                // Tapping the selected city does nothing; tapping another city
                                // updates the selection and reloads, which rebuilds this row and
                                // marks the new city selected.
                                if (!it.isSelected) {
                                    selectCity = pickCity.city
                                    selectProvince = pickCity.province
                                    loadAddressData(pickCity.city, pickCity.province)
                                }
                            })
                        }
                        // Compares against this call's arguments, so a chip is marked selected
                        // only when both its city and its province match the request.
                        if (pickCity.city == city && pickCity.province == province) {
                            filterTextView.isSelected = true
                        }
                        pickCityLayout.addView(itemView, layoutParams)
                    }
                }
            }
        })
    }
}
