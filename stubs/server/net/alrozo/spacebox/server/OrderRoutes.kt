// Stand-in for the spacebox app's REST server (not the real backend): coupons, reservations and
// their life cycle (pay, extend, cancel, refund, review, door passwords) and the mall.
package net.alrozo.spacebox.server

import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

private fun couponDisplay(t: CouponTemplate) = when (t.type) {
    2 -> "${fmtMoney(t.discount / 10.0)}折"
    3 -> "免${t.duration}小时"
    else -> if (t.min_fee > 0) "满${fmtMoney(t.min_fee)}减${t.amount}" else "立减${t.amount}元"
}

private fun couponCondition(s: State, t: CouponTemplate) = listOfNotNull(
    if (t.min_fee > 0) "房费满${fmtMoney(t.min_fee)}元可用" else null,
    if (t.type == 3) "仅限钟点房" else if (t.situation >= 0) "仅限${s.typeName(t.situation)}订单" else null
).joinToString("，")

internal fun StubServer.couponItem(t: CouponTemplate, c: OwnedCoupon?, valid: Boolean, reason: String): Map<String, Any?> {
    val now = state.now()
    val from = c?.claimedAt ?: now
    val to = c?.expiresAt ?: now.plusDays(t.valid_days)
    val daysLeft = ChronoUnit.DAYS.between(now.toLocalDate(), to.toLocalDate())
    return mapOf("amount" to t.amount, "condition" to couponCondition(state, t), "coupon_remark" to t.coupon_remark,
        "discount" to t.discount, "display" to couponDisplay(t),
        "display_amount" to when (t.type) { 2 -> "${fmtMoney(t.discount / 10.0)}折"; 3 -> "${t.duration}小时"; else -> "¥${t.amount}" },
        "display_type" to when (t.type) { 2 -> "折扣券"; 3 -> "时长券"; else -> "代金券" },
        "duration" to t.duration, "effective_date" to from.format(DATE), "expired_at" to to.fmt(),
        "expired_tip" to if (c != null && c.usedBy == null && to.isAfter(now) && daysLeft <= 3) (if (daysLeft == 0L) "今天过期" else "${daysLeft}天后过期") else null,
        "template_id" to t.template_id, "id" to c?.id, "memo" to t.memo,
        "order_date" to "${from.format(DOT_DATE)}-${to.format(DOT_DATE)}", "reason" to reason, "remark" to t.remark,
        "residual" to t.residual, "situation" to t.situation, "type" to t.type, "valid" to valid, "owned" to (c != null))
}

private fun durationText(o: Order) = when (o.type) {
    0 -> "${ChronoUnit.DAYS.between(o.start.toLocalDate(), o.end.toLocalDate()).coerceAtLeast(1)}晚"
    2 -> "${Math.ceil((o.hours - 0.01) / 24).toInt().coerceAtLeast(1)}天"
    else -> "${fmtMoney(o.hours)}小时"
}

private fun priceText(o: Order) = "¥${fmtMoney(o.unitPrice)}/" + when (o.type) { 0 -> "晚"; 1 -> "时"; else -> "天" }

internal fun StubServer.orderItem(r: Req, o: Order): Map<String, Any?> {
    val room = state.rooms[o.roomId]!!
    val (_, del) = state.extendable(o)
    return mapOf("cover" to r.abs(room.img_urls.firstOrNull()), "created_at" to o.createdAt.fmt(), "duration" to durationText(o),
        "end_at" to o.end.fmt(), "extension_tip" to if (o.state == 4 && del > 0) "可延迟退房${del}小时" else "",
        "features" to room.features, "id" to (state.orders.keys.indexOf(o.no) + 1).toString(),
        "img_url_front" to r.abs(room.img_url_front), "price" to priceText(o),
        "refund" to mapOf("state" to (o.refundState ?: ""), "amount" to o.refundAmount),
        "reservation_no" to o.no, "reservation_type" to o.type, "room_id" to o.roomId.toString(), "star" to avgStar(room),
        "start_at" to o.start.fmt(), "state" to o.state, "title" to room.title, "total_amount" to o.total, "extend" to null)
}

internal fun StubServer.orderRoutes() {
    val s = state
    fun ownOrder(r: Req): Order? = s.orders[r.text("reservation_no")]?.takeIf { o -> r.str("user_id").let { it == null || it.trim() == o.userId } }

    // ---- coupons ----

    on("POST", "v2/coupons") { r ->
        val u = s.user(r.str("user_id")) ?: return@on obj("status" to false, "msg" to "请先登录", "data" to mapOf("gift" to emptyList<Any>(), "item_list" to emptyList<Any>()))
        val type = r.int("reservation_type") ?: 1
        val room = s.room(r.int("room_id"))
        val start = parseTime(r.str("start_at"))
        val end = parseTime(r.str("end_at"))
        val roomFee = r.dbl("room_fee")?.takeIf { it > 0 } ?: room?.let { s.quote(u, it, type, start, end, 0).roomFee } ?: 0.0
        val hours = if (start != null && end != null) hoursBetween(start, end) else r.dbl("duration") ?: 0.0
        val hourly = room?.let { s.hourly(it, u.isStudent) } ?: 0.0
        val items = s.couponsOf(u).filter { it.usedBy == null }.map { c ->
            val t = s.templates[c.templateId]!!
            val problem = s.couponProblem(c, type, roomFee)
            Triple(c, t, problem) to (if (problem == null) s.couponValue(t, roomFee, hours, hourly) else -1.0)
        }.sortedByDescending { it.second }.map { (x, _) -> couponItem(x.second, x.first, x.third == null, x.third ?: "可使用") }
        obj("status" to true, "msg" to "成功", "data" to mapOf("gift" to emptyList<Any>(), "item_list" to items))
    }

    /** Coupon centre: claimable templates plus the ones the user owns, with owned/valid/residual. */
    fun centre(r: Req, onlyClaimable: Boolean): Any {
        val u = s.user(r.param("user_id"))
        val items = s.seed.coupon_templates.mapNotNull { t ->
            val c = u?.let { s.couponsOf(it).lastOrNull { c -> c.templateId == t.template_id } }
            val claimable = t.claimable && !t.closed && t.residual > 0
            when {
                c != null && !onlyClaimable -> {
                    val reason = when { c.usedBy != null -> "已使用"; !c.expiresAt.isAfter(s.now()) -> "已过期"; else -> "已领取" }
                    couponItem(t, c, reason == "已领取", reason)
                }
                c != null || !t.claimable -> null
                onlyClaimable && !claimable -> null
                else -> couponItem(t, null, !t.closed, if (t.closed) "活动已结束" else if (t.residual == 0) "已领完" else "可领取")
            }
        }
        return obj("status" to (u != null), "msg" to if (u == null) "用户不存在" else "成功",
            "data" to mapOf("gift" to emptyList<Any>(), "item_list" to items))
    }
    on("GET", "v2/coupons/{user_id}") { r -> centre(r, false) }
    on("GET", "v2/coupons/add/{user_id}") { r -> centre(r, true) }

    on("POST", "v2/coupons/add") { r ->
        val u = s.user(r.str("user_id"))
        val t = s.templates[r.int("t_id") ?: -1]
        val error = when {
            u == null -> "请先登录"
            t == null || !t.claimable -> "优惠券不存在"
            t.closed -> "活动已结束"
            s.couponsOf(u).any { it.templateId == t.template_id } -> "您已领取过该优惠券"
            t.residual <= 0 -> "优惠券已被领完"
            else -> null
        }
        if (error != null) return@on obj("status" to false, "mag" to error, "msg" to error)
        s.giveCoupon(u!!, t!!.template_id)
        s.notify(u.id, 2, "您已领取“${t.remark}”${couponDisplay(t)}，${t.valid_days}天内有效", "/activity/mine_coupons")
        obj("status" to true, "mag" to "领取成功", "msg" to "领取成功")
    }

    // ---- reservations ----

    fun payAnswer(o: Order, msg: String): Any {
        val pkg = if (o.state == 0) {
            o.prepayId?.let { s.payments[it]?.cancelled = true }
            val p = s.newPayment("order", o.userId, o.total, o.no)
            o.prepayId = p.prepayId
            s.wxPayData(p, o.no)
        } else null
        return ok(msg, "data" to mapOf("reservation_no" to o.no, "package" to pkg, "total_amount" to o.total))
    }

    on("POST", "v2/reservation") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录")
        val room = s.room(r.int("room_id")) ?: return@on fail("房间不存在")
        val type = r.int("reservation_type") ?: 1
        val start = parseTime(r.str("start_at"))
        val end = parseTime(r.str("end_at"))
        val dueDeposit = s.settings.deposit_amount - u.depositAmount
        val error = when {
            !u.realname -> "请先完成实名认证"
            u.depositState == 2 -> "您的押金正在退款中"
            u.depositState != 1 || dueDeposit > 0.001 -> "您未缴纳押金或押金余额不足"
            start == null || end == null -> "请选择入住时间"
            else -> s.bookingProblem(room, type, start, end)
        }
        if (error != null) return@on fail(error)
        val couponId = r.int("coupon_id") ?: 0
        val q = s.quote(u, room, type, start, end, couponId)
        if (couponId > 0 && q.couponProblem != null) return@on fail("优惠券不可用：${q.couponProblem}")
        r.dbl("total_amount")?.let { if (Math.abs(it - q.total) > 0.01) s.log("note: app total $it differs from server total ${q.total}; server total used") }
        val no = "SB" + s.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "%04d".format(s.nextSeq() % 10000)
        val o = Order(no, u.id, room.room_id, type, start!!, end!!, s.now())
        o.unitPrice = q.unitPrice; o.roomFee = q.roomFee; o.cleaningFee = q.cleaning; o.couponId = couponId
        o.couponFee = q.couponFee; o.advancedFee = q.advanced; o.delayedFee = q.delayed; o.total = q.total
        s.orders[no] = o
        if (couponId > 0) s.coupons.first { it.id == couponId }.usedBy = no
        if (o.total <= 0) {
            s.markPaid(o)
            return@on ok("预订成功", "data" to mapOf("reservation_no" to no, "package" to null, "total_amount" to 0.0))
        }
        payAnswer(o, "订单已创建，请在${s.settings.unpaid_expire_minutes}分钟内完成支付")
    }

    on("PUT", "v2/reservation") { r ->
        val o = ownOrder(r) ?: return@on fail("订单不存在")
        if (o.state != 0) return@on fail(if (o.state == 2) "订单已过期，请重新预订" else "该订单无需支付")
        payAnswer(o, "请完成支付")
    }

    on("POST", "v2/reservation_mine") { r ->
        val u = s.user(r.str("user_id")) ?: return@on obj("status" to false, "msg" to "请先登录", "data" to emptyList<Any>(), "next" to -1)
        val page = maxOf(1, r.int("page") ?: 1)
        val size = s.settings.page_size
        val mine = s.orders.values.filter { it.userId == u.id }.sortedByDescending { it.createdAt }
        obj("status" to true, "msg" to "成功", "data" to mine.drop((page - 1) * size).take(size).map { orderItem(r, it) },
            "next" to if (page * size < mine.size) page + 1 else -1)
    }

    on("POST", "v1/reservation/detail") { r ->
        val o = ownOrder(r) ?: return@on fail("订单不存在")
        val room = s.rooms[o.roomId]!!
        val open = o.state == 1 || o.state == 4
        val coupon = s.coupons.firstOrNull { it.id == o.couponId }?.let { c ->
            val t = s.templates[c.templateId]!!
            mapOf("coupon_id" to c.id, "type" to t.type, "amount" to o.couponFee, "situation" to t.situation,
                "duration" to t.duration, "display" to couponDisplay(t))
        }
        obj("status" to true, "msg" to "成功", "data" to mapOf(
            "address" to room.address, "title" to room.title, "id" to s.orders.keys.indexOf(o.no) + 1,
            "cleaning_fee" to o.cleaningFee, "coupon_fee" to o.couponFee,
            "comment" to o.comment?.let { mapOf("comment_id" to it.id, "star" to it.star, "content" to it.content, "images" to it.images) },
            "reservation_type" to o.type, "coupon" to coupon,
            "apartment_lock_password" to if (open) o.aptPassword else "", "lock_password" to if (open) o.roomPassword else "",
            "extension_fee" to mapOf("room_fee" to o.roomFee, "advance_fee" to money(o.advancedFee + o.extAdvancedFee),
                "delay_fee" to money(o.delayedFee + o.extDelayedFee)),
            "created_at" to o.createdAt.fmt(), "updated_at" to o.updatedAt.fmt(), "start_at" to o.start.fmt(), "end_at" to o.end.fmt(),
            "room_id" to o.roomId, "room_fee" to o.roomFee, "img_url_front" to r.abs(room.img_url_front), "star" to avgStar(room),
            "price" to priceText(o), "features" to room.features,
            "front_desk_token" to if (open && o.token.isNotEmpty()) mapOf("token" to o.token, "state" to 1,
                "description" to "请在前台出示此二维码办理入住") else null,
            "cover_url" to r.abs(room.img_urls.firstOrNull()), "neighborhoods" to room.neighborhoods,
            "longitude" to room.longitude, "latitude" to room.latitude, "reservation_no" to o.no, "duration" to durationText(o),
            "total_amount" to o.total, "state" to o.state,
            "refund" to o.refundState?.let { mapOf("state" to it, "amount" to o.refundAmount) }, "online" to room.online))
    }

    on("POST", "v1/reservation/extend_batch") { r ->
        val u = s.user(r.str("user_id")) ?: return@on obj("status" to false, "msg" to "请先登录", "data" to emptyMap<String, Any>())
        val data = LinkedHashMap<String, Any?>()
        r.arr("reservations")?.forEach { e ->
            val o = s.orders[e.asString]?.takeIf { it.userId == u.id && (it.state == 1 || it.state == 4) } ?: return@forEach
            val (adv, del) = s.extendable(o)
            val hourly = s.hourly(s.rooms[o.roomId]!!, u.isStudent)
            data[o.no] = mapOf("advanced_duration" to adv, "advanced_amount" to money(adv * hourly),
                "delayed_duration" to del, "delayed_amount" to money(del * hourly),
                "last_extension" to o.lastExt?.let { mapOf("advanced_duration" to it.advanced, "amount" to it.amount,
                    "delayed_duration" to it.delayed, "extension_type" to it.type) })
        }
        obj("status" to true, "msg" to "成功", "data" to data)
    }

    on("POST", "v1/reservation/extend") { r ->
        val o = s.orders[r.text("reservation_no")] ?: return@on fail("订单不存在", "data" to noPay)
        val type = r.int("extension_type") ?: 2
        val (adv, del) = s.extendable(o)
        val hours = if (type == 1) r.int("advanced_duration") ?: adv else r.int("delayed_duration") ?: del
        val error = when {
            type == 1 && (o.state != 1 || o.type == 2) -> "该订单不能提前入住"
            type == 2 && o.state != 1 && o.state != 4 -> "该订单不能延迟退房"
            hours <= 0 || hours > (if (type == 1) adv else del) -> "该时段已被预订，无法延时"
            else -> null
        }
        if (error != null) return@on fail(error, "data" to noPay)
        o.pendingExt?.let { s.payments[it]?.cancelled = true }
        val amount = hours * s.hourly(s.rooms[o.roomId]!!, s.users[o.userId]?.isStudent ?: false)
        val p = s.newPayment("extend", o.userId, amount, o.no, Ext(type, if (type == 1) hours else 0, if (type == 2) hours else 0))
        o.pendingExt = p.prepayId
        ok("请完成支付", "data" to s.wxPayData(p, o.no))
    }

    on("POST", "v1/reservation/del_extend") { r ->
        val o = s.orders[r.text("reservation_no")] ?: return@on fail("订单不存在")
        val pending = o.pendingExt ?: return@on fail("没有待支付的延时")
        s.payments[pending]?.cancelled = true
        o.pendingExt = null
        ok("已取消延时")
    }

    fun cancelData(o: Order, ok: Boolean, msg: String) = obj("status" to ok, "msg" to msg, "data" to mapOf(
        "amount" to mapOf("room" to o.roomFee, "total" to o.total, "coupon" to o.couponFee, "clean" to o.cleaningFee,
            "advanced" to money(o.advancedFee + o.extAdvancedFee), "delayed" to money(o.delayedFee + o.extDelayedFee),
            "should_refund" to s.refundFor(o)),
        "reason_sample" to s.seed.cancel.reason_sample,
        "statement" to listOf("入住前${s.settings.free_cancel_hours}小时以上取消可全额退款，之后取消扣除房费的" +
            "${(s.settings.late_cancel_penalty * 100).toInt()}%；当前取消可退${fmtMoney(s.refundFor(o))}元") + s.seed.cancel.statement))

    on("GET", "v1/del_reservation/{reservation_no}") { r ->
        val o = s.orders[r.param("reservation_no")] ?: return@on fail("订单不存在")
        if (o.state == 0 || o.state == 1) cancelData(o, true, "成功") else cancelData(o, false, "当前订单状态不可取消")
    }

    on("POST", "v1/del_reservation") { r ->
        val o = ownOrder(r) ?: return@on fail("订单不存在")
        o.cancelDetail = r.text("detail")
        when (o.state) {
            0 -> { o.state = 9; o.prepayId?.let { s.payments[it]?.cancelled = true } }
            1 -> {
                o.refundAmount = s.refundFor(o)
                o.state = 7
                if (o.refundAmount > 0) { o.refundState = "退款中"; o.refundDoneAt = s.now().plusMinutes(s.settings.refund_minutes) }
                else o.refundState = "无需退款"
            }
            else -> return@on fail("当前订单状态不可取消")
        }
        o.updatedAt = s.now()
        s.releaseCoupon(o)
        ok(if (o.state == 7 && o.refundAmount > 0) "订单已取消，${fmtMoney(o.refundAmount)}元将原路退回" else "订单已取消")
    }

    // Refund request for an order in use / finished: state 10, refunded in full after settings.refund_minutes.
    on("POST", "v1/reservation/refund") { r ->
        val o = ownOrder(r) ?: return@on fail("订单不存在")
        if (o.state !in listOf(4, 5, 6)) return@on fail("当前订单状态不可申请退款")
        o.state = 10; o.updatedAt = s.now(); o.refundReason = (r.text("reason") + " " + r.text("detail")).trim()
        o.refundState = "退款审核中"; o.refundAmount = o.total; o.refundDoneAt = s.now().plusMinutes(s.settings.refund_minutes)
        ok("退款申请已提交")
    }

    on("POST", "v1/comment/{reservation_no}") { r ->
        val o = s.orders[r.param("reservation_no")] ?: return@on fail("订单不存在")
        val u = s.user(r.str("user_id"))?.takeIf { it.id == o.userId } ?: return@on fail("订单不存在")
        val content = r.text("content")
        if (o.state != 5) return@on fail("当前订单不可评价")
        if (content.length < 15) return@on fail("评价内容不少于15字")
        val remark = r.objOf("remark")
        val stars = listOf("clean", "design", "service").mapNotNull { remark?.get(it)?.takeIf { e -> !e.isJsonNull }?.asInt }.filter { it in 1..5 }
        val star = if (stars.isEmpty()) 5 else Math.round(stars.average()).toInt()
        val images = r.arr("images")?.map { it.asString } ?: emptyList()
        val room = s.rooms[o.roomId]!!
        room.comments.add(0, CommentSeed(content, s.now().fmt(), if (u.name.isNotEmpty()) u.name.take(1) + "同学" else u.telephone.take(3) + "****" + u.telephone.takeLast(4),
            u.avatarUrl, star, u.isMember(s.today()), images, r.bool("anonymous"), "", u.id))
        o.comment = CommentRec(s.nextSeq(), star, content, images)
        o.state = 6; o.updatedAt = s.now()
        ok("评价成功")
    }

    on("POST", "v1/dynamic_password") { r ->
        val o = ownOrder(r) ?: return@on obj("status" to false, "msg" to "订单不存在", "passwords" to null)
        val room = s.rooms[o.roomId]!!
        when {
            o.state != 1 && o.state != 4 -> obj("status" to false, "msg" to "订单不在入住期内", "passwords" to null)
            room.category == 1 -> obj("status" to false, "msg" to "酒店订单请凭二维码到前台办理入住", "passwords" to null)
            else -> obj("status" to true, "msg" to "临时密码30分钟内有效",
                "passwords" to mapOf("apartment" to s.sixDigits(), "room" to s.sixDigits()))
        }
    }

    // ---- mall ----

    on("POST", "v2/mall") { r ->
        fun base(g: Goods) = mapOf("id" to g.id, "name" to g.name, "imgUrl" to r.abs(g.imgUrl), "price" to g.price, "vipPrice" to g.vipPrice)
        obj("status" to true, "checking" to false,
            "slides" to s.seed.mall_slides.map { mapOf("pic_url" to r.abs(it.pic_url), "url" to it.url) },
            "service_package" to s.seed.gift_bags.map { g -> base(g) + mapOf("introdution" to g.introdution,
                "img_slide" to r.absAll(g.img_slide), "detail" to g.detail.map { mapOf("img" to r.abs(it.img), "text" to it.text) }) },
            "data" to s.seed.products.map { base(it) })
    }

    on("POST", "v2/reservation/purchase") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录", "data" to noPay)
        val vip = u.isMember(s.today())
        val lines = ArrayList<Triple<Int, Int, Double>>()
        for (e in r.arr("goods") ?: return@on fail("请选择商品", "data" to noPay)) {
            val line = e.asJsonObject
            val g = s.goods[line.get("id")?.asInt ?: -1] ?: return@on fail("商品不存在", "data" to noPay)
            val count = line.get("count")?.asInt ?: 0
            if (count <= 0) return@on fail("商品数量不正确", "data" to noPay)
            val sum = money((if (vip && g.vipPrice != null) g.vipPrice!! else g.price) * count)
            line.get("amount")?.asDouble?.let { if (Math.abs(it - sum) > 0.01) s.log("note: app amount $it for goods ${g.id} differs from $sum; server amount used") }
            lines += Triple(g.id, count, sum)
        }
        if (lines.isEmpty()) return@on fail("请选择商品", "data" to noPay)
        val p = s.newPayment("mall", u.id, lines.sumOf { it.third }, lines.joinToString(",") { "${it.first}x${it.second}" }, lines)
        ok("请完成支付", "data" to s.wxPayData(p))
    }
}
