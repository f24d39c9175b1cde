/*
 * Pairs a boolean status with a message string; the class holds nothing else.
 */
package net.alrozo.spacebox.data

data class DepositRepayData(val status: Boolean, val msg: String)
