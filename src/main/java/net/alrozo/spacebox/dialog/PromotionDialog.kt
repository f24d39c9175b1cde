/*
 * Shows a home-page promotion image in a dialog and handles taps on it. Tapping the image opens
 * the login page, a browser URL or an in-app route. The close button dismisses the dialog. The
 * promotion object supplies the image URL, the login requirement, the link and the link type.
 * Route links are looked up in RouteMap's key table and opened with ARouter. Tapping outside the
 * dialog does not close it.
 */
package net.alrozo.spacebox.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.config.RouteMap
import net.alrozo.spacebox.image.loadUrl
import net.alrozo.spacebox.index.data.IndexHomePromotion
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.widget.easyTextView.EasyTextView

/**
 * 首页活动弹窗
 */
class PromotionDialog(private val context: Context, private val promotion: IndexHomePromotion) :
        Dialog(context, R.style.ShareDialog),
        View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_index_home_promotion)

        findViewById<ImageView>(ResourceIds.Id.indexHomePromotionImage).loadUrl(promotion.data.imageUrl)

        findViewById<ImageView>(ResourceIds.Id.indexHomePromotionImage).setOnClickListener(this)

        findViewById<EasyTextView>(ResourceIds.Id.indexHomePromotionClose).setOnClickListener(this)

        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        // Finds the clicked view by comparing it with the views looked up by id, so each branch
        // depends on those ids existing in the layout.
        when (v) {
            findViewById<ImageView>(ResourceIds.Id.indexHomePromotionImage) -> {//点击广告图
                // A logged-out user on a promotion that requires login is sent to the login page,
                // and the dialog is left open.
                if (this.promotion.data.needLogin && !UserSession.isLoggedIn) {
                    ARouter.getInstance().build("/activity/login").navigation()
                } else if (TextUtils.isEmpty(this.promotion.data.linkUrl)) {
                    this.dismiss()
                } else {
                    // Only types 2 and 3 are handled. Any other type does nothing and leaves the
                    // dialog open.
                    when (this.promotion.data.urlType) {//跳转的类型：2-web(跳转浏览器) 3-路由跳转页面
                        2 -> {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(this.promotion.data.linkUrl)
                            context.startActivity(intent)
                            this.dismiss()
                        }
                        3 -> {
                            val path: String? =
                                    if (TextUtils.isEmpty(this.promotion.data.linkUrl)) {
                                        null
                                    } else {
                                        // linkUrl is a key into RouteMap, not a path. For example,
                                        // "coupon" becomes "/activity/mine_coupons". An unknown
                                        // key gives null, so nothing opens, but the dialog still
                                        // closes.
                                        RouteMap.routes[this.promotion.data.linkUrl]
                                    }
                            if (!TextUtils.isEmpty(path)) {
                                ARouter.getInstance().build(path).navigation()
                            }
                            this.dismiss()
                        }
                    }
                }
            }
            findViewById<EasyTextView>(ResourceIds.Id.indexHomePromotionClose) -> {//点击关闭按钮
                this.dismiss()
            }
        }
    }

    override fun show() {
        super.show()
    }
}
