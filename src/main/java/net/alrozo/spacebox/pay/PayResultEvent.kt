package net.alrozo.spacebox.pay

import org.json.JSONObject

/**
 * Holds a result code and an optional reservation number, which toString turns into a JSON string.
 */
class PayResultEvent(val resultType:Int, val reservationNo:String?) {
    companion object {}

    override fun toString(): String {
        return JSONObject().apply {
            put("resultType", resultType)
            // org.json drops the key when the value is null, so a null reservationNo leaves it out
            // of the output.
            put("reservationNo", reservationNo)
        }.toString()
    }
}
