/*
 * Bottom-anchored dialog with two share buttons and a cancel button. Each share button passes the
 * stored share data and bitmap to WeChatShare.shareWebpage: the friends button passes true and the
 * other passes false. The dialog stays open after sharing, and only cancel dismisses it.
 */
package net.alrozo.spacebox.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.data.WXShareData
import net.alrozo.spacebox.helper.WeChatShare

/**
 * 分享弹窗
 */
class ShareDialog(private val context: Context, private val shareData: WXShareData, private val bitmap: Bitmap) : Dialog
(context,
        R.style
                .ShareDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dlg_share)

        findViewById<TextView>(ResourceIds.Id.btn_friends).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.Id.btn_wx).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.Id.btn_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A new helper is built on every click, cancel included. The cast requires the dialog to
        // be created with an Activity context.
        val helper = WeChatShare(this@ShareDialog.context as Activity, this@ShareDialog.shareData, this@ShareDialog.bitmap)
        when (v) {
            findViewById<TextView>(ResourceIds.Id.btn_friends) -> {
                helper.shareWebpage(true)
            }
            findViewById<TextView>(ResourceIds.Id.btn_wx) -> {
                helper.shareWebpage(false)
            }
            findViewById<TextView>(ResourceIds.Id.btn_cancel) -> {
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // The window layout is adjusted after super.show() so the changes apply to the shown
        // window. Clearing the decor padding lets the content span the full width at the bottom
        // edge.
        val window = this.window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM//设置位置
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT//设置宽度充满整屏
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT//设置高度自适应
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes = layoutParams
    }

}
