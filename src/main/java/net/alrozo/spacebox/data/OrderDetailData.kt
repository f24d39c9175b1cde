/*
 * Holds the full details of one order as a plain data class with no logic of its own: address,
 * start and end times, fees, lock passwords, room data, coordinates and state.
 */
package net.alrozo.spacebox.data

/**
 * Only comment, coupon, extension_fee, front_desk_token and refund may be null; price and duration
 * are strings, unlike the Float fees and amounts.
 */
data class OrderDetailData(
    val address: String,
    val title: String ,
    val id: Int,
    val cleaning_fee: Float,
    val coupon_fee: Float,
    val comment: net.alrozo.spacebox.data.Comment?,
    val reservation_type: Int,
    val coupon: net.alrozo.spacebox.data.Coupon?,
    val apartment_lock_password: String,
    val lock_password: String,
    val extension_fee: Extension?,
    val created_at: String,
    val updated_at: String,
    val start_at: String,
    val end_at: String,
    val room_id: Int,
    val room_fee: Float,
    val img_url_front: String,
    val star: Float,
    val price: String,
    val features: ArrayList<String>,
    val front_desk_token: Token?,
    val cover_url: String,
    val neighborhoods: ArrayList<String>,
    val longitude: Float,
    val latitude: Float,
    val reservation_no: String,
    val duration: String,
    val total_amount: Float,
    val state: Int,
    val refund: Refund?,
    val online: Boolean
)
