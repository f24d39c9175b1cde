/*
 * Shows a mall list with a banner header, lets the user build a cart of selected products, and
 * pays for the cart through a WeChat payment handler. The selection lives in one SparseArray keyed
 * by product id, and the same array is handed to both the list adapter and the cart adapter.
 * Entries are added only in operateProduct, which receives EventBus MallProductEvent messages.
 * After every change, refreshCart recomputes the badge, totals and VIP line from that array and
 * feeds the cart list; an empty array falls through to clearCart, which resets all of it and
 * collapses the cart. Paying posts the selection to the server and hands the returned data to the
 * payment handler, and a PayResultEvent of type 2 clears the cart.
 */
package net.alrozo.spacebox.index.fragments

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import com.youth.banner.Banner
import net.alrozo.spacebox.BaseFragment
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.config.RouteMap
import net.alrozo.spacebox.data.MallPayData
import net.alrozo.spacebox.event.MallProductEvent
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.index.adapter.IndexMallAdapter
import net.alrozo.spacebox.index.adapter.MallCartAdapter
import net.alrozo.spacebox.index.data.IndexMall
import net.alrozo.spacebox.index.data.MallBase
import net.alrozo.spacebox.pay.PayHandlerFactory
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import net.alrozo.spacebox.wecashlibrary.util.TextUtil
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import net.alrozo.spacebox.wecashlibrary.widget.easyTextView.EasyTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal

class IndexMallFragment : BaseFragment() {

    private lateinit var mAdapter: IndexMallAdapter
    private lateinit var mCartAdapter: MallCartAdapter
    private lateinit var headerView: View
    /**
     * Maps a product id to the latest MallProductEvent for that product. Both adapters share this
     * instance, so a change here shows in a list only after that list's adapter is notified.
     */
    private val selectedProducts: SparseArray<MallProductEvent> = SparseArray()

    override val layoutId: Int get() {
        return R.layout.fragment_index_mall
    }

    override fun initView() {
        // The header is inflated without a parent and holds the banner that loadMall fills once
        // the response arrives.
        headerView = View.inflate(context, R.layout.item_index_mall_header, null)
        mAdapter = IndexMallAdapter(context!!, selectedProducts)

        requireView().findViewById<RecyclerView>(R.id.mallList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mallList).adapter = mAdapter
        mAdapter.addHeaderView(headerView)
        // The mall request starts here; the banner and list sections are filled only inside its
        // success callback.
        loadMall()
        requireView().findViewById<TextView>(R.id.priceOkView).setOnClickListener {
            // An empty cart only shows a toast, and a logged-out user is sent to the login route.
            // Otherwise a confirmation dialog opens, and only its right button calls pay().
            if (selectedProducts.size() == 0) {
                Toast.makeText(activity, "请选择商品", Toast.LENGTH_SHORT).show()
            } else {
                if (!UserSession.isLoggedIn) {
                    ARouter.getInstance().build("/activity/login").navigation()
                } else {
                    BaseDialog.Builder(activity)
                            .setMessage("一经支付不予退款，确认支付\n会员享有十元商城特权哦~ ")
                            .setLeftButton("取消") { dialog, _ -> dialog.dismiss() }
                            .setRightButton("确定") { di, _ -> pay()
                              di.dismiss() }
                            .setRightTextColor(resources.getColor(R.color.TextRed))
                            .create()
                }

            }
        }
        requireView().findViewById<RelativeLayout>(R.id.mallCartLayout).setOnClickListener {
            // A click is ignored while nothing is selected. Otherwise it toggles the cart: isGone
            // is false while the list is open, so true is passed to collapse it, and the reverse
            // expands it.
            if (selectedProducts.size() != 0) {
                updateCartVisibility(!ViewUtils.isGone(requireView().findViewById(R.id.cartLayout)))
            }
        }
        mCartAdapter = MallCartAdapter(context!!, selectedProducts)
        requireView().findViewById<RecyclerView>(R.id.cartList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.cartList).adapter = mCartAdapter
        requireView().findViewById<TextView>(R.id.cartClearView).setOnClickListener {
            clearCart()

        }
        // A click on the open cart area collapses it again.
        requireView().findViewById<LinearLayout>(R.id.cartLayout).setOnClickListener {
            updateCartVisibility(true)
        }
        val topView = requireView().findViewById<View>(R.id.cartTopView)
        val params = topView.layoutParams
        // Sets cartTopView to 40% of the screen height, so a 1920 px screen gives 768 px. The
        // params object is changed in place.
        params.height = (SystemInfo.getScreenHeight(context!!) * 0.4f).toInt()
        // The cart always starts collapsed.
        updateCartVisibility(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs for a fragment hidden by a transaction, so the refresh runs only
        // while it is visible; onHiddenChanged covers the case where it is shown again.
        if (isVisible) {
            refreshCart()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshCart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    //collapse 为 true 时收起购物车列表，否则展开列表并把底部栏上移到列表上方
    private fun updateCartVisibility(collapse: Boolean) {
        // Collapsing hides the list, moves the bar back to translationY 0 and pads the price block
        // 70 dp from the left. Expanding shows the list and lifts the bar by the list height plus
        // the clear button height, so 300 + 48 px lifts it 348 px.
        if (collapse) {
            ViewUtils.hide(requireView().findViewById(R.id.cartLayout))
            val animator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.mallCartLayout), "translationY", 0f)
            // The 1 ms duration makes the move effectively immediate.
            animator.duration = 1
            animator.start()
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.priceLayout)
            linearLayout.setPadding(SystemInfo.dipToPx(context!!, 70), 0, 0, 0)
        } else {
            ViewUtils.show(requireView().findViewById(R.id.cartLayout))
            // Heights are read as laid out at call time, so a list that has not been measured yet
            // contributes 0 to the lift.
            val height = requireView().findViewById<RecyclerView>(R.id.cartList).height + requireView().findViewById<TextView>(R.id.cartClearView).height
            val animator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.mallCartLayout), "translationY", -height.toFloat())
            animator.duration = 1
            animator.start()
            requireView().findViewById<LinearLayout>(R.id.priceLayout).setPadding(0, 0, 0, 0)
        }
    }

    private fun clearCart() {
        // The list adapter reads this same array, so it is notified in order to redraw its rows
        // without selections.
        selectedProducts.clear()
        mAdapter.notifyDataSetChanged()
        ViewUtils.hide(requireView().findViewById(R.id.mallCartNumView))
        requireView().findViewById<EasyTextView>(R.id.mallCartNumView).text = "0"
        requireView().findViewById<TextView>(R.id.priceText).text = getString(R.string.rmb_format, "0")
        requireView().findViewById<TextView>(R.id.priceText).isSelected = false
        requireView().findViewById<TextView>(R.id.priceOkView).setBackgroundColor(Color.parseColor("#a9a9a9"))
        requireView().findViewById<ImageView>(R.id.mallCartView).isSelected = false
        // VIP users get an empty line, and everyone else gets the membership prompt.
        if (UserSession.isVip) {
            requireView().findViewById<TextView>(R.id.vipTextView).text = ""
        } else {
            requireView().findViewById<TextView>(R.id.vipTextView).text = "成为会员可享受商城优惠"
        }

        // The cart list is emptied before the cart collapses.
        mCartAdapter.clear()
        updateCartVisibility(true)
    }

    private fun loadMall() {
        val bodyJson = JSONObject()
        try {
            // user_id is sent only when the user is logged in; otherwise the body is an empty JSON
            // object.
            if (UserSession.isLoggedIn) {
                bodyJson.put("user_id", UserSession.userId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.getMall(ApiClient.JsonBodies.createBody(bodyJson.toString()))
                .subscribe(this, object : ApiCallback<IndexMall>() {
                    override fun onSuccess(result: IndexMall) {
                        // A false status leaves the banner and the list untouched, and onError
                        // does nothing either.
                        if (result.status) {
                            result.headerImages?.let {
                                if (it.isNotEmpty()) {
                                    val bannerItems = ArrayList<Any>()
                                    // Only the picture URLs go to the banner. The click listener
                                    // reads pathUrl from result.headerImages at the same position.
                                    it.forEach { item -> bannerItems.add(item.picUrl) }

                                    headerView.findViewById<Banner>(R.id.headerBanner).setImageLoader(object : com.youth.banner.loader.ImageLoader() {
                                        override fun displayImage(context: Context?, any: Any?, imageView: ImageView?) {
                                            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
                                            ImageLoader2.with(context!!).load(any).into(imageView)
                                        }
                                    })

                                            .setBannerStyle(1)
                                            .setOnBannerListener { position ->
                                                val route = if (TextUtils.isEmpty(result.headerImages[position].pathUrl)) null else RouteMap.routes[result.headerImages[position].pathUrl]
                                                // The click navigates only when pathUrl is non-empty
                                                // and maps to a route in RouteMap.routes. A
                                                // logged-out user is sent to login instead of the
                                                // mapped page.
                                                if (!TextUtils.isEmpty(route)) {
                                                    if (!UserSession.isLoggedIn) {
                                                        ARouter.getInstance().build("/activity/login").navigation()
                                                    } else {
                                                        ARouter.getInstance().build(route).navigation()
                                                    }
                                                }
                                            }
                                            .setIndicatorGravity(6)
                                            .setImages(bannerItems)
                                            .start()
                                }
                            }

                            result.giftBagList?.let {
                                if (it.isNotEmpty()) {
                                    // A non-empty section is added as a named MallBase heading
                                    // followed by its items. Every item gets hasLine true except
                                    // the first, so three items get false, true, true.
                                    val groupItem = MallBase()
                                    groupItem.name = "盒子大礼包"
                                    mAdapter.add(groupItem)
                                    it.forEach { bag -> bag.hasLine = true }
                                    it[0].hasLine = false
                                    mAdapter.addAll(it)
                                }
                            }
                            // Gift bags are added before products, so the list order is header,
                            // gift bag section, then product section.
                            result.productList?.let {
                                if (it.isNotEmpty()) {
                                    val groupItem = MallBase()
                                    groupItem.name = "实体商品"
                                    mAdapter.add(groupItem)
                                    it.forEach { product -> product.hasLine = true }
                                    it[0].hasLine = false
                                    mAdapter.addAll(it)
                                }
                            }

                            // Refreshing here makes the totals and cart list agree with the
                            // selection once the items are loaded.
                            refreshCart()
                        }
                    }

                    override fun onError(e: Throwable) {}
                })
    }

    private fun pay() {
        val bodyJson = JSONObject()
        try {
            if (UserSession.isLoggedIn) {
                bodyJson.put("user_id", UserSession.userId)
            }
            // The body always names WECHAT_APP as the platform and lists each selected product as
            // id, count and amount.
            bodyJson.put("platform", "WECHAT_APP")
            val jsonArray = JSONArray()
            for (i in 0 until selectedProducts.size()) {
                val product = selectedProducts.valueAt(i)
                val jsonObject = JSONObject()
                jsonObject.put("id", product.mallProduct.id)
                jsonObject.put("count", product.count)
                // amount uses vipPrice only when the user is a VIP and the product has a vipPrice.
                // In every other case it uses price, which must then be non-null.
                val amount = if (UserSession.isVip && product.mallProduct.vipPrice != null) {
                    calcSubtotal(product.mallProduct.vipPrice!!, product.count)
                } else {
                    calcSubtotal(product.mallProduct.price!!, product.count)
                }
                jsonObject.put("amount", amount)
                jsonArray.put(jsonObject)
            }
            bodyJson.put("goods", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val apiService = ApiClient.getInstance().createService(ApiService::class.java)
        apiService.payMall(ApiClient.JsonBodies.createBody(bodyJson.toString()))
                .subscribe(object : ApiCallback<MallPayData>() {
                    override fun onSuccess(result: MallPayData) {
                        if (result.status) {
                            // The payment handler receives a PayResultEvent built with type 2, and
                            // payResult reacts only to that type.
                            val payHandler = PayHandlerFactory.create(activity!!, "wx")
                            payHandler!!.pay(result.wxPayData, PayResultEvent(2, ""))
                        } else {
                            // A false status shows the server message and leaves the cart as it
                            // is.
                            Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable) {}
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayResultEvent) {
        // Only result type 2 shows the success toast and empties the cart; events of any other
        // type are ignored here.
        if (event.resultType == 2) {
            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
            clearCart()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun operateProduct(event: MallProductEvent) {
        val id = event.mallProduct.id
        // id must be non-null. A count of 0 for a stored id removes that entry, and any other
        // event is stored under its id, replacing the earlier event for the same product.
        if (event.count == 0 && selectedProducts[id!!] != null) {
            selectedProducts.remove(id)
        } else {
            selectedProducts.put(id!!, event)
        }
        refreshCart()
        // Changes made from the cart list are pushed back to the main list, which shares the
        // array. The cart list itself is updated through refreshCart.
        if (event.fromCart) {
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun refreshCart() {
        val itemCount = selectedProducts.size()
        requireView().findViewById<EasyTextView>(R.id.mallCartNumView).text = itemCount.toString()
        // An empty selection resets the whole cart display through clearCart.
        if (itemCount > 0) {
            ViewUtils.show(requireView().findViewById(R.id.mallCartNumView))
            var priceTotal = BigDecimal(0)
            var originPriceTotal = BigDecimal(0)
            val itemList = mutableListOf<MallBase>()
            for (i in 0 until itemCount) {
                val product = selectedProducts.valueAt(i)
                itemList.add(product.mallProduct)

                val productPrice = product.mallProduct.price
                // priceTotal sums vipPrice when one is present, whatever the user's VIP status,
                // and originPriceTotal sums price. Both are rounded to 2 places after each
                // addition; price 20, vipPrice 15 and count 2 give 30.00 and 40.00.
                val paidPrice = if (product.mallProduct.vipPrice != null)
                    product.mallProduct.vipPrice!!.toDouble()
                else
                    productPrice!!.toDouble()
                priceTotal = priceTotal.add(BigDecimal(paidPrice).multiply(BigDecimal(product.count))).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                originPriceTotal = originPriceTotal.add(BigDecimal(product.mallProduct.price!!.toDouble()).multiply(BigDecimal(product.count))).setScale(2, BigDecimal.ROUND_HALF_DOWN)
            }
            requireView().findViewById<TextView>(R.id.priceText).isSelected = true
            requireView().findViewById<TextView>(R.id.priceOkView).setBackgroundColor(Color.parseColor("#FC627A"))
            requireView().findViewById<ImageView>(R.id.mallCartView).isSelected = true

            // VIP users see the paid total with the original total struck through. Other users see
            // the original total, plus the difference as the possible saving: 40.00 − 30.00 shows
            // 10.00.
            if (UserSession.isVip) {
                requireView().findViewById<TextView>(R.id.priceText).text = getString(R.string.rmb_format, TextUtil.formatFloat(priceTotal.toFloat()))
                requireView().findViewById<TextView>(R.id.vipTextView).text = TextUtil.createStrikethrough("原价" + getString(R.string.rmb_format, TextUtil.formatFloat(originPriceTotal.toFloat())))

            } else {

                requireView().findViewById<TextView>(R.id.priceText).text = getString(R.string.rmb_format, TextUtil.formatFloat(originPriceTotal.toFloat()))


                val spacePrice = getString(R.string.rmb_format, TextUtil.formatFloat(originPriceTotal.subtract(priceTotal).toFloat()))



                requireView().findViewById<TextView>(R.id.vipTextView).text = "成为会员可优惠 " + spacePrice
            }
            // The cart list gets the products in SparseArray order, which is ascending id.
            mCartAdapter.replaceAll(itemList)

            //购物车展开时按新的列表高度重新定位底部栏
            Handler().postDelayed({
                // The 100 ms delay lets the cart list lay out its new items before
                // updateCartVisibility measures its height.
                if (ViewUtils.isVisible(requireView().findViewById(R.id.cartLayout))) {
                    updateCartVisibility(false)
                }
            }, 100)
        } else {
            //重置
            clearCart()
        }
    }

    /**
     * Rounds price × count to 2 places with HALF_DOWN. The float is widened first, so 9.9f × 3 is
     * 29.6999988… before rounding turns it into 29.70.
     */
    private fun calcSubtotal(price: Float, count: Int): Float {
        return BigDecimal(price.toDouble()).multiply(BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_DOWN).toFloat()
    }

    companion object {
        /**
         * Creates the fragment without arguments; all its state is built in initView.
         */
        fun newInstance(): IndexMallFragment {
            return IndexMallFragment()
        }
    }
}
