/*
 * Binds Room items into recommendation rows. Each row shows a title, an image sized to a fixed
 * ratio, promotion or availability text, a score, an address, a wrapped row of tag chips, and a
 * price with a time-slot label. A tap on the row routes to the room detail screen. The
 * useWorldDate flag and roomSource given at construction go unchanged into every detail request.
 * The chip views are rebuilt on every bind, and all of them share one layout-params object.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.data.Room
import net.alrozo.spacebox.helper.AppChannel
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import net.alrozo.spacebox.wecashlibrary.widget.FlowLayout

import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.jetbrains.anko.layoutInflater

class RoomListAdapter(context : Context, private val useWorldDate : Boolean, private var roomSource: String) : SuperAdapter<Room>(context,null, R.layout.adapter_item_index_recommend) {
    /**
     * Without the flag, rows pass useWorldDate = true to the detail screen.
     */
    constructor(context : Context, roomSource : String):this(context, true,roomSource)

    private val flagLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onBind(holder: SuperViewHolder?, viewType: Int, layoutPosition: Int, item: Room?) {
        holder!!.setText(R.id.adapter_item_index_recommend_name,item!!.title)
        val imageView = holder.findViewById(R.id.adapter_item_index_recommend_image) as ImageView

        //图片高度
        val layoutParams = imageView.layoutParams
        // The screen width, minus three 20 dp gaps, is scaled by 220/315 with integer division.
        // For example, a 1080 px screen at 3x density gives (1080 - 180) * 220 / 315 = 628 px.
        layoutParams.height = (SystemInfo.getScreenWidth(context) - SystemInfo.dipToPx(context, 20)* 3) * 220 / 315

        ImageLoader2.with(imageView).load(item.imgUrl).into(imageView)

        val availableTextView = holder.findViewById(R.id.adapter_item_index_recommend_available) as TextView
        val promotionTextView = holder.findViewById(R.id.adapter_item_index_recommend_promotion_text) as TextView
        // A promotion takes the place of the availability text. That text is cleared as well as
        // hidden, so a reused row shows nothing stale.
        if (item.salePromotion){
            promotionTextView.visibility = View.VISIBLE
            availableTextView.text = ""
            availableTextView.visibility = View.GONE
        }
        else{
            promotionTextView.visibility = View.GONE
            // Null or empty availability hides the text rather than showing a blank line.
            if (TextUtils.isEmpty(item.available)){
                availableTextView.text = ""
                availableTextView.visibility = View.GONE
            }
            else{
                availableTextView.visibility = View.VISIBLE
                availableTextView.text = item.available
            }
        }


        holder.setText(R.id.adapter_item_index_recommend_score,item.star.toString())

        // Only category 1 shows the address. Other categories hide it, which also resets a reused
        // row that had shown one.
        if (item.category == 1){
            holder.setVisibility(R.id.adapter_item_index_recommend_address, View.VISIBLE)
            holder.setText(R.id.adapter_item_index_recommend_address, item.address)
        }
        else{
            holder.setVisibility(R.id.adapter_item_index_recommend_address,View.GONE)
        }

        val flowLayout = holder.findViewById(R.id.adapter_item_index_recommend_layout_flags) as FlowLayout
        // Reused rows still hold the chips from their last item, so the chips are removed before
        // new ones are added.
        flowLayout.removeAllViews()

        // Distance and area always come first, followed by any features in list order.
        flowLayout.addView(createFlagView(item.distance.toString() + "km"), flagLayoutParams)
        flowLayout.addView(createFlagView(item.space.toString() + "㎡"), flagLayoutParams)

        if (item.features != null) {
            for (feature in item.features) {
                flowLayout.addView(createFlagView(feature), flagLayoutParams)
            }
        }

        // The price is the student price after the currency symbol, with a label chosen from the
        // reservation type and category appended.
        val label = AppChannel.timeSlotLabel(item.reservationType,item.category)
        holder.setText(R.id.adapter_item_index_recommend_price,context.getString(R.string.rmb) + TextUtil.formatFloat(item.priceStudent) + label)

        holder.itemView.setOnClickListener {
            // roomIndex is looked up in the current data at click time, so it reflects the list as
            // it is then, and it is -1 if the item is no longer there.
            ARouter.getInstance().build("/room/detail")
                    .withInt("roomId",item.roomId)
                    .withInt("reservationType", item.reservationType)
                    .withBoolean("useWorldDate", useWorldDate)
                    .withInt("roomIndex", getData().indexOf(item))
                    .withString("roomDistance", item.distance.toString())
                    .withString("roomSource",roomSource)
                    .navigation()
        }
    }

    private fun createFlagView(name: String): View {
        // Each chip is inflated with no parent, and its 5 dp right and top spacing is set on the
        // inner text view's margins.
        val inflater = context!!.layoutInflater
        val flagView = inflater.inflate(R.layout.adapter_item_index_recommend_flag, null)
        val nameTextView = flagView.findViewById(R.id.adapter_item_index_recommend_flag_text) as TextView?
        nameTextView!!.text = name
        val layoutParams = nameTextView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.rightMargin = context.resources.getDimensionPixelSize(R.dimen._5dp)
        layoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen._5dp)

        return flagView
    }
}
