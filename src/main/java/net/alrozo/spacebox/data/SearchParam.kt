/*
 * Holds room search conditions and passes them between Android components as a Parcelable.
 * Location fields start from CampusConfig. reset clears only the filter fields. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package net.alrozo.spacebox.data

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import net.alrozo.spacebox.config.CampusConfig

/**
 * 搜索间的检索条件
 */
open class SearchParam() : Parcelable {
    companion object {
        const val ORDER_DEFAULT = "default"
        const val ORDER_DISTANCE = "distance"
        const val ORDER_PRICE = "price"
        const val ORDER_AREA = "area"

        const val ROOM_HOMESTAY =0 //住宿房间
        const val ROOM_HOTAL = 1 //酒店房间
        const val ROOM_NOTYPE = -1 //不限制房间

        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * rebuilding a SearchParam from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SearchParam> = object : Parcelable.Creator<SearchParam> {
            override fun createFromParcel(parcel: Parcel): SearchParam {
                return SearchParam(parcel)
            }

            override fun newArray(size: Int): Array<SearchParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    var timeType:Int = 1 //日期类型
    var roomType :Int =ROOM_NOTYPE// -1 不限住宿和酒店的房间，0: 住宿, 1 酒店
    var startTime:String? = null
    var endTime:String? = null
    var showTime:String? = null
    var duration =0.0f
    var ordering = ORDER_DEFAULT
    var schoolValue:String? = null
    var featureList = ArrayList<String>()
    /**
     * These defaults read CampusConfig, and !! throws if schoolName, city or province is null.
     * That config must be loaded before any SearchParam is built, even through the parcel
     * constructor, since it runs this() first.
     */
    var choiceAddress:String = CampusConfig.schoolName!! // 当前的地址
    var choiceName = CampusConfig.schoolName!! // 当前的名称
    var choiceCoordinate = CampusConfig.coordinate // 当前的坐标
    var choiceCity = CampusConfig.city!! // 城市
    var choiceProvice = CampusConfig.province!! // 省
    /**
     * Reads fields with the same types and in the same order that writeToParcel uses, so adding a
     * field means changing both in step.
     */
    constructor(parcel: Parcel) : this() {
        timeType = parcel.readInt()
        roomType = parcel.readInt()
        startTime = parcel.readString()
        endTime = parcel.readString()
        showTime = parcel.readString()
        duration = parcel.readFloat()
        ordering = parcel.readString()
        schoolValue = parcel.readString()
        featureList = parcel.createStringArrayList()
        choiceAddress = parcel.readString()
        choiceName = parcel.readString()
        choiceCoordinate = parcel.readParcelable(Coordinate::class.java.classLoader)
        choiceCity = parcel.readString()
        choiceProvice = parcel.readString()
    }

    /**
     * Restores filter defaults but leaves the choice location fields as they are. featureList is
     * emptied in place, so any other holder of that same list sees it emptied too.
     */
    fun reset(){
        //日期类型
         timeType = 1
         roomType =ROOM_NOTYPE
         startTime = null
         endTime = null
         showTime = null
         duration = 0.0f
         ordering = ORDER_DEFAULT
         schoolValue = null
        featureList.clear()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(timeType)
        parcel.writeInt(roomType)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(showTime)
        parcel.writeFloat(duration)
        parcel.writeString(ordering)
        parcel.writeString(schoolValue)
        parcel.writeStringList(featureList)
        parcel.writeString(choiceAddress)
        parcel.writeString(choiceName)
        parcel.writeParcelable(choiceCoordinate, flags)
        parcel.writeString(choiceCity)
        parcel.writeString(choiceProvice)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }
}
