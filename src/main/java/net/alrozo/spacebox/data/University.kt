/*
 * Describes a university whose equality and hash code depend only on its name.
 */
package net.alrozo.spacebox.data

data class University(
        var name: String, var id: Int,
        var city: String, var province: String, var address: String,
        var longitude: Double, var latitude: Double
){
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is University) return false
        if (this === other) return true

        // Two entries with the same name but different id or coordinates count as equal, so a set
        // keeps only one.
        return this.name == other.name || this.name === other.name
    }

    override fun hashCode(): Int {
        return this.name.hashCode()
    }
}
