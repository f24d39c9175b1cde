/*
 * Pairs a University with a selected flag; province and city stay private.
 */
package net.alrozo.spacebox.event

import net.alrozo.spacebox.data.University

class UniversityEvent(val university: University, val selected: Boolean, private val province: String, private val city: String)
