/*
 * Holds a token string with an integer state and its description.
 */
package net.alrozo.spacebox.data

data class Token (val token: String,
                  val state: Int,
                  val description: String)
