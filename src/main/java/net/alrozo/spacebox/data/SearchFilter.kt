/*
 * Holds a mutable list of Filter entries for searching rooms.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class SearchFilter(var filters:ArrayList<Filter>)
