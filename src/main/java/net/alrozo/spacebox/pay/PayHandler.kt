package net.alrozo.spacebox.pay

/**
 * Payment contract: a payload of any type, plus a PayResultEvent carried alongside it.
 */
interface PayHandler {
    fun <T> pay(payData:T,payResultEvent: PayResultEvent)
}
