/*
 * Binds each MallBase product into a cart row showing its name, its price and the quantity stored
 * in productMap under the item's id. The plus and minus buttons read the current count from
 * productMap on each click, change it by one, and post a MallProductEvent with the new count and
 * item on the default EventBus. The adapter only reads the map, so a row's count changes between
 * clicks only if something that receives the event updates the map.
 */
package net.alrozo.spacebox.index.adapter

import android.content.Context
import android.util.SparseArray
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.adapter_index_mall_cart.view.*
import net.alrozo.spacebox.event.MallProductEvent
import net.alrozo.spacebox.index.data.MallBase
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus

class MallCartAdapter(context: Context, private var productMap: SparseArray<MallProductEvent>):
        SuperAdapter<MallBase>(context, null, R.layout.adapter_index_mall_cart) {
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: MallBase) {
        with(holder.itemView){
            mallCartTitleView.text = item.name
            // VIP users see the VIP price when the item has one
            if (UserSession.isVip && item.vipPrice != null) {
                mallCartPriceView.text = this@MallCartAdapter.context.getString(R.string.rmb_format,
                        TextUtil.formatFloat(item.vipPrice!!))
            } else {
                mallCartPriceView.text = this@MallCartAdapter.context.getString(R.string.rmb_format,
                        TextUtil.formatFloat(item.price!!))
            }

            val id = item.id!!
            // An id missing from the map counts as zero.
            var count = productMap.get(id)?.count ?: 0
            mallCartProductNum.text = count.toString()
            // The selected state on the count and the minus button marks a positive quantity.
            mallCartProductNum.isSelected = count > 0
            mallCartMinusBtn.isSelected = count > 0

            mallCartMinusBtn.setOnClickListener {
                val id = item.id!!
                var count = productMap.get(id)?.count ?: 0
                // A zero count posts nothing. For example, a count of 1 becomes 0 and posts
                // MallProductEvent(0, item).
                if (count != 0) {
                    if (count > 0) {
                        count--
                        mallCartProductNum.text = count.toString()
                    }
                    mallCartProductNum.isSelected = count > 0
                    mallCartMinusBtn.isSelected = count > 0
                    EventBus.getDefault().post(MallProductEvent(count, item))
                }
            }

            mallCartPlusBtn.setOnClickListener {
                val id = item.id!!
                // The map is read again here rather than using the count captured at bind time.
                // For example, a stored 2 shows and posts 3.
                var count = productMap.get(id)?.count ?: 0
                count++
                mallCartProductNum.text = count.toString()
                mallCartProductNum.isSelected = count > 0
                mallCartMinusBtn.isSelected = count > 0
                EventBus.getDefault().post(MallProductEvent(count, item))
            }
        }
    }
}
