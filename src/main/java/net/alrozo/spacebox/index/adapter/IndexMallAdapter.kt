/*
 * Shows a mixed mall list of section titles, products and gift bags, picking each row's layout
 * from the item's runtime type. MallLayoutProvider maps each item to one of three view types and
 * layouts, and onBind fills the matching row. Product quantities are read from the shared
 * productMap, keyed by product id. The plus and minus buttons work out a new count from that map
 * and post a MallProductEvent on the default EventBus rather than writing to the map. Tapping a
 * gift bag opens the gift detail route and hands the item over as a sticky event.
 */
package net.alrozo.spacebox.index.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.event.MallProductEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadUrl
import net.alrozo.spacebox.index.data.GiftBag
import net.alrozo.spacebox.index.data.MallBase
import net.alrozo.spacebox.index.data.Product
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import org.byteam.superadapter.IMulItemViewType
import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus

/**
 * productMap is only read here, so the counts shown are whatever the map holds at bind time or
 * click time.
 */
class IndexMallAdapter(context: Context, private val productMap: SparseArray<MallProductEvent>) :
        SuperAdapter<MallBase>(context, null, IndexMallAdapter.MallLayoutProvider()) {

    /**
     * Rows are recycled, so each branch sets or clears every optional view instead of relying on
     * layout defaults.
     */
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: MallBase) {
        when (viewType) {
            MallLayoutProvider.TITLE_VIEW_TYPE -> {
                val titleTextView = holder.itemView.findViewById<TextView>(R.id.titleTextView)
                // Title rows use only the item's name.
                titleTextView.text = item.name
            }
            MallLayoutProvider.PRODUCT_VIEW_TYPE -> {
                if (item.hasLine) {
                    ViewUtils.show(holder.itemView.findViewById(R.id.mallProductLine))
                } else {
                    ViewUtils.hide(holder.itemView.findViewById(R.id.mallProductLine))
                }
                // imgUrl, price and id are forced non-null in this branch, so a product missing
                // any of them throws a NullPointerException during binding.
                holder.itemView.findViewById<ImageView>(R.id.mallProductImageView).loadUrl(item.imgUrl!!)

                holder.itemView.findViewById<TextView>(R.id.mallProductTitleView).text = item.name

                holder.itemView.findViewById<TextView>(R.id.mallProductPriceView).text = context.resources.getString(R.string.rmb_format, TextUtil.formatFloat(item.price!!))

                // The VIP price text and the layout around it are shown or hidden together, and a
                // null vipPrice hides both.
                if (item.vipPrice != null) {
                    ViewUtils.show(holder.itemView.findViewById(R.id.mallProductVIPPriceView))
                    ViewUtils.show(holder.itemView.findViewById(R.id.mallProductVIPLayout))
                    holder.itemView.findViewById<TextView>(R.id.mallProductVIPPriceView).text = context.resources.getString(R.string.rmb_format, TextUtil.formatFloat(item.vipPrice!!))
                } else {
                    ViewUtils.hide(holder.itemView.findViewById(R.id.mallProductVIPPriceView))
                    ViewUtils.hide(holder.itemView.findViewById(R.id.mallProductVIPLayout))
                }

                val id = item.id!!
                // A product with no entry in productMap shows 0. The number and the minus button
                // are selected only when the count is above 0.
                val count = if (productMap.get(id) == null) 0 else productMap.get(id).count

                holder.itemView.findViewById<TextView>(R.id.mallProductNum).text = count.toString()
                holder.itemView.findViewById<TextView>(R.id.mallProductNum).isSelected = (count > 0)

                holder.itemView.findViewById<ImageView>(R.id.mallMinusBtn).isSelected = count > 0

                //减号
                holder.itemView.findViewById<ImageView>(R.id.mallMinusBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // The count is read again from productMap at click time, not taken from
                        // the displayed text or the bind-time value. For example, with 3 in the
                        // map a tap shows 2 and posts an event carrying 2.
                        var num = if (productMap.get(item.id!!) == null) 0 else productMap.get(item.id!!).count
                        // At 0 nothing is changed or posted, so the posted count never goes below
                        // zero.
                        if (num == 0) return


                        if (num > 0) {
                            --num
                            holder.itemView.findViewById<TextView>(R.id.mallProductNum).text = num.toString()
                        }
                        holder.itemView.findViewById<TextView>(R.id.mallProductNum).isSelected = (num > 0)
                        holder.itemView.findViewById<ImageView>(R.id.mallMinusBtn).isSelected = (num > 0)
                        EventBus.getDefault().post(MallProductEvent(num, item, false))
                    }
                })

                //加号
                holder.itemView.findViewById<ImageView>(R.id.mallPlusBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // With no map entry the count starts from 0, so the first tap shows 1,
                        // selects the number and the minus button, and posts 1.
                        var num = if (productMap.get(item.id!!) == null) 0 else productMap.get(item.id!!).count
                        ++num
                        holder.itemView.findViewById<TextView>(R.id.mallProductNum).text = num.toString()

                        holder.itemView.findViewById<TextView>(R.id.mallProductNum).isSelected = (num > 0)

                        holder.itemView.findViewById<ImageView>(R.id.mallMinusBtn).isSelected = (num > 0)
                        EventBus.getDefault().post(MallProductEvent(num, item, false))
                    }
                })

            }
            MallLayoutProvider.GIFT_VIEW_TYPE -> {
                //更新数据

                if (item.hasLine) {
                    ViewUtils.show(holder.itemView.findViewById(R.id.mallGiftLine))
                } else {
                    ViewUtils.hide(holder.itemView.findViewById(R.id.mallGiftLine))
                }
                // Gift rows follow the same precondition as products: imgUrl and price must be
                // non-null or binding throws.
                holder.itemView.findViewById<ImageView>(R.id.mallGiftImageView).loadUrl(item.imgUrl!!)

                holder.itemView.findViewById<TextView>(R.id.mallGiftTitleView).text = item.name

                holder.itemView.findViewById<TextView>(R.id.mallGiftPriceView).text = context.resources.getString(R.string.rmb_format, TextUtil.formatFloat(item.price!!))

                if (item.vipPrice != null) {
                    ViewUtils.show(holder.itemView.findViewById(R.id.mallGiftVIPPriceView))
                    ViewUtils.show(holder.itemView.findViewById(R.id.mallGiftVIPLayout))
                    holder.itemView.findViewById<TextView>(R.id.mallGiftVIPPriceView).text = context.resources.getString(R.string.rmb_format, TextUtil.formatFloat(item.vipPrice!!))
                } else {
                    ViewUtils.hide(holder.itemView.findViewById(R.id.mallGiftVIPPriceView))
                    ViewUtils.hide(holder.itemView.findViewById(R.id.mallGiftVIPLayout))
                }

                // Cleared first so a recycled row never keeps another item's text. Items that are
                // not a GiftBag keep it empty and get no click listener set here.
                holder.itemView.findViewById<TextView>(R.id.mallGiftContentView).text = ""
                if (item is GiftBag) {
                    if (item.introduceList != null && item.introduceList.isNotEmpty()) {
                        // Only the content of the first introduce entry is shown, and an empty or
                        // null list leaves the text blank.
                        holder.itemView.findViewById<TextView>(R.id.mallGiftContentView).text = item.introduceList.get(0).content
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.mallGiftContentView).text = ""
                    }

                    // A new listener is attached on every bind, replacing the one from the row's
                    // previous item.
                    holder.itemView.findViewById<View>(R.id.giftClickView).setOnClickListener(GiftClickListener(item))
                }
            }
        }

    }

    private class MallLayoutProvider : IMulItemViewType<MallBase> {

        companion object {
            const val TITLE_VIEW_TYPE = 0
            const val PRODUCT_VIEW_TYPE = 1
            const val GIFT_VIEW_TYPE = 2

        }

        /**
         * Any view type other than the three constants yields -1, which is not a layout resource.
         */
        override fun getLayoutId(viewType: Int): Int {
            return when (viewType) {
                TITLE_VIEW_TYPE -> R.layout.adapter_index_mall_title
                PRODUCT_VIEW_TYPE -> R.layout.adapter_index_mall_product
                GIFT_VIEW_TYPE -> R.layout.adapter_index_mall_gift
                else -> -1
            }
        }

        /**
         * A Product maps to 1 and a GiftBag to 2. Anything else, including null, falls through to
         * the title type 0.
         */
        override fun getItemViewType(position: Int, item: MallBase?): Int {
            return if (item is Product) {
                PRODUCT_VIEW_TYPE
            } else if (item is GiftBag) {
                GIFT_VIEW_TYPE
            } else {
                TITLE_VIEW_TYPE
            }
        }

        /**
         * This value matches the number of view type constants declared above.
         */
        override fun getViewTypeCount(): Int {
            return 3
        }
    }


    /**
     * Keeps the bound item, so each gift row's click carries its own GiftBag.
     */
    private class GiftClickListener(val mallBase: MallBase) : View.OnClickListener {

        override fun onClick(v: View?) {

            ARouter.getInstance().build("/gift/detail").navigation()
            // A sticky post is kept by EventBus after it is delivered. This lets the detail screen
            // receive the item even if it registers only after navigation has started.
            EventBus.getDefault().postSticky(mallBase)

        }

    }

}
