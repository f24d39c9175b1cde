/*
 * Binds rooms for a horizontal list on the map page, showing title, availability, image and a
 * price whose unit follows each room's reservationType. A row tap opens "/room/detail", but the
 * reservation type it sends comes from the SearchParam given to setSearchParam, not from the room,
 * together with the constructor's useWorldDate and source.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.data.Room
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder

/**
 * 地图页：水平房间列表
 */
class HorizontalRoomListAdapter(context: Context, private var useWorldDate: Boolean, private var source: String) : SuperAdapter<Room>(context, null, R.layout.adapter_item_map_list) {

    private var searchParam: SearchParam? = null

    fun setSearchParam(searchParam: SearchParam) {
        this.searchParam = searchParam
    }

    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: Room) {
        holder.setText(R.id.adapter_item_map_title, item.title)
        holder.setText(R.id.adapter_item_map_available, item.available)

        val imageView = holder.findViewById(R.id.adapter_item_map_image) as ImageView
        ImageLoader2.with(imageView).load(item.imgUrl).into(imageView)

        val reservationTypeString: String
        // 1 maps to "/时", 0 to "/晚" and 2 to "/日"; any other value leaves the price without a
        // unit.
        if (item.reservationType == 1) {
            reservationTypeString = "/时"
        } else if (item.reservationType == 0) {
            reservationTypeString = "/晚"
        } else if (item.reservationType == 2) {
            reservationTypeString = "/日"
        } else {
            reservationTypeString = ""
        }

        holder.setText(R.id.adapter_item_map_price,
                context.getString(R.string.rmb) + TextUtil.formatFloat(item.priceStudent) + reservationTypeString)
        holder.itemView.setOnClickListener {
            // setSearchParam must have been called before a row is tapped, because timeType is
            // read through a non-null assertion; roomDistance passes the room's distance as text.
            ARouter.getInstance().build("/room/detail")
                    .withInt("roomId", item.roomId)
                    .withInt("reservationType", searchParam!!.timeType)
                    .withBoolean("useWorldDate", useWorldDate)
                    .withInt("roomIndex", layoutPosition)
                    .withString("roomDistance", item.distance.toString())
                    .withString("roomSource", source)
                    .navigation()
        }
    }
}
