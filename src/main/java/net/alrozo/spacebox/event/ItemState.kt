package net.alrozo.spacebox.event

class ItemState(var changeAppDate: Boolean, var count: Int?, var label: String?, var startDate: String?, var endDate: String?, var duration: Float?) {
    /**
     * price is not a constructor parameter, so every new instance starts at 0 until it is
     * assigned.
     */
    var price: Float = 0f
}
