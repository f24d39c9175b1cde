/*
 * Pairs a status flag with a VData payload as immutable data.
 */
package net.alrozo.spacebox.data

data class VipData(val status: Boolean, val data: VData) {

}
