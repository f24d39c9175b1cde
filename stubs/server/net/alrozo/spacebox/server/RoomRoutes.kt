// Stand-in for the spacebox app's REST server (not the real backend): home feed, search, room
// details, favourites, comments, calendar and live prices.
package net.alrozo.spacebox.server

import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

internal fun StubServer.avgStar(room: RoomSeed): Double =
    if (room.comments.isEmpty()) 5.0 else Math.round(room.comments.map { it.star }.average() * 10) / 10.0

/** Room as the app's Room class reads it; price fields are for the given reservation type. */
internal fun StubServer.roomJson(r: Req, room: RoomSeed, type: Int, u: User?, lat: Double? = null, lon: Double? = null,
                                 start: LocalDateTime? = null, end: LocalDateTime? = null): Map<String, Any?> {
    val t = if (room.prices.containsKey(type.toString())) type else room.prices.keys.firstOrNull()?.toInt() ?: type
    val available = when {
        !room.online -> "已下线"
        start != null && end != null && end.isAfter(start) && state.busy(room.room_id, start, end) -> "已约满"
        else -> "可预订"
    }
    return mapOf("category" to room.category, "available" to available, "apartment_id" to room.apartment_id,
        "coordinate" to mapOf("longitude" to room.longitude, "latitude" to room.latitude),
        "distance" to state.km(room, lat, lon), "img_url" to r.abs(room.img_urls.firstOrNull()),
        "price" to state.unitPrice(room, t, false), "room_id" to room.room_id, "space" to room.space,
        "stu_price" to state.unitPrice(room, t, true), "title" to room.title, "features" to room.features,
        "state" to if (room.online) 1 else 0, "spot" to room.spot, "reservation_type" to t, "star" to avgStar(room),
        "favored" to (u?.favorites?.contains(room.room_id) ?: false), "sales_promotion" to room.sales_promotion,
        "apartment_address" to room.address)
}

internal fun StubServer.commentInfo(r: Req, room: RoomSeed, page: Int, size: Int): Map<String, Any?> {
    val from = (page - 1) * size
    val items = room.comments.drop(from).take(size).map {
        mapOf("content" to it.content, "created_at" to it.created_at,
            "icon_url" to r.abs(if (it.anonymous || it.icon_url.isEmpty()) state.settings.default_avatar else it.icon_url),
            "name" to if (it.anonymous) "匿名用户" else it.name, "star" to it.star, "membership" to it.membership,
            "images" to r.absAll(it.images), "anonymous" to it.anonymous, "offical_response" to it.offical_response)
    }
    return mapOf("status" to true, "avg_star" to "%.1f".format(avgStar(room)), "data" to items,
        "next" to if (from + size < room.comments.size) page + 1 else -1)
}

private fun dayLabel(t: LocalDateTime, today: java.time.LocalDate): String = when (t.toLocalDate()) {
    today -> "今天"
    today.plusDays(1) -> "明天"
    today.plusDays(2) -> "后天"
    else -> t.format(DateTimeFormatter.ofPattern("M月d日"))
}

/** Default booking times offered on the home page, computed from the clock. */
internal fun StubServer.timeBlocks(): Map<String, Any?> {
    val st = state.settings
    val now = state.now()
    val today = now.toLocalDate()
    fun block(start: LocalDateTime, end: LocalDateTime, unit: String): Map<String, Any?> {
        val endText = if (end.toLocalTime() == LocalTime.MIDNIGHT && end.toLocalDate() == start.toLocalDate().plusDays(1))
            "24:00" else (if (end.toLocalDate() == start.toLocalDate()) "" else dayLabel(end, today)) + end.toLocalTime()
        return mapOf("day" to start.toLocalDate().format(DATE), "duration" to hoursBetween(start, end),
            "startTime" to start.fmt(), "endTime" to end.fmt(),
            "display" to "${dayLabel(start, today)}${start.toLocalTime()}-$endText($unit)")
    }
    val h = st.hourly_default_hours.toLong()
    var hs = maxOf(ceil30(now), today.atTime(12, 0))
    if (hs.plusHours(h).isAfter(hs.toLocalDate().plusDays(1).atStartOfDay())) hs = hs.toLocalDate().plusDays(1).atTime(12, 0)
    val ns = maxOf(today.atTime(LocalTime.parse(st.night_start)), ceil30(now))
    val ne = ns.minusHours(12).toLocalDate().plusDays(1).atTime(LocalTime.parse(st.night_end))
    var ds = maxOf(today.atTime(LocalTime.parse(st.day_start)), ceil30(now))
    if (ds.isAfter(today.atTime(22, 0))) ds = today.plusDays(1).atTime(LocalTime.parse(st.day_start))
    val de = ds.toLocalDate().plusDays(1).atTime(LocalTime.parse(st.day_end))
    return mapOf("timeshare" to block(hs, hs.plusHours(h), "${h}小时"), "nightrent" to block(ns, ne, "1晚"),
        "dailyrent" to block(ds, de, "1天"))
}

internal fun StubServer.roomRoutes() {
    val s = state
    fun coord(r: Req, key: String) = r.objOf(key)?.let { c ->
        (c.get("latitude")?.takeIf { !it.isJsonNull }?.asDouble) to (c.get("longitude")?.takeIf { !it.isJsonNull }?.asDouble)
    } ?: (null to null)
    fun online() = s.rooms.values.filter { it.online }

    on("POST", "v1/home") { r ->
        val u = s.user(r.str("code") ?: r.str("user_id"))
        val (lat, lon) = coord(r, "coordinate")
        val city = r.text("city")
        val near = online().filter { lat != null && s.km(it, lat, lon) <= s.settings.home_radius_km }
            .ifEmpty { online().filter { sameCity(it.city, city) } }.ifEmpty { online() }
            .sortedBy { s.km(it, lat, lon) }.take(s.settings.home_room_count)
        val icons = s.seed.features.associate { it.name to it.icon }
        obj("status" to true,
            "rooms" to near.map { roomJson(r, it, 1, u, lat, lon) },
            "slides" to s.seed.slides.map { mapOf("pic_url" to r.abs(it.pic_url), "url" to it.url) },
            "time" to timeBlocks(),
            "tags" to s.seed.home_tags.map { mapOf("name" to it, "icon" to r.abs(icons[it])) })
    }

    on("GET", "v1/room/filters") { r ->
        val lat = r.dbl("latitude")
        val lon = r.dbl("longitude")
        val unis = s.seed.universities.filter { sameCity(it.city, r.text("city")) }.ifEmpty { s.seed.universities }
            .sortedBy { if (lat == null || lon == null) 0.0 else s.km(lat, lon, it.latitude, it.longitude) }
        obj("status" to true, "filters" to listOf(
            mapOf("name" to "tag", "title" to "房间特色", "type" to "multiple",
                "choices" to s.seed.features.map { mapOf("name" to it.name, "value" to it.name, "selected" to false) }),
            mapOf("name" to "school", "title" to "附近学校", "type" to "single",
                "choices" to unis.map { mapOf("name" to it.name, "value" to it.id.toString(), "selected" to false) })))
    }

    on("POST", "v1/rooms") { r ->
        val type = r.int("reservation_type") ?: 1
        val (lat, lon) = coord(r, "coordinate")
        val city = r.text("city")
        val start = parseTime(r.str("start_time"))
        val end = parseTime(r.str("end_time"))
        val f = r.objOf("filters")
        val category = f?.get("category")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.toInt() ?: -1
        val tags = f?.get("tag")?.takeIf { !it.isJsonNull }?.asString.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val schoolKey = f?.get("school")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val school = s.seed.universities.firstOrNull { it.id.toString() == schoolKey || it.name == schoolKey }
        val page = maxOf(1, r.int("page") ?: 1)
        val size = s.settings.page_size
        val inCity = online().filter { city.isEmpty() || sameCity(it.city, city) }
        val matched = inCity.filter { room ->
            room.prices.containsKey(type.toString()) &&
                (category < 0 || room.category == category) &&
                room.features.containsAll(tags) &&
                (schoolKey.isEmpty() || (school != null &&
                    s.km(school.latitude, school.longitude, room.latitude, room.longitude) <= s.settings.school_radius_km))
        }
        val sorted = when (r.text("ordering")) {
            "price" -> matched.sortedBy { s.unitPrice(it, type, false) }
            "distance" -> matched.sortedBy { s.km(it, lat, lon) }
            "area" -> matched.sortedByDescending { it.space }
            else -> matched.sortedWith(compareByDescending<RoomSeed> { it.sales_promotion }.thenByDescending { avgStar(it) }.thenBy { s.km(it, lat, lon) })
        }
        val pageRooms = sorted.drop((page - 1) * size).take(size)
        val suggest = if (matched.isEmpty()) mapOf("status" to true, "msg" to "没有找到符合条件的房间，为您推荐附近的房间",
            "rooms" to inCity.ifEmpty { online() }.sortedBy { s.km(it, lat, lon) }.take(5).map { roomJson(r, it, type, null, lat, lon, start, end) })
        else mapOf("status" to false, "msg" to "", "rooms" to emptyList<Any>())
        obj("status" to true, "count" to matched.size,
            "data" to pageRooms.map { roomJson(r, it, type, null, lat, lon, start, end) },
            "next" to if (page * size < sorted.size) page + 1 else -1,
            "no_results_suggest" to suggest)
    }

    on("POST", "v1/room/details") { r ->
        val room = s.room(r.int("room_id")) ?: return@on fail("房间不存在")
        val u = s.user(r.str("user_id"))
        val type = r.int("reservation_type") ?: 1
        val t = if (room.prices.containsKey(type.toString())) type else room.prices.keys.first().toInt()
        val icons = s.seed.features.associate { it.name to it.icon }
        val amenities = s.seed.amenities.associateBy { it.id }
        fun amenity(ids: List<Int>) = ids.mapNotNull { amenities[it] }.map { mapOf("icon_url" to r.abs(it.icon_url), "id" to it.id, "name" to it.name) }
        val today = s.today()
        obj("status" to true, "roomId" to room.room_id,
            "basic" to mapOf("category" to room.category, "address" to room.address, "longitude" to room.longitude,
                "latitude" to room.latitude, "detail_map_url" to r.abs(room.detail_map_url.ifEmpty { "img/map-${room.room_id}.png" }),
                "img_urls" to r.absAll(room.img_urls), "title" to room.title,
                "student_price" to s.unitPrice(room, t, true), "price" to s.unitPrice(room, t, false),
                "room_label" to LinkedHashMap(room.features.associateWith { r.abs(icons[it]) }),
                "tips" to room.tips, "features" to room.features),
            "neighborhoods" to room.neighborhoods,
            "amenity" to mapOf("free" to amenity(room.free_amenities), "not_free" to amenity(room.paid_amenities)),
            "comments" to commentInfo(r, room, 1, 3),
            "time_share_available" to mapOf("today" to s.slotJson(room, today), "tomorrow" to s.slotJson(room, today.plusDays(1))),
            "favored" to (u?.favorites?.contains(room.room_id) ?: false))
    }

    on("POST", "v1/room/favorite") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录")
        val room = s.room(r.int("room_id")) ?: return@on fail("房间不存在")
        if (!u.favorites.add(room.room_id)) return@on ok("已收藏")
        ok("收藏成功")
    }

    on("POST", "v1/room/del_favorite") { r ->
        val u = s.user(r.str("user_id")) ?: return@on fail("请先登录")
        if (!u.favorites.remove(r.int("room_id") ?: -1)) return@on fail("未收藏该房间")
        ok("已取消收藏")
    }

    on("GET", "v1/favorites") { r ->
        val u = s.user(r.str("user_id")) ?: return@on obj("status" to false, "msg" to "请先登录", "data" to emptyList<Any>(), "count" to 0, "next" to -1)
        val page = maxOf(1, r.int("page") ?: 1)
        val size = s.settings.page_size
        val all = u.favorites.toList().reversed().mapNotNull { s.rooms[it] }
        obj("status" to true, "count" to all.size,
            "data" to all.drop((page - 1) * size).take(size).map { roomJson(r, it, it.prices.keys.first().toInt(), u) },
            "next" to if (page * size < all.size) page + 1 else -1)
    }

    on("POST", "v1/room/comments") { r ->
        val room = s.room(r.int("room_id")) ?: return@on obj("status" to false, "msg" to "房间不存在", "avg_star" to "0", "data" to emptyList<Any>(), "next" to -1)
        obj(*commentInfo(r, room, maxOf(1, r.int("page") ?: 1), s.settings.page_size).toList().toTypedArray())
    }

    on("POST", "v1/room/recommend") { r ->
        val (lat, lon) = coord(r, "coordinate")
        obj("status" to true, "rooms" to online().sortedWith(compareByDescending<RoomSeed> { it.sales_promotion }.thenBy { s.km(it, lat, lon) })
            .take(4).map { roomJson(r, it, 1, null, lat, lon) })
    }

    // Body: {room_id?, reservation_type, user_id?, days?}; without room_id (the home and filter pickers) every day is
    // offered, at no price.
    // weekday is ISO (1 = Monday .. 7 = Sunday); hour_* flags say whether that hour is free for early check-in / late check-out.
    on("POST", "v1/room/calendar") { r ->
        val room = r.int("room_id")?.let { s.room(it) ?: return@on fail("房间不存在") }
        val type = r.int("reservation_type") ?: 0
        val student = s.user(r.str("user_id"))?.isStudent ?: false
        val hourly = room?.let { s.hourly(it, student) } ?: 0.0
        val now = s.now()
        val (inAt, outAt) = if (type == 2) s.settings.day_start to s.settings.day_end else s.settings.night_start to s.settings.night_end
        fun free(from: LocalDateTime, to: LocalDateTime) = from.isAfter(now) && (room == null || !s.busy(room.room_id, from, to))
        val cells = (0 until (r.int("days") ?: 30).coerceIn(1, 90)).map { i ->
            val d = now.toLocalDate().plusDays(i.toLong())
            val valid = room == null || room.online && room.prices.containsKey(type.toString()) && when (type) {
                1 -> s.freeWindows(room, d).isNotEmpty()
                else -> !s.busy(room.room_id, maxOf(now, d.atTime(LocalTime.parse(inAt))), d.plusDays(1).atTime(LocalTime.parse(outAt)))
            }
            mapOf("date" to d.format(DATE), "day_no" to d.dayOfMonth.toString(),
                "holiday" to (s.settings.holidays[d.format(DateTimeFormatter.ofPattern("MM-dd"))] ?: ""),
                "price" to (room?.let { s.unitPrice(it, type, student) } ?: 0.0), "weekday" to d.dayOfWeek.value, "valid" to valid,
                "hour_19_20_available" to free(d.atTime(19, 0), d.atTime(20, 0)), "hour_19_20_price" to hourly,
                "hour_20_21_available" to free(d.atTime(20, 0), d.atTime(21, 0)), "hour_20_21_price" to hourly,
                "next_day_hour_11_12_available" to free(d.plusDays(1).atTime(11, 0), d.plusDays(1).atTime(12, 0)),
                "next_day_hour_11_12_price" to hourly)
        }
        cells.groupBy { (it["date"] as String).take(7) }.map { (month, days) -> mapOf("month" to month, "days" to days) }
    }

    on("POST", "v1/room/real_time_price") { r ->
        val room = s.room(r.int("room_id")) ?: return@on fail("房间不存在")
        val u = s.user(r.str("user_id"))
        val type = r.int("reservation_type") ?: 1
        val start = parseTime(r.str("start_at"))
        val end = parseTime(r.str("end_at"))
        val q = s.quote(u, room, type, start, end, r.int("coupon_id") ?: 0)
        val problem = if (start != null && end != null) s.bookingProblem(room, type, start, end) else null
        obj("status" to true, "msg" to (problem ?: q.couponProblem ?: "成功"), "bookable" to (problem == null),
            "original_amount" to q.original, "current_amount" to q.total, "discount" to money(maxOf(0.0, q.original - q.total)),
            "next_day_hour_11_12_available" to q.canDelay,
            "credible" to mapOf("advanced_fee" to q.advanced, "delayed_fee" to q.delayed, "coupon_fee" to q.couponFee,
                "room_fee" to q.roomFee, "cleaning_fee" to q.cleaning, "total_amount" to q.total,
                "default_cleaning_fee" to q.defaultCleaning, "default_delayed_fee" to q.defaultDelayed))
    }
}
