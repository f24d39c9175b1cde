// Stands in for Anko (org.jetbrains.anko, anko-commons and anko-sdk25 view helpers; not served by any registry).
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/**
 * In Anko, textColor and singleLine are write-only and throw when read; here both getters return
 * the view's current state.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.singleLine: Boolean
    get() = maxLines == 1
    set(v) = setSingleLine(v)

var View.enabled: Boolean
    get() = isEnabled
    set(v) = setEnabled(v)

/** Write-only, as in Anko. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setBackgroundResource(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) {
        background = v
    }

fun CompoundButton.onCheckedChange(l: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> l(buttonView, isChecked) }
}
