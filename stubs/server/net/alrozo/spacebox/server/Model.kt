// Stand-in for the spacebox app's REST server (not the real backend): seed file model (read by
// Gson from seed.json) and the mutable runtime records built on top of it.
package net.alrozo.spacebox.server

import java.time.LocalDate
import java.time.LocalDateTime

// ---- seed.json (every class has defaults, so missing keys keep them) ----

class Settings(
    /** Zone of the server clock (the app's local time). */
    var time_zone: String = "Asia/Shanghai",
    var deposit_amount: Double = 99.0,
    var page_size: Int = 10,
    var home_radius_km: Double = 30.0,
    var home_room_count: Int = 6,
    var school_radius_km: Double = 5.0,
    var unpaid_expire_minutes: Long = 15,
    var review_days: Long = 7,
    var refund_minutes: Long = 60,
    var deposit_refund_minutes: Long = 60,
    var student_review_seconds: Long = 60,
    var sms_valid_minutes: Long = 5,
    var free_cancel_hours: Long = 2,
    var late_cancel_penalty: Double = 0.5,
    var max_extend_hours: Int = 2,
    var vip_free_delay_hours: Int = 2,
    var night_start: String = "21:00",
    var night_end: String = "11:00",
    var day_start: String = "14:00",
    var day_end: String = "12:00",
    var hourly_default_hours: Int = 2,
    var default_service_phone: String = "13000000000",
    var invite_reward_template: Int = 0,
    var wx_app_id: String = "YOUR_WECHAT_APP_ID",
    var wx_partner_id: String = "1900000109",
    var wx_api_key: String = "stand-in-api-key",
    var default_avatar: String = "img/avatar-default.png",
    var holidays: Map<String, String> = emptyMap()
)

class VersionSeed(var version_code: Int = 1, var title: String = "", var content: String = "",
                  var url: String = "", var forcible: Boolean = false)

class CitySeed(var city: String = "", var province: String = "", var service_phone: String = "")

class UniSeed(var id: Int = 0, var name: String = "", var city: String = "", var province: String = "",
              var address: String = "", var longitude: Double = 0.0, var latitude: Double = 0.0)

class NamedIcon(var name: String = "", var icon: String = "")

class AmenitySeed(var id: Int = 0, var name: String = "", var icon_url: String = "")

class SlideSeed(var pic_url: String = "", var url: String = "")

class Slot(var start_at: String = "12:00", var end_at: String = "24:00")

class CommentSeed(
    var content: String = "", var created_at: String = "", var name: String = "", var icon_url: String = "",
    var star: Int = 5, var membership: Boolean = false, var images: List<String> = emptyList(),
    var anonymous: Boolean = false, var offical_response: String = "", var user_id: String = ""
)

class RoomSeed(
    var room_id: Int = 0, var apartment_id: Int = 0, var category: Int = 0, var city: String = "",
    var title: String = "", var address: String = "", var longitude: Double = 0.0, var latitude: Double = 0.0,
    var space: Double = 0.0,
    /** reservation type ("0" night, "1" hour, "2" day) → price; a missing type is not offered. */
    var prices: Map<String, Double> = emptyMap(),
    var student_prices: Map<String, Double> = emptyMap(),
    var cleaning_fee: Double = 0.0,
    var features: List<String> = emptyList(),
    var free_amenities: List<Int> = emptyList(),
    var paid_amenities: List<Int> = emptyList(),
    var neighborhoods: List<String> = emptyList(),
    var tips: String = "", var spot: String = "",
    var img_urls: List<String> = emptyList(),
    var img_url_front: String = "",
    var detail_map_url: String = "",
    var sales_promotion: Boolean = false,
    var online: Boolean = true,
    /** Daily free windows for hourly use, "HH:mm" between 12:00 and 24:00. */
    var free_slots: List<Slot> = listOf(Slot()),
    var comments: MutableList<CommentSeed> = ArrayList()
)

class CouponTemplate(
    var template_id: Int = 0,
    /** 1 cash off (amount), 2 discount (discount = percent payable, 90 = 9折, amount = cap), 3 free hours. */
    var type: Int = 1,
    var amount: Int = 0, var discount: Int = 0, var duration: Int = 0,
    var min_fee: Double = 0.0,
    /** Reservation type the coupon is limited to, -1 = any. */
    var situation: Int = -1,
    var remark: String = "", var coupon_remark: String = "", var memo: String? = null,
    var valid_days: Long = 30,
    var total: Int = 100,
    var claimable: Boolean = true,
    var closed: Boolean = false
) {
    @Transient var claimed: Int = 0
    val residual: Int get() = maxOf(0, total - claimed)
}

class Introduce(var img: String = "", var text: String = "")

class Goods(
    var id: Int = 0, var name: String = "", var imgUrl: String = "", var price: Double = 0.0, var vipPrice: Double? = null,
    var introdution: List<String> = emptyList(), var img_slide: List<String> = emptyList(),
    var detail: List<Introduce> = emptyList(), var coupon_template_ids: List<Int> = emptyList()
)

class VipPlan(var category: Int = 1, var duration: String = "月", var days: Long = 30, var price: Double = 0.0)

class VipRightSeed(var img: String = "", var text: String = "")

class VipSeed(var plans: List<VipPlan> = emptyList(), var rights: List<VipRightSeed> = emptyList(),
              var explanations: List<String> = emptyList(), var statement: String = "")

class PromotionSeed(var switch: Boolean = false, var poster_url: String = "", var redirect_type: Int = 3,
                    var redirect_url: String = "", var login: Boolean = false, var cities: List<String> = emptyList())

class ShareSeed(var img_urls: List<String> = emptyList(), var introduction: String = "", var title: String = "",
                var content: String = "", var image_url: String = "", var share_url: String = "")

class CancelSeed(var reason_sample: List<String> = emptyList(), var statement: List<String> = emptyList())

class NoticeSeed(var id: Int = 0, var user_id: String? = null, var category: Int = 1, var content: String = "",
                 var page_to: String = "", var created_at: String = "", var reservation_no: String? = null,
                 var room_id: Int? = null)

class ReplySeed(var id: Int = 0, var user_id: String? = null, var room_id: Int = 0, var text: String = "",
                var image_url: String = "", var time: String = "", var created_at: String = "")

class OwnedCouponSeed(var template_id: Int = 0, var days_left: Long = 30)

class UserSeed(
    var user_id: String = "", var telephone: String = "", var name: String = "", var idcard: String = "",
    var realname: Boolean = false, var school: String = "", var student_status: Int = 0,
    var member_days: Long = 0, var deposit_paid: Boolean = false, var share_code: String = "",
    var coupons: List<OwnedCouponSeed> = emptyList(), var favorites: List<Int> = emptyList()
)

class Seed(
    var settings: Settings = Settings(),
    var version: VersionSeed = VersionSeed(),
    var cities: List<CitySeed> = emptyList(),
    var universities: List<UniSeed> = emptyList(),
    var features: List<NamedIcon> = emptyList(),
    var home_tags: List<String> = emptyList(),
    var amenities: List<AmenitySeed> = emptyList(),
    var slides: List<SlideSeed> = emptyList(),
    var mall_slides: List<SlideSeed> = emptyList(),
    var rooms: List<RoomSeed> = emptyList(),
    var coupon_templates: List<CouponTemplate> = emptyList(),
    var products: List<Goods> = emptyList(),
    var gift_bags: List<Goods> = emptyList(),
    var vip: VipSeed = VipSeed(),
    var promotion: PromotionSeed = PromotionSeed(),
    var share: ShareSeed = ShareSeed(),
    var cancel: CancelSeed = CancelSeed(),
    var notifications: List<NoticeSeed> = emptyList(),
    var replies: List<ReplySeed> = emptyList(),
    var users: List<UserSeed> = emptyList()
)

// ---- runtime records ----

class OwnedCoupon(val id: Int, val templateId: Int, val userId: String, val claimedAt: LocalDateTime,
                  val expiresAt: LocalDateTime) {
    /** Reservation number holding the coupon (unpaid or paid order); null = free to use. */
    var usedBy: String? = null
}

class DepositEntry(val fine: Double, val reason: String, val date: String)

class Purchase(val prepayId: String, val goods: List<Triple<Int, Int, Double>>, val amount: Double, val at: LocalDateTime)

class User(val id: String, val telephone: String, val shareCode: String, val createdAt: LocalDateTime) {
    var invitedBy: String? = null
    var name = ""
    var idcard = ""
    var realname = false
    var school = ""
    /** 0 none, 1 reviewing, 2 verified, 3 retry, 4 failed */
    var studentStatus = 0
    var studentSubmittedAt: LocalDateTime? = null
    var studentCard: String? = null
    var avatarUrl = ""
    var memberUntil: LocalDate? = null
    var depositAmount = 0.0
    /** 0 never paid, 1 paid, 2 refunding, 3 refunded */
    var depositState = 0
    var depositUpdatedAt: LocalDateTime = createdAt
    var depositRefundAt: LocalDateTime? = null
    val depositDetail = ArrayList<DepositEntry>()
    val favorites = LinkedHashSet<Int>()
    val purchases = ArrayList<Purchase>()
    val checkedNotices = HashSet<Int>()

    fun isMember(today: LocalDate) = memberUntil?.let { !it.isBefore(today) } ?: false
    val isStudent get() = studentStatus == 2
}

class CommentRec(val id: Int, val star: Int, val content: String, val images: List<String>)

class LastExt(val advanced: Double, val amount: Double, val delayed: Double, val type: Int)

class Order(val no: String, val userId: String, val roomId: Int, val type: Int,
            var start: LocalDateTime, var end: LocalDateTime, val createdAt: LocalDateTime) {
    /** 0 unpaid, 1 awaiting check-in, 2 payment expired, 3 payment failed, 4 in use, 5 awaiting review,
     *  6 completed, 7 cancelled, 8 review expired, 9 cancelled before payment, 10 refunding */
    var state = 0
    var updatedAt = createdAt
    var unitPrice = 0.0
    var roomFee = 0.0
    var cleaningFee = 0.0
    var couponId = 0
    var couponFee = 0.0
    var advancedFee = 0.0
    var delayedFee = 0.0
    var extAdvancedFee = 0.0
    var extDelayedFee = 0.0
    var total = 0.0
    var prepayId: String? = null
    var paidAt: LocalDateTime? = null
    var refundState: String? = null
    var refundAmount = 0.0
    var refundDoneAt: LocalDateTime? = null
    var cancelDetail = ""
    var refundReason = ""
    var aptPassword = ""
    var roomPassword = ""
    var token = ""
    var comment: CommentRec? = null
    var lastExt: LastExt? = null
    var pendingExt: String? = null
    val images = ArrayList<String>()

    val active get() = state == 0 || state == 1 || state == 4
    val hours get() = hoursBetween(start, end)
}

class Ext(val type: Int, val advanced: Int, val delayed: Int)

class Payment(val prepayId: String, val kind: String, val userId: String, val amount: Double, val ref: String,
              val createdAt: LocalDateTime, val detail: Any? = null) {
    var done = false
    var cancelled = false
}

class Notice(val id: Int, val userId: String?, val category: Int, val content: String, val pageTo: String,
             val createdAt: String, val reservationNo: String?, val roomId: Int?)

class Upload(val id: String, val userId: String, val filename: String, val contentType: String, val bytes: ByteArray,
             val type: String, val reservationNo: String)

class SmsCode(val code: String, val at: LocalDateTime)
