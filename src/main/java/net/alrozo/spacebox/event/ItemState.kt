package net.alrozo.spacebox.event

class ItemState(var enabled: Boolean, var count: Int?, var title: String?, var subtitle: String?, var detail: String?, var score: Float?) {
    /**
     * progress is not a constructor parameter, so every new instance starts at 0 until it is
     * assigned.
     */
    var progress: Float = 0f
}
