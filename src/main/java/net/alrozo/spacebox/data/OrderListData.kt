/*
 * Groups a list of order items with an integer next and a status flag, all three reassignable.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class OrderListData(
        var data: ArrayList<OrderItem>,
        var next: Int,
        var status: Boolean

)
