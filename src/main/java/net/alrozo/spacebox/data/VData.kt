/*
 * Bundles VipRight entries, VCategory options and explanation texts, with nullable date, duration
 * and statement plus a halt flag.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class VData (
        val valid_date: String?,
        val duration: String?,
        val rights: ArrayList<VipRight>,
        val category: ArrayList<VCategory>,
        val explanations: ArrayList<String>,
        val halt: Boolean,
        val statement: String?
)
