// Stand-in for the spacebox app's REST server (not the real backend): in-memory state seeded from
// seed.json, lazy time-driven state changes, availability, pricing and payments.
package net.alrozo.spacebox.server

import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class Quote(
    val units: Double, val unitPrice: Double, val listUnitPrice: Double, val roomFee: Double,
    val cleaning: Double, val defaultCleaning: Double, val advanced: Double, val delayed: Double,
    val defaultDelayed: Double, val couponFee: Double, val couponProblem: String?, val canDelay: Boolean
) {
    val total get() = money(maxOf(0.0, roomFee + cleaning + advanced + delayed - couponFee))
    val original get() = money(listUnitPrice * units + defaultCleaning + advanced + defaultDelayed)
}

class State(val seed: Seed) {
    /** The server's clock; tests may replace it to move time on. */
    val settings get() = seed.settings
    val zone: java.time.ZoneId = java.time.ZoneId.of(seed.settings.time_zone)
    var clock: () -> LocalDateTime = { LocalDateTime.now(zone) }

    val users = LinkedHashMap<String, User>()
    val orders = LinkedHashMap<String, Order>()
    val payments = LinkedHashMap<String, Payment>()
    val coupons = ArrayList<OwnedCoupon>()
    val notices = ArrayList<Notice>()
    val uploads = LinkedHashMap<String, Upload>()
    val smsCodes = HashMap<String, SmsCode>()
    private var seq = 0
    private val random = Random(7)

    val rooms = seed.rooms.associateBy { it.room_id }
    val templates = seed.coupon_templates.associateBy { it.template_id }
    val goods = (seed.products + seed.gift_bags).associateBy { it.id }

    init {
        val now = clock()
        seed.notifications.forEach { notices += Notice(it.id, it.user_id, it.category, it.content, it.page_to, it.created_at, it.reservation_no, it.room_id) }
        seq = (seed.notifications.map { it.id } + seed.replies.map { it.id } + 0).maxOrNull()!!
        for (s in seed.users) {
            val u = User(s.user_id, s.telephone, s.share_code.ifEmpty { shareCodeFor(s.user_id) }, now)
            u.name = s.name; u.idcard = s.idcard; u.realname = s.realname; u.school = s.school
            u.studentStatus = s.student_status
            if (s.member_days > 0) u.memberUntil = now.toLocalDate().plusDays(s.member_days)
            if (s.deposit_paid) { u.depositAmount = settings.deposit_amount; u.depositState = 1 }
            u.favorites += s.favorites
            s.coupons.forEach { c -> giveCoupon(u, c.template_id, now.plusDays(c.days_left)) }
            users[u.id] = u
        }
    }

    fun now(): LocalDateTime = clock()
    fun today(): LocalDate = now().toLocalDate()
    fun nextSeq(): Int = ++seq

    fun user(id: String?): User? = id?.let { users[it.trim()] }
    fun room(id: Int?): RoomSeed? = id?.let { rooms[it] }
    fun shareCodeFor(userId: String) = "SB" + userId.padStart(6, '0').takeLast(6)
    fun sixDigits() = (100000 + random.nextInt(900000)).toString()
    fun randomText(n: Int) = (1..n).map { "abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)] }.joinToString("")

    fun log(line: String) = println("[stand-in] $line")

    fun notify(userId: String?, category: Int, content: String, pageTo: String = "", no: String? = null, roomId: Int? = null) {
        notices += Notice(nextSeq(), userId, category, content, pageTo, now().fmt(), no, roomId)
    }

    fun giveCoupon(u: User, templateId: Int, expires: LocalDateTime? = null): OwnedCoupon? {
        val t = templates[templateId] ?: return null
        t.claimed++
        val c = OwnedCoupon(nextSeq(), templateId, u.id, now(), expires ?: now().plusDays(t.valid_days))
        coupons += c
        return c
    }

    fun couponsOf(u: User) = coupons.filter { it.userId == u.id }
    fun usableCoupons(u: User) = couponsOf(u).filter { it.usedBy == null && it.expiresAt.isAfter(now()) }

    // ---- time-driven changes, applied before every request ----

    fun refresh() {
        val now = now()
        for (o in orders.values) {
            if (o.state == 0 && now.isAfter(o.createdAt.plusMinutes(settings.unpaid_expire_minutes))) {
                o.state = 2; o.updatedAt = now; releaseCoupon(o)
                o.prepayId?.let { payments[it]?.cancelled = true }
            }
            if (o.state == 1 && !now.isBefore(o.start)) { o.state = 4; o.updatedAt = now }
            if (o.state == 4 && !now.isBefore(o.end)) { o.state = 5; o.updatedAt = now }
            if (o.state == 5 && now.isAfter(o.end.plusDays(settings.review_days))) { o.state = 8; o.updatedAt = now }
            val doneAt = o.refundDoneAt
            if (doneAt != null && !now.isBefore(doneAt) && o.refundState != "已退款") {
                o.refundState = "已退款"; o.state = 7; o.updatedAt = now
                notify(o.userId, 1, "订单${o.no}已退款${fmtMoney(o.refundAmount)}元", "/activity/orderDetail", o.no, o.roomId)
            }
        }
        for (u in users.values) {
            val at = u.depositRefundAt
            if (u.depositState == 2 && at != null && !now.isBefore(at)) {
                notify(u.id, 1, "押金${fmtMoney(u.depositAmount)}元已退回", "/activity/deposit")
                u.depositAmount = 0.0; u.depositState = 3; u.depositUpdatedAt = now; u.depositRefundAt = null
            }
            val sub = u.studentSubmittedAt
            if (u.studentStatus == 1 && sub != null && !now.isBefore(sub.plusSeconds(settings.student_review_seconds))) {
                val known = seed.universities.any { it.name == u.school }
                u.studentStatus = if (known) 2 else 4
                notify(u.id, 1, if (known) "学生认证已通过，可享学生价" else "学生认证未通过：未找到学校“${u.school}”")
            }
        }
    }

    fun releaseCoupon(o: Order) {
        coupons.filter { it.usedBy == o.no }.forEach { it.usedBy = null }
    }

    // ---- geography ----

    fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.toRadians(1.0)
        val a = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).let { it * it }
        return money(2 * 6371.0 * asin(sqrt(a)))
    }

    fun km(room: RoomSeed, lat: Double?, lon: Double?): Double =
        if (lat == null || lon == null || (lat == 0.0 && lon == 0.0)) 0.0 else km(lat, lon, room.latitude, room.longitude)

    // ---- availability ----

    fun busy(roomId: Int, from: LocalDateTime, to: LocalDateTime, exceptNo: String? = null): Boolean =
        orders.values.any { it.roomId == roomId && it.active && it.no != exceptNo && it.start.isBefore(to) && it.end.isAfter(from) }

    /** Free half-hour-aligned windows (minutes after midnight, 720..1440) of a room on a date. */
    fun freeWindows(room: RoomSeed, date: LocalDate, exceptNo: String? = null): List<IntRange> {
        var windows = room.free_slots.map { maxOf(720, minutesOf(it.start_at))..minOf(1440, minutesOf(it.end_at)) }
        val dayStart = date.atStartOfDay()
        val cuts = orders.values.filter { it.roomId == room.room_id && it.active && it.no != exceptNo }
            .map { ChronoUnit.MINUTES.between(dayStart, it.start).toInt()..ChronoUnit.MINUTES.between(dayStart, it.end).toInt() }
            .toMutableList()
        val now = now()
        if (date == now.toLocalDate()) cuts += 0..ChronoUnit.MINUTES.between(dayStart, ceil30(now)).toInt()
        for (c in cuts) {
            windows = windows.flatMap { w ->
                if (c.last <= w.first || c.first >= w.last) listOf(w)
                else listOf(w.first..c.first, c.last..w.last)
            }
        }
        return windows.map { (((it.first + 29) / 30) * 30)..((it.last / 30) * 30) }.filter { it.last > it.first }
    }

    fun slotJson(room: RoomSeed, date: LocalDate) =
        freeWindows(room, date).map { obj("start_at" to hhmm(it.first), "end_at" to hhmm(it.last)) }

    /** Checks a booking request; returns a reason when it cannot be booked. */
    fun bookingProblem(room: RoomSeed, type: Int, start: LocalDateTime, end: LocalDateTime, exceptNo: String? = null): String? {
        if (!room.online) return "房间已下线"
        if (room.prices[type.toString()] == null) return "该房间不支持此预订类型"
        if (!end.isAfter(start)) return "结束时间需晚于开始时间"
        if (start.isBefore(now().minusMinutes(30))) return "开始时间已过"
        if (type == 1) {
            val s = ChronoUnit.MINUTES.between(start.toLocalDate().atStartOfDay(), start).toInt()
            val e = ChronoUnit.MINUTES.between(start.toLocalDate().atStartOfDay(), end).toInt()
            if (freeWindows(room, start.toLocalDate(), exceptNo).none { s >= it.first && e <= it.last }) return "该时段不可预订"
        }
        if (busy(room.room_id, start, end, exceptNo)) return "该时段已被预订"
        return null
    }

    // ---- pricing ----

    fun unitPrice(room: RoomSeed, type: Int, student: Boolean): Double {
        val list = room.prices[type.toString()] ?: room.prices.values.firstOrNull() ?: 0.0
        return if (student) room.student_prices[type.toString()] ?: list else list
    }

    fun hourly(room: RoomSeed, student: Boolean): Double =
        if (room.prices["1"] != null) unitPrice(room, 1, student) else money(unitPrice(room, 0, student) / 10)

    fun units(type: Int, start: LocalDateTime?, end: LocalDateTime?): Double {
        if (start == null || end == null || !end.isAfter(start)) return 1.0
        return when (type) {
            1 -> ceil(hoursBetween(start, end) * 2) / 2
            0 -> maxOf(1L, ChronoUnit.DAYS.between(start.toLocalDate(), end.toLocalDate())).toDouble()
            else -> maxOf(1.0, ceil((hoursBetween(start, end) - 0.01) / 24))
        }
    }

    /** Standard check-in / check-out times for night (0) and day (2) bookings. */
    private fun window(type: Int) = if (type == 0) settings.night_start to settings.night_end else settings.day_start to settings.day_end

    fun quote(user: User?, room: RoomSeed, type: Int, start: LocalDateTime?, end: LocalDateTime?, couponId: Int, exceptNo: String? = null): Quote {
        val student = user?.isStudent ?: false
        val vip = user?.isMember(today()) ?: false
        val unit = unitPrice(room, type, student)
        val units = units(type, start, end)
        val roomFee = money(unit * units)
        val hourly = hourly(room, student)
        var advanced = 0.0
        var delayedHours = 0.0
        if (type != 1 && start != null && end != null && end.isAfter(start)) {
            val (inAt, outAt) = window(type)
            val standardIn = start.toLocalDate().atTime(LocalTime.parse(inAt))
            if (start.isBefore(standardIn) && start.hour >= 12) advanced = ceil(hoursBetween(start, standardIn)) * hourly
            val standardOut = end.toLocalDate().atTime(LocalTime.parse(outAt))
            if (end.isAfter(standardOut)) delayedHours = ceil(hoursBetween(standardOut, end))
        }
        val defaultDelayed = money(delayedHours * hourly)
        val delayed = if (vip) money(maxOf(0.0, delayedHours - settings.vip_free_delay_hours) * hourly) else defaultDelayed
        val defaultCleaning = room.cleaning_fee
        val cleaning = if (vip) 0.0 else defaultCleaning
        var couponFee = 0.0
        var problem: String? = null
        if (couponId > 0) {
            val c = coupons.firstOrNull { it.id == couponId && it.userId == user?.id }
            if (c == null) problem = "优惠券不存在"
            else {
                problem = couponProblem(c, type, roomFee, exceptNo)
                if (problem == null) couponFee = couponValue(templates[c.templateId]!!, roomFee, if (start != null && end != null) hoursBetween(start, end) else 0.0, hourly)
            }
        }
        val canDelay = type == 0 && end != null && room.online && !busy(room.room_id, end, end.plusHours(1), exceptNo)
        return Quote(units, unit, unitPrice(room, type, false), roomFee, cleaning, defaultCleaning, money(advanced),
            delayed, defaultDelayed, money(couponFee), problem, canDelay)
    }

    fun couponProblem(c: OwnedCoupon, type: Int, roomFee: Double, orderNo: String? = null): String? {
        val t = templates[c.templateId] ?: return "优惠券不存在"
        return when {
            c.usedBy != null && c.usedBy != orderNo -> "已使用"
            !c.expiresAt.isAfter(now()) -> "已过期"
            t.situation >= 0 && t.situation != type -> "仅限${typeName(t.situation)}订单"
            t.type == 3 && type != 1 -> "仅限钟点房订单"
            roomFee < t.min_fee -> "房费未满${fmtMoney(t.min_fee)}元"
            else -> null
        }
    }

    fun couponValue(t: CouponTemplate, roomFee: Double, hours: Double, hourly: Double): Double = money(minOf(roomFee, when (t.type) {
        2 -> (roomFee * (100 - t.discount) / 100.0).let { if (t.amount > 0) minOf(it, t.amount.toDouble()) else it }
        3 -> minOf(t.duration.toDouble(), hours) * hourly
        else -> t.amount.toDouble()
    }))

    fun typeName(type: Int) = when (type) { 0 -> "夜间"; 1 -> "钟点"; else -> "全天" }

    /** Hours an order could start earlier / end later (whole hours, up to max_extend_hours). */
    fun extendable(o: Order): Pair<Int, Int> {
        val room = rooms[o.roomId] ?: return 0 to 0
        // Hourly orders may only grow inside the room's free windows of the booking day.
        fun fits(from: LocalDateTime, to: LocalDateTime): Boolean {
            if (busy(o.roomId, from, to, o.no)) return false
            if (o.type != 1) return true
            val day = o.start.toLocalDate().atStartOfDay()
            val s = ChronoUnit.MINUTES.between(day, from).toInt()
            val e = ChronoUnit.MINUTES.between(day, to).toInt()
            return room.free_slots.any { s >= minutesOf(it.start_at) && e <= minOf(1440, minutesOf(it.end_at)) }
        }
        var adv = 0
        if (o.state == 1 && o.type != 2) {
            while (adv < settings.max_extend_hours && o.start.minusHours(adv + 1L).isAfter(now()) &&
                fits(o.start.minusHours(adv + 1L), o.end)) adv++
        }
        var del = 0
        if (o.state == 1 || o.state == 4) {
            while (del < settings.max_extend_hours && fits(o.start, o.end.plusHours(del + 1L))) del++
        }
        return adv to del
    }

    // ---- refunds ----

    /** What cancelling now gives back: full before free_cancel_hours, then minus a share of the room fee. */
    fun refundFor(o: Order): Double = when {
        o.state != 1 -> 0.0
        now().isBefore(o.start.minusHours(settings.free_cancel_hours)) -> o.total
        else -> money(maxOf(0.0, o.total - o.roomFee * settings.late_cancel_penalty))
    }

    // ---- payments (WeChat Pay stand-in) ----

    fun newPayment(kind: String, userId: String, amount: Double, ref: String, detail: Any? = null): Payment {
        val id = "wx" + now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "%06d".format(nextSeq())
        val p = Payment(id, kind, userId, money(amount), ref, now(), detail)
        payments[id] = p
        log("payment pending: prepayid=$id kind=$kind user=$userId amount=${p.amount} ref=$ref (confirm with POST wxpay/notify)")
        return p
    }

    /** The WXPayData the app hands to the WeChat SDK, signed like WeChat's APP pay (MD5). */
    fun wxPayData(p: Payment, reservationNo: String = ""): Map<String, String> {
        val m = sortedMapOf(
            "appid" to settings.wx_app_id, "noncestr" to randomText(16), "package" to "Sign=WXPay",
            "partnerid" to settings.wx_partner_id, "prepayid" to p.prepayId,
            "timestamp" to (System.currentTimeMillis() / 1000).toString()
        )
        val plain = m.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + settings.wx_api_key
        val sign = MessageDigest.getInstance("MD5").digest(plain.toByteArray()).joinToString("") { "%02X".format(it) }
        return linkedMapOf("noncestr" to m["noncestr"]!!, "package" to m["package"]!!, "partnerid" to m["partnerid"]!!,
            "prepayid" to p.prepayId, "sign" to sign, "timestamp" to m["timestamp"]!!, "reservationNo" to reservationNo)
    }

    /** Applies a confirmed payment; returns an error text or null when applied. */
    fun confirm(p: Payment): String? {
        if (p.cancelled) return "支付单已取消"
        if (p.done) return null
        val now = now()
        val u = users[p.userId] ?: return "用户不存在"
        when (p.kind) {
            "order" -> {
                val o = orders[p.ref] ?: return "订单不存在"
                if (o.prepayId != p.prepayId) return "支付单已失效"
                if (o.state != 0) return "订单状态不允许支付(state=${o.state})"
                markPaid(o)
            }
            "deposit" -> {
                u.depositAmount = money(u.depositAmount + p.amount); u.depositState = 1; u.depositUpdatedAt = now
                notify(u.id, 1, "押金${fmtMoney(p.amount)}元缴纳成功", "/activity/deposit")
            }
            "member" -> {
                val days = p.detail as Long
                val from = u.memberUntil?.takeIf { !it.isBefore(today()) } ?: today()
                u.memberUntil = from.plusDays(days)
                notify(u.id, 1, "会员开通成功，有效期至${u.memberUntil}", "/activity/vip")
            }
            "extend" -> {
                val o = orders[p.ref] ?: return "订单不存在"
                val e = p.detail as Ext
                if (o.pendingExt != p.prepayId) return "延时申请已取消"
                if (o.state != 1 && o.state != 4) return "订单状态不允许延时"
                val s = o.start.minusHours(e.advanced.toLong())
                val t = o.end.plusHours(e.delayed.toLong())
                if (busy(o.roomId, s, t, o.no)) return "延时时段已被预订"
                o.start = s; o.end = t
                if (e.type == 1) o.extAdvancedFee = money(o.extAdvancedFee + p.amount) else o.extDelayedFee = money(o.extDelayedFee + p.amount)
                o.total = money(o.total + p.amount); o.updatedAt = now; o.pendingExt = null
                o.lastExt = LastExt(e.advanced.toDouble(), p.amount, e.delayed.toDouble(), e.type)
            }
            "mall" -> {
                @Suppress("UNCHECKED_CAST") val lines = p.detail as List<Triple<Int, Int, Double>>
                u.purchases += Purchase(p.prepayId, lines, p.amount, now)
                for ((id, count, _) in lines) repeat(count) { goods[id]?.coupon_template_ids?.forEach { giveCoupon(u, it) } }
                notify(u.id, 1, "商城订单支付成功，共${fmtMoney(p.amount)}元")
            }
        }
        p.done = true
        log("payment confirmed: ${p.prepayId} (${p.kind} ${p.ref})")
        return null
    }

    fun markPaid(o: Order) {
        val room = rooms[o.roomId]
        o.state = 1; o.paidAt = now(); o.updatedAt = now()
        o.aptPassword = sixDigits(); o.roomPassword = sixDigits()
        if (room?.category == 1) o.token = "SBTOKEN-" + o.no
        notify(o.userId, 1, "订单${o.no}预订成功，入住时间${o.start.fmt()}", "/activity/orderDetail", o.no, o.roomId)
    }
}
