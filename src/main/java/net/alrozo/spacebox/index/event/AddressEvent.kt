/*
 * Event payload that carries a single address string.
 */
package net.alrozo.spacebox.index.event

data class AddressEvent(val address:String)
