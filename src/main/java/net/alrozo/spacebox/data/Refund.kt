/*
 * Pairs a refund state string with a Float amount, and is Serializable for Java serialization.
 */
package net.alrozo.spacebox.data

import java.io.Serializable

data class Refund(val state: String, val amount: Float) : Serializable
