/*
 * Bundles an Amount fee breakdown with lists of sample reasons and statement lines.
 */
package net.alrozo.spacebox.data

data class CData(
        val amount: Amount,
        val reason_sample: ArrayList<String>,
        val statement: ArrayList<String>
)
