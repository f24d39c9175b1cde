/*
 * Groups a mutable list of CellDate days under a month label; it is open, so subclasses may extend
 * it.
 */
package net.alrozo.spacebox.data

open class PickDate(var days: ArrayList<CellDate>, var month: String)
