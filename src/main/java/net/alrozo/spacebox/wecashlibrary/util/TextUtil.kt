/*
 * Text helpers. formatFloat removes a useless ".0" by parsing the float's own string form with
 * DecimalFormat. createStrikethrough wraps a string in a SpannableString with one strikethrough
 * span over all of it.
 */
package net.alrozo.spacebox.wecashlibrary.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

open class TextUtil {
    companion object {
        fun formatFloat(value: Float): String {

            // value.toString() always writes a '.', so the pattern reads it with '.' as the decimal point.
            val fmt = DecimalFormat("###################.###########", DecimalFormatSymbols(Locale.US))

            // parse returns a Long when the value is whole and a Double otherwise, so 3.0f gives
            // "3" and 2.5f stays "2.5".
            return fmt.parse(value.toString()).toString()

        }

        //删除线实现
        fun createStrikethrough(srcString: String): SpannableString {
            val sp = SpannableString(srcString)
            // Covers the whole string. With INCLUSIVE_EXCLUSIVE, text inserted at the start is
            // struck through, but text appended at the end is not.
            sp.setSpan(
                StrikethroughSpan(),
                0,
                sp.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return sp
        }
    }
}
