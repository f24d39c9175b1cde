/*
 * One notify entry. Param and tt may be absent, so both are nullable.
 */
package net.alrozo.spacebox.data

data class Notify(val id: Int, val page_to: String, val param: Param?, val content: String, val checked: Boolean, val category: Int, val created_at: String, val tt: Int?)
