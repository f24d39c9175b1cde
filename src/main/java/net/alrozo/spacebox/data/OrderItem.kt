/*
 * Models one reservation with its room, timing, pricing and refund details, and is Serializable so
 * it can be stored or passed as one object.
 */
package net.alrozo.spacebox.data

import java.io.Serializable
import java.util.ArrayList

/**
 * Only extend is mutable and nullable; refund and every other field must be supplied at
 * construction.
 */
data class OrderItem(
    val cover: String,
    val created_at: String,
    val duration: String,
    val end_at: String,
    val extension_tip: String,
    val features: ArrayList<String>,
    val id: String,
    val img_url_front: String,
    val price: String,
    val refund: Refund,
    val reservation_no: String,
    val reservation_type: Int,
    val room_id: String,
    val star: Float,
    val start_at: String,
    val state: Int,
    val title: String,
    val total_amount: Float,

    var extend: OrderExtend?

):Serializable
