/*
 * Wraps one position index that is -1 unless a value is passed.
 */
package net.alrozo.spacebox.event

class SelectedPosition(val position: Int = -1){
    companion object
}
