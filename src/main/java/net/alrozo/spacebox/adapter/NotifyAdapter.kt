/*
 * Binds notification rows: content, creation time, a label and icon chosen from the category, and
 * a dot shown only while the item is unchecked. Tapping an unchecked row sends user_id and the
 * notification id to checkNotification and, on success, posts MESSAGE_CHEAKED; taps on checked
 * rows do nothing. The item's checked flag is not changed here, so the dot stays until the row is
 * bound again with fresh data.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.Notify
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import com.google.gson.JsonObject
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class NotifyAdapter(context: Context) : SuperAdapter<Notify>(context, null, R.layout.item_mine_message) {

    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: Notify) {
        var holderView = holder.itemView

        var content: TextView = holderView.findViewById(ResourceIds.Id.note_content)
        content.text = item.content

        var type: TextView = holderView.findViewById(ResourceIds.Id.note_type)
        type.text = getCategoryName(item.category)

        var image: ImageView = holderView.findViewById(ResourceIds.Id.note_image)
        // The icon is a local mipmap from getCategoryIconRes, drawn with corners rounded to a
        // radius of 10.
        ImageLoader2.with(context).load(getCategoryIconRes(item.category))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(image)

        var time: TextView = holderView.findViewById(ResourceIds.Id.note_time)
        time.text = item.created_at

        // Both branches set the dot so a recycled row does not keep the previous item's read
        // state.
        if (item.checked) {
            ViewUtils.invisible(holderView.findViewById(ResourceIds.Id.read_dot))
        } else {
            ViewUtils.show(holderView.findViewById(ResourceIds.Id.read_dot))
        }

        holderView.setOnClickListener {
            if (!item.checked) {
                var json = JSONObject()
                json.put("user_id", UserSession.userId)
                json.put("id", item.id)
                var apiService = ApiClient.getInstance().createService(ApiService::class.java)
                apiService.checkNotification(ApiClient.JsonBodies.createBody(json.toString())).subscribe(object : ApiCallback<JsonObject>() {
                    override fun onError(throwable: Throwable) {
                        // A failed request is only logged; no event is posted.
                        Log.d("http error", "throwable==" + throwable);
                    }

                    override fun onSuccess(response: JsonObject) {
                        EventBus.getDefault().post(AppEvent.MESSAGE_CHEAKED)
                    }
                })
            }
        }
    }

    /**
     * Unknown categories get the fallback label "出错啦"; for example category 2 yields "优惠通知".
     */
    fun getCategoryName(category: Int): String {
        return when (category) {
            1 -> "系统通知"
            2 -> "优惠通知"
            3 -> "活动通知"
            else -> "出错啦"
        }
    }

    /**
     * Uses the same category numbers as getCategoryName, but unknown values fall back to the
     * system icon, so a bad category shows that icon beside the fallback label.
     */
    fun getCategoryIconRes(category: Int): Int {
        return when (category) {
            1 -> R.mipmap.note_system
            2 -> R.mipmap.note_coupon
            3 -> R.mipmap.note_event
            else -> R.mipmap.note_system
        }
    }
}
