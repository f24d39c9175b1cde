/*
 * Pairs an OrderDetailData payload with the response's status flag.
 */
package net.alrozo.spacebox.data

data class OrderDetail(val data: OrderDetailData, val status: Boolean)
