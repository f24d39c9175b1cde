/*
 * Binds each saved room into a favourites row and turns taps into navigation or a removal request.
 * onBind fills the title, image, promotion or availability text, address, score, a row of chips
 * built by createFlagView, the booking buttons and the price, then wires click listeners. The row
 * tap and each booking button open "/room/detail" with roomSource "collect" and an empty
 * roomDistance, and differ only in reservationType. btn_favor calls removeFavor, which posts to
 * the API and, on a true status, raises REFRESH_FAVOR_LIST instead of editing this adapter's data.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.Room
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.jetbrains.anko.layoutInflater
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 我的收藏列表
 */
class FavorListAdapter(context: Context) : SuperAdapter<Room>(context, null, R.layout.item_favor_list) {

    /**
     * Rows are recycled, so each branch below sets visibility and text both ways; dropping one
     * side would let a row keep the state of the item bound to it before.
     */
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: Room) {

        holder.setText(R.id.adapter_item_index_recommend_name, item.title)
        val imageView = holder.findViewById(R.id.adapter_item_index_recommend_image) as ImageView
        ImageLoader2.with(imageView).load(item.imgUrl).into(imageView)
        val avaliabeTextView = holder.findViewById(R.id.adapter_item_index_recommend_available) as TextView   //空闲
        val promotionTextView = holder.findViewById(R.id.adapter_item_index_recommend_promotion_text) as TextView
        // A promotion takes priority: with salePromotion set, the availability text is cleared and
        // hidden even when available has a value; otherwise it shows only for non-empty text.
        if (item.salePromotion) {
            promotionTextView.visibility = View.VISIBLE
            avaliabeTextView.text = ""
            avaliabeTextView.visibility = View.GONE
        } else {
            promotionTextView.visibility = View.GONE
            if (TextUtils.isEmpty(item.available)) {
                avaliabeTextView.text = ""
                avaliabeTextView.visibility = View.GONE
            } else {
                avaliabeTextView.visibility = View.VISIBLE
                avaliabeTextView.text = item.available
            }
        }
        // Only category 1 shows an address line; other categories hide it without clearing the old
        // text.
        if (item.category == 1) {
            holder.setVisibility(R.id.adapter_item_index_recommend_address, View.VISIBLE)
            holder.setText(R.id.adapter_item_index_recommend_address, item.address)
        } else {
            holder.setVisibility(R.id.adapter_item_index_recommend_address, View.GONE)
        }

        holder.setText(R.id.adapter_item_index_recommend_score, item.star.toString())

        val flag = holder.findViewById(R.id.adapter_item_index_recommend_layout_flags) as LinearLayout
        // Clearing first stops chips piling up when a recycled row is bound again; the order is
        // distance with "km", space with "㎡", then each feature in list order, and a null features
        // list adds nothing more.
        flag.removeAllViews()
        flag.addView(createFlagView(item.distance.toString() + "km"))
        flag.addView(createFlagView(item.space.toString() + "㎡"))

        item.features?.let{
            it.forEach {
                flag.addView(createFlagView(it))
            }
        }

        // A state of 0 hides the three booking buttons and shows tv_not_ave; the row click below
        // tests the same value, so such a room opens no detail page.
        if (item.state == 0) { //房间不可用（隐藏相关按钮）
            ViewUtils.hide(holder.itemView.findViewById(ResourceIds.Id.btn_hour))
            ViewUtils.hide(holder.itemView.findViewById(ResourceIds.Id.btn_day))
            ViewUtils.hide(holder.itemView.findViewById(ResourceIds.Id.btn_night))
            ViewUtils.show(holder.itemView.findViewById(ResourceIds.Id.tv_not_ave))
        } else {
            ViewUtils.show(holder.itemView.findViewById(ResourceIds.Id.btn_hour))
            ViewUtils.show(holder.itemView.findViewById(ResourceIds.Id.btn_day))
            ViewUtils.show(holder.itemView.findViewById(ResourceIds.Id.btn_night))
            ViewUtils.hide(holder.itemView.findViewById(ResourceIds.Id.tv_not_ave))
        }

        // The unit is always the hourly "/时" here, whatever the room's own reservation type.
        holder.setText(R.id.adapter_item_index_recommend_price,
                context.getString(R.string.rmb) + TextUtil.formatFloat(item.priceStudent) + "/时")

        //跳转详情页
        holder.itemView.setOnClickListener {
            if (item.state != 0) {
                // roomIndex is the layoutPosition captured when the row was bound.
                ARouter.getInstance().build("/room/detail")
                        .withInt("roomId", item.roomId)
                        .withInt("reservationType", 1)
                        .withInt("roomIndex", layoutPosition)
                        .withString("roomDistance", "")
                        .withString("roomSource", "collect")
                        .navigation()
            }
        }
        //预约按钮
        holder.setOnClickListener(R.id.btn_hour) {
            // reservationType 1 is hourly. It matches the "/时" unit in HorizontalRoomListAdapter.
            ARouter.getInstance().build("/room/detail")
                    .withInt("roomId", item.roomId)
                    .withInt("reservationType", 1)
                    .withInt("roomIndex", layoutPosition)
                    .withString("roomDistance", "")
                    .withString("roomSource", "collect")
                    .navigation()
        }
        // btn_night sends reservationType 0 and btn_day below sends 2; these button listeners do
        // not test state and rely on the buttons being hidden for a state of 0.
        holder.setOnClickListener(R.id.btn_night) {
            ARouter.getInstance().build("/room/detail")
                    .withInt("roomId", item.roomId)
                    .withInt("reservationType", 0)
                    .withInt("roomIndex", layoutPosition)
                    .withString("roomDistance", "")
                    .withString("roomSource", "collect")
                    .navigation()
        }
        holder.setOnClickListener(R.id.btn_day) {
            ARouter.getInstance().build("/room/detail")
                    .withInt("roomId", item.roomId)
                    .withInt("reservationType", 2)
                    .withInt("roomIndex", layoutPosition)
                    .withString("roomDistance", "")
                    .withString("roomSource", "collect")
                    .navigation()
        }
        //取消收藏
        holder.setOnClickListener(R.id.btn_favor) {
            removeFavor(item.roomId)
        }
    }

    /**
     * Sends user_id from UserSession and room_id as a JSON body to removeFavorite; optBoolean
     * gives false for a missing status field, so such a response shows nothing.
     */
    fun removeFavor(roomId :Int) {
        var json = JSONObject()
        json.put("user_id", UserSession.userId)
        json.put("room_id", roomId)
        val apiService = ApiClient.getInstance().createService(ApiService::class.java)

        apiService.removeFavorite(ApiClient.JsonBodies.createBody(json.toString()))
                .subscribe(object : ApiCallback<JsonObject>() {
                    override fun onError(throwable: Throwable) {
                    }

                    override fun onSuccess(response: JsonObject) {
                        var res = JSONObject(response.toString())
                        if (res.optBoolean("status")) {
                            Toast.makeText(context, "移除成功", Toast.LENGTH_LONG).show()
                            // The adapter's data is left as is; the list changes only when a
                            // handler of REFRESH_FAVOR_LIST reloads it.
                            EventBus.getDefault().post(AppEvent.REFRESH_FAVOR_LIST)
                        }
                    }

                })
    }

    private fun createFlagView(value: String): View {
        //通过 Context 获取 LayoutInflater
        val view = context!!.layoutInflater.inflate(R.layout.adapter_item_index_recommend_flag, null)

        val tv = view.findViewById(R.id.adapter_item_index_recommend_flag_text) as TextView
        tv.text = value

        // rightMargin of _5dp separates adjacent chips in the flags row.
        val layoutParams = tv.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.rightMargin = context.resources.getDimensionPixelSize(R.dimen._5dp)

        return view
    }
}
