/*
 * Read-only durations, amount and Int extension type; Serializable, so Java serialization can
 * store instances.
 */
package net.alrozo.spacebox.data

import java.io.Serializable

data class LastEx(val advanced_duration: Float, val amount: Float, val delayed_duration: Float,
                          val extension_type: Int) : Serializable
