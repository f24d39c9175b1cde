/*
 * Names a city together with the province it belongs to.
 */
package net.alrozo.spacebox.data

data class City(
        var city: String,
        var province: String
)
