// Stand-in for the spacebox app's REST server (not the real backend): login by SMS code, profile,
// verification, uploads, deposit, VIP, sharing, messages, app settings and the WeChat Pay notify hook.
package net.alrozo.spacebox.server

import java.net.URLEncoder

internal fun StubServer.accountRoutes() {
    val s = state

    fun authStatus(ok: Boolean, msg: String, u: User?) = obj("status" to ok, "msg" to msg,
        "isRealName" to (u?.realname ?: false), "isStudent" to (u?.isStudent ?: false), "audit_status" to (u?.studentStatus ?: 0))

    fun loginData(ok: Boolean, msg: String, u: User?) = obj("status" to ok, "msg" to msg, "user_id" to (u?.id ?: ""),
        "is_realname" to (u?.realname ?: false), "is_student" to (u?.isStudent ?: false), "is_login" to (u != null))

    fun store(r: Req, u: User, type: String, no: String): Pair<Upload, String>? {
        val file = r.parts.values.firstOrNull { it.filename != null } ?: r.parts["file"] ?: return null
        val name = (file.filename ?: "upload.jpg").substringAfterLast('/').ifEmpty { "upload.jpg" }
        val ext = name.substringAfterLast('.', "").lowercase()
        val ct = file.contentType?.takeIf { it.startsWith("image/") }
            ?: mapOf("png" to "image/png", "gif" to "image/gif", "webp" to "image/webp")[ext] ?: "image/jpeg"
        val up = Upload(s.nextSeq().toString(), u.id, name, ct, file.bytes, type, no)
        s.uploads[up.id] = up
        return up to r.base + "files/${up.id}/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")
    }

    fun idCardOk(id: String): Boolean {
        if (!Regex("^\\d{17}[\\dXx]$").matches(id)) return false
        val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (id[it] - '0') * w[it] }
        return "10X98765432"[sum % 11] == id[17].uppercaseChar()
    }

    // ---- login ----

    on("POST", "v2/sms") { r ->
        val phone = r.text("telephone").replace(" ", "")
        if (!Regex("^1\\d{10}$").matches(phone)) return@on fail("请输入正确的手机号")
        val code = s.sixDigits()
        s.smsCodes[phone] = SmsCode(code, s.now())
        s.log("SMS to $phone: 验证码 $code (valid ${s.settings.sms_valid_minutes} min)")
        ok("验证码已发送")
    }

    on("POST", "v2/login") { r ->
        val phone = r.text("telephone").replace(" ", "")
        val sent = s.smsCodes[phone]
        when {
            sent == null -> return@on loginData(false, "请先获取验证码", null)
            s.now().isAfter(sent.at.plusMinutes(s.settings.sms_valid_minutes)) -> return@on loginData(false, "验证码已过期，请重新获取", null)
            sent.code != r.text("sms_verification_code") -> return@on loginData(false, "验证码错误", null)
        }
        s.smsCodes.remove(phone)
        var u = s.users.values.firstOrNull { it.telephone == phone }
        if (u == null) {
            val id = ((s.users.keys.mapNotNull { it.toIntOrNull() } + 10000).maxOrNull()!! + 1).toString()
            u = User(id, phone, s.shareCodeFor(id), s.now())
            s.users[id] = u
            val code = r.text("invited_by")
            val inviter = s.users.values.firstOrNull { it !== u && code.isNotEmpty() && (it.shareCode.equals(code, true) || it.telephone == code) }
            if (inviter != null) {
                u.invitedBy = inviter.id
                val t = s.settings.invite_reward_template
                if (s.templates.containsKey(t)) {
                    s.giveCoupon(u, t); s.giveCoupon(inviter, t)
                    s.notify(inviter.id, 2, "好友${phone.take(3)}****${phone.takeLast(4)}接受了您的邀请，优惠券已发放", "/activity/mine_coupons")
                    s.notify(u.id, 2, "邀请奖励优惠券已发放到您的账户", "/activity/mine_coupons")
                }
            }
            s.log("new user ${u.id} ($phone) invited_by=${u.invitedBy}")
        }
        loginData(true, "登录成功", u)
    }

    on("GET", "v1/personal/{user_id}") { r ->
        val u = s.user(r.param("user_id")) ?: return@on fail("用户不存在")
        obj("status" to true, "msg" to "成功",
            "basic" to mapOf("avatar_url" to r.abs(u.avatarUrl), "is_login" to true, "is_member" to u.isMember(s.today()),
                "is_student" to u.isStudent, "is_verified" to u.realname, "name" to u.name, "school" to u.school,
                "telephone" to u.telephone, "student_status" to u.studentStatus),
            "coupons" to mapOf("count" to s.usableCoupons(u).size),
            "notification_count" to (visibleNotices(u).count { it.id !in u.checkedNotices } +
                visibleReplies(u).count { it.id !in u.checkedNotices }))
    }

    // ---- verification ----

    on("POST", "v1/identity") { r ->
        val u = s.user(r.str("user_id"))
        obj("status" to (u != null), "msg" to if (u == null) "请先登录" else "成功",
            "is_student" to (u?.isStudent ?: false), "is_realname" to (u?.realname ?: false),
            "student_status" to (u?.studentStatus ?: 0), "is_member" to (u?.isMember(s.today()) ?: false),
            "is_blocked" to false, "school_name" to (u?.school ?: ""), "name" to (u?.name ?: ""))
    }

    on("POST", "v1/realname") { r ->
        val u = s.user(r.str("user_id")) ?: return@on authStatus(false, "请先登录", null)
        val name = r.text("name")
        val card = r.text("idcard")
        when {
            name.isEmpty() || card.isEmpty() -> authStatus(false, "请填写姓名和身份证号", u)
            !Regex("^[\\u4E00-\\u9FA5·]{2,20}$").matches(name) -> authStatus(false, "姓名格式不正确", u)
            !idCardOk(card) -> authStatus(false, "身份证号不正确", u)
            s.users.values.any { it !== u && it.realname && it.idcard.equals(card, true) } -> authStatus(false, "该身份证已被其他账号认证", u)
            else -> {
                u.name = name; u.idcard = card.uppercase(); u.realname = true
                authStatus(true, "实名认证成功", u)
            }
        }
    }

    on("POST", "v1/upload") { r ->
        val u = s.user(r.str("user_id")) ?: return@on obj("status" to false, "msg" to "请先登录", "img" to "")
        val (up, url) = store(r, u, "student_card", "") ?: return@on obj("status" to false, "msg" to "没有收到图片", "img" to "")
        u.studentCard = up.id
        obj("status" to true, "msg" to "上传成功", "img" to url)
    }

    on("POST", "v1/upload/img") { r ->
        val u = s.user(r.str("user_id")) ?: return@on obj("status" to false, "msg" to "请先登录", "img" to "")
        val no = r.text("reservation_no")
        val order = s.orders[no]
        if (no.isNotEmpty() && (order == null || order.userId != u.id)) return@on obj("status" to false, "msg" to "订单不存在", "img" to "")
        val (_, url) = store(r, u, r.text("type"), no) ?: return@on obj("status" to false, "msg" to "没有收到图片", "img" to "")
        order?.images?.add(url)
        obj("status" to true, "msg" to "上传成功", "img" to url)
    }

    // Goes to 1 (reviewing); after settings.student_review_seconds it becomes 2 when the school is a
    // seed university, else 4 (failed).
    on("POST", "v1/student_authentication") { r ->
        val u = s.user(r.str("user_id")) ?: return@on authStatus(false, "请先登录", null)
        val school = r.text("school_name")
        when {
            !u.realname -> authStatus(false, "请先完成实名认证", u)
            school.isEmpty() -> authStatus(false, "请填写学校名称", u)
            u.studentCard == null -> authStatus(false, "请先上传学生证照片", u)
            u.studentStatus == 2 && u.school == school -> authStatus(true, "已通过学生认证", u)
            else -> {
                u.school = school; u.studentStatus = 1; u.studentSubmittedAt = s.now()
                authStatus(true, "已提交，学生证审核中", u)
            }
        }
    }

    // ---- deposit (state 0 never paid, 1 paid, 2 refunding, 3 refunded) ----

    on("GET", "v1/deposit/{user_id}") { r ->
        val u = s.user(r.param("user_id"))
        val amount = u?.depositAmount ?: 0.0
        val shouldPay = if (u == null || u.depositState == 2) 0.0 else money(maxOf(0.0, s.settings.deposit_amount - amount))
        obj("status" to (u != null), "msg" to if (u == null) "用户不存在" else "成功", "amount" to amount,
            "should_pay" to shouldPay, "state" to (u?.depositState ?: 0), "updated_at" to (u?.depositUpdatedAt ?: s.now()).fmt(),
            "detail" to (u?.depositDetail ?: emptyList<DepositEntry>()).map { mapOf("fine" to it.fine, "reason" to it.reason, "date" to it.date) })
    }

    on("POST", "v2/deposit") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录", "data" to noPay)
        val due = money(s.settings.deposit_amount - u.depositAmount)
        when {
            u.depositState == 2 -> fail("押金正在退款中", "data" to noPay)
            due <= 0 -> fail("押金已缴纳", "data" to noPay)
            else -> ok("请完成支付", "data" to s.wxPayData(s.newPayment("deposit", u.id, due, u.id)))
        }
    }

    on("POST", "v1/del_deposit") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录")
        when {
            u.depositState == 2 -> fail("押金正在退款中")
            u.depositState != 1 || u.depositAmount <= 0 -> fail("您还没有缴纳押金")
            s.orders.values.any { it.userId == u.id && it.active } -> fail("您有未完成的订单，暂不能退押金")
            else -> {
                u.depositState = 2; u.depositUpdatedAt = s.now()
                u.depositRefundAt = s.now().plusMinutes(s.settings.deposit_refund_minutes)
                ok("退款申请已提交，押金${fmtMoney(u.depositAmount)}元将在${s.settings.deposit_refund_minutes}分钟内原路退回")
            }
        }
    }

    // ---- VIP ----

    on("POST", "v1/member") { r ->
        val u = s.user(r.str("user_id"))
        val member = u?.isMember(s.today()) ?: false
        val vip = s.seed.vip
        obj("status" to true, "data" to mapOf(
            "valid_date" to if (member) u!!.memberUntil.toString() else null,
            "duration" to if (member) "剩余${java.time.temporal.ChronoUnit.DAYS.between(s.today(), u!!.memberUntil) + 1}天" else null,
            "rights" to vip.rights.map { mapOf("img" to r.abs(it.img), "text" to it.text) },
            "category" to vip.plans.map { mapOf("duration" to it.duration, "price" to it.price) },
            "explanations" to vip.explanations, "halt" to false, "statement" to vip.statement))
    }

    on("POST", "v1/member/pay") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录", "data" to noPay)
        val plan = s.seed.vip.plans.firstOrNull { it.category == (r.int("category") ?: 1) } ?: return@on fail("会员套餐不存在", "data" to noPay)
        if (!u.realname) return@on fail("请先完成实名认证", "data" to noPay)
        ok("请完成支付", "data" to s.wxPayData(s.newPayment("member", u.id, plan.price, "plan-${plan.category}", plan.days)))
    }

    // ---- share ----

    on("GET", "v1/share/{user_id}") { r ->
        val u = s.user(r.param("user_id"))
        obj("status" to (u != null), "img_urls" to r.absAll(s.seed.share.img_urls), "introduction" to s.seed.share.introduction,
            "user_share_code" to u?.shareCode)
    }

    on("POST", "v1/share") { r ->
        val sh = s.seed.share
        val u = s.user(r.str("user_id"))
        obj("status" to true, "title" to sh.title, "content" to (if (u != null && u.name.isNotEmpty()) "${u.name.take(1)}同学邀请你：" else "") + sh.content,
            "image_url" to r.abs(sh.image_url), "share_url" to r.abs(sh.share_url))
    }

    // ---- messages ----

    on("GET", "v1/notification/{user_id}") { r ->
        val u = s.user(r.param("user_id")) ?: return@on obj("status" to false, "msg" to "用户不存在",
            "data" to mapOf("notify" to emptyList<Any>(), "reply" to emptyList<Any>()))
        val notify = visibleNotices(u).sortedByDescending { it.createdAt }.map {
            mapOf("id" to it.id, "page_to" to it.pageTo, "param" to mapOf("reservation_no" to it.reservationNo, "room_id" to it.roomId),
                "content" to it.content, "checked" to (it.id in u.checkedNotices), "category" to it.category,
                "created_at" to it.createdAt, "tt" to 0)
        }
        val reply = visibleReplies(u).sortedByDescending { it.created_at }.map {
            mapOf("id" to it.id, "page_to" to "/comment/all", "param" to mapOf("reservation_no" to null, "room_id" to it.room_id),
                "content" to mapOf("text" to it.text, "image_url" to r.abs(it.image_url),
                    "room_title" to (s.rooms[it.room_id]?.title ?: ""), "time" to it.time),
                "checked" to (it.id in u.checkedNotices), "category" to 1, "created_at" to it.created_at, "tt" to 0)
        }
        obj("status" to true, "msg" to "成功", "data" to mapOf("notify" to notify, "reply" to reply))
    }

    on("POST", "v1/notification/check") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录")
        val id = r.int("id") ?: -1
        if (visibleNotices(u).none { it.id == id } && visibleReplies(u).none { it.id == id }) return@on fail("消息不存在")
        u.checkedNotices += id
        ok("已读")
    }

    // ---- app settings ----

    on("POST", "v1/version_info") { r ->
        val v = s.seed.version
        obj("status" to true, "msg" to "成功", "title" to v.title, "content" to v.content, "url" to r.abs(v.url),
            "forcible" to v.forcible, "version_code" to v.version_code)
    }

    on("POST", "v1/customer_service") { r ->
        val city = r.text("city")
        val c = s.seed.cities.firstOrNull { sameCity(it.city, city) }
        obj("status" to true, "msg" to "成功", "city" to (c?.city ?: city), "phone" to (c?.service_phone ?: s.settings.default_service_phone))
    }

    on("POST", "v2/promotions") { r ->
        val p = s.seed.promotion
        val inCity = p.cities.isEmpty() || p.cities.any { sameCity(it, r.text("city")) }
        obj("status" to true, "data" to mapOf("redirect_url" to p.redirect_url, "redirect_type" to p.redirect_type,
            "switch" to (p.switch && inCity), "poster_url" to r.abs(p.poster_url), "login" to p.login))
    }

    on("POST", "v1/recommendation") { r ->
        val city = r.text("city")
        val province = r.text("province")
        val unis = s.seed.universities
        val data = unis.filter { sameCity(it.city, city) }.ifEmpty { unis.filter { sameCity(it.province, province) } }.ifEmpty { unis }
        val radius = s.settings.school_radius_km
        val popular = data.sortedByDescending { u -> s.rooms.values.count { s.km(u.latitude, u.longitude, it.latitude, it.longitude) <= radius } }.take(3)
        fun uni(u: UniSeed) = mapOf("name" to u.name, "id" to u.id, "city" to u.city, "province" to u.province,
            "address" to u.address, "longitude" to u.longitude, "latitude" to u.latitude)
        obj("status" to true, "city" to s.seed.cities.map { mapOf("city" to it.city, "province" to it.province) },
            "data" to data.map { uni(it) }, "recommendation" to popular.map { uni(it) })
    }

    // ---- WeChat Pay stand-in: plays WeChat's server-to-merchant payment notification ----

    on("POST", "wxpay/notify") { r ->
        val p = s.payments[r.text("prepayid")] ?: return@on fail("unknown prepayid")
        if (p.done) return@on ok("already applied", "applied" to false, "kind" to p.kind, "amount" to p.amount, "ref" to p.ref)
        val error = s.confirm(p)
        if (error != null) fail(error, "kind" to p.kind, "ref" to p.ref)
        else ok("支付成功", "applied" to true, "kind" to p.kind, "amount" to p.amount, "ref" to p.ref, "user_id" to p.userId)
    }
}

/** WXPayData with empty strings, for failures of typed pay answers whose data field is non-null. */
internal val noPay = mapOf("noncestr" to "", "package" to "", "partnerid" to "", "prepayid" to "", "sign" to "",
    "timestamp" to "", "reservationNo" to "")

internal fun sameCity(a: String, b: String) = a.isNotEmpty() && a.removeSuffix("市").removeSuffix("省") == b.trim().removeSuffix("市").removeSuffix("省")

internal fun StubServer.visibleNotices(u: User) = state.notices.filter { it.userId == null || it.userId == u.id }

internal fun StubServer.visibleReplies(u: User) = state.seed.replies.filter { it.user_id == null || it.user_id == u.id }
