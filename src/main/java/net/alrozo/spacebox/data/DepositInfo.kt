/*
 * Holds a deposit's amount, amount due, Int state, update time and detail entries.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class DepositInfo(val amount: Float, val should_pay: Float, val state: Int, val updated_at: String,
                               val detail: ArrayList<DepositDetail>)
