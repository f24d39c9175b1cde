/*
 * Reformats a phone number as it is typed. The constructor attaches the watcher, and
 * afterTextChanged strips all whitespace, puts a space at each group boundary and writes the
 * result back. The formatting flag stops that write from starting another pass.
 */
package net.alrozo.spacebox.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Watches an EditText and keeps its digits grouped with spaces, e.g. "138 1234 5678", cut to
 * maxLength characters including the spaces. After a change the cursor goes to the end.
 */
class PhoneNumberFormatter(private val editText: EditText, private val maxLength: Int) : TextWatcher {

    /**
     * groups are the digit counts between the spaces.
     */
    enum class FormatType(vararg val groups: Int) {
        mobilePhoneNumberType(3, 4, 4)
    }

    private var formatType = FormatType.mobilePhoneNumberType
    private var formatting = false

    init {
        editText.addTextChangedListener(this)
    }

    fun setFormatType(formatType: FormatType): PhoneNumberFormatter {
        // Applies from the next edit; text already in the field is not reformatted by this call.
        this.formatType = formatType
        return this
    }

    override fun afterTextChanged(s: Editable) {
        // The replace below calls this again.
        if (formatting) return
        // Offsets where a space goes, e.g. 3, 7 and 11 for 3-4-4.
        val breaks = formatType.groups.toList().runningReduce { sum, group -> sum + group }
        val formatted = StringBuilder()
        // The break at 11 is only reached by a twelfth character, which then starts a group of its
        // own.
        s.toString().replace(Regex("\\s"), "").forEachIndexed { index, c ->
            if (index in breaks) formatted.append(' ')
            formatted.append(c)
        }
        // The cut counts the inserted spaces: with maxLength 13 all 11 digits fit, while maxLength
        // 4 leaves "138 ".
        val text = formatted.toString().take(maxLength)
        // Writing only when the text changed leaves the cursor alone during edits that are already
        // formatted.
        if (text != s.toString()) {
            formatting = true
            s.replace(0, s.length, text)
            formatting = false
            editText.setSelection(s.length)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
