/*
 * Binds each Reply into a row built from item_mine_box_reply, showing its image, room title, text,
 * duration and creation time, plus an unread dot driven by the checked flag. A tap on the row does
 * two independent things. For an unchecked reply, it sends a check request for the current user
 * and that reply id, and posts MESSAGE_CHEAKED on the EventBus when the server answers
 * successfully. If the reply carries a room id, it routes to /comment/all. The navigation does not
 * wait for the request, so it happens whether the request succeeds, fails or is skipped.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.Reply
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class BoxReplyAdapter(context: Context) : SuperAdapter<Reply>(context,null,R.layout.item_mine_box_reply) {
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: Reply) {
        val convertView = holder.itemView
        // The radius of 10 goes to Glide's RoundedCorners, which works in pixels, so the visible
        // corner size varies with screen density.
        val requestBuilder =
            ImageLoader2.with(context).load(item.content.image_url).apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
        requestBuilder.into(convertView.findViewById<ImageView>(ResourceIds.Id.rep_image))
        val titleView = convertView.findViewById<TextView>(ResourceIds.Id.rep_title)
        titleView.text = item.content.room_title
        val textView = convertView.findViewById<TextView>(ResourceIds.Id.rep_content)
        textView.text = item.content.text
        val durationView = convertView.findViewById<TextView>(ResourceIds.Id.rep_duration)
        durationView.text = item.content.time
        val timeView = convertView.findViewById<TextView>(ResourceIds.Id.rep_time)
        timeView.text = item.created_at
        // Both branches are needed because rows are recycled: a view last bound to an unread reply
        // must have its dot hidden again.
        if (item.checked) {
            ViewUtils.hide(convertView.findViewById(ResourceIds.Id.read_dot))
        } else {
            ViewUtils.show(convertView.findViewById(ResourceIds.Id.read_dot))
        }
        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // currently shows.
        convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!item.checked) {
                    //更改消息状态
                    val requestJson = JSONObject().apply {
                        put("user_id", UserSession.userId)
                        put("id", item.id)
                    }
                    ApiClient.getInstance().createService(ApiService::class.java)
                        .checkNotification(ApiClient.JsonBodies.createBody(requestJson.toString()))
                        .subscribe(object : ApiCallback<JsonObject>() {
                            override fun onSuccess(result: JsonObject) {
                                EventBus.getDefault().post(AppEvent.MESSAGE_CHEAKED)
                            }

                            override fun onError(throwable: Throwable) {
                                // A failure is only logged and no event is posted.
                                Log.d("http error", "throwable==" + throwable)
                            }
                        })
                }
                // The route is skipped when either param or room_id is null.
                val roomId = item.param?.room_id
                if (null != roomId) {
                    ARouter.getInstance().build("/comment/all").withInt("roomId", roomId).navigation()
                }
            }
        })


    }
}
