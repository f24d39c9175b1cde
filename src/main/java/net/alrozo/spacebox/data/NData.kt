/*
 * Groups the notify and reply lists that come together in one notification payload.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class NData(val notify: ArrayList<Notify>, val reply: ArrayList<Reply>)
