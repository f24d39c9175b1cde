package net.alrozo.spacebox.wecashlibrary.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan

import java.text.DecimalFormat

open class TextUtil {
    companion object {
        fun formatFloat(value: Float): String {

            val toString = value.toString()

            val fmt = DecimalFormat("###################.###########")

            val format = fmt.parse(value.toString()).toString()

            return format

        }

        //删除线实现
        fun createStrikethrough(srcString: String): SpannableString {
            val sp = SpannableString(srcString)
            sp.setSpan(
                StrikethroughSpan(),
                0,
                sp.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return sp
        }
    }
}
