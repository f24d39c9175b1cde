/*
 * Describes one filter: a list of Choice entries plus name, title and type strings.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class Filter(var choices: ArrayList<Choice>, var name: String, var title: String,
                 var type: String)
