/*
 * Holds a fine amount with its reason and a date string, as one immutable record.
 */
package net.alrozo.spacebox.data

data class DepositDetail(val fine: Float, val reason: String, val date: String)
