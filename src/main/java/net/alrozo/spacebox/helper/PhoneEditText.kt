/*
 * An EditText that attaches a PhoneNumberFormatter in mobile-phone mode from every constructor and
 * exposes its text, with all whitespace stripped, through phoneText.
 */
package net.alrozo.spacebox.helper

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import java.util.regex.Pattern

class PhoneEditText : AppCompatEditText {

    constructor(context: Context) : super(context) {
        // The formatter gets maxLength + secondSplit, 9 + 4 = 13, and each of the three
        // constructors repeats this same call.
        PhoneNumberFormatter(this, maxLength + secondSplit).setFormatType(PhoneNumberFormatter.FormatType.mobilePhoneNumberType)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        PhoneNumberFormatter(this, maxLength + secondSplit).setFormatType(PhoneNumberFormatter.FormatType.mobilePhoneNumberType)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        PhoneNumberFormatter(this, maxLength + secondSplit).setFormatType(PhoneNumberFormatter.FormatType.mobilePhoneNumberType)
    }

    val phoneText: String
        get() = removeWhitespace(this.text.toString())

    private fun removeWhitespace(queryString: String?): String {
        var patternRet: String = ""
        val pattern: Pattern
        if (null != queryString) {
            // \r回车\n换行\t水平制表符\s空格
            val regEx = "\\s*|\t|\r|\n"
            pattern = Pattern.compile(regEx)
            val m = pattern.matcher(queryString)
            if (m.find()) {
                patternRet = m.replaceAll("")
            }
        }
        // A null input returns the empty string.
        return patternRet
    }

    companion object {
        private val firstSplit = 3
        private val secondSplit = 4
        private val thirdSplit = 8
        private val maxLength = 9
    }
}
