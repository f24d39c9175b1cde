// Stand-in for the spacebox app's REST server (not the real backend): JSON helpers, request
// parsing (JSON bodies, query strings, hand-written multipart) and time helpers.
package net.alrozo.spacebox.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.ceil
import kotlin.math.round

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()!!

/** Any Kotlin value (null, String, Number, Boolean, Map, Iterable, JsonElement) as a JSON tree. */
fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), el(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(el(it)) } }
    is Array<*> -> el(v.toList())
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = el(mapOf(*pairs)) as JsonObject

fun ok(msg: String = "成功", vararg pairs: Pair<String, Any?>): JsonObject = obj("status" to true, "msg" to msg, *pairs)

fun fail(msg: String, vararg pairs: Pair<String, Any?>): JsonObject = obj("status" to false, "msg" to msg, *pairs)

/** Money rounded to cents (answers carry plain numbers such as 199.0). */
fun money(d: Double): Double = round(d * 100) / 100.0

fun fmtMoney(d: Double): String = if (d == Math.floor(d)) d.toLong().toString() else money(d).toString()

/** A raw (non-JSON) answer, e.g. an uploaded image. */
class Raw(val code: Int, val type: String, val bytes: ByteArray)

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** One request, already decoded: trimmed path segments, query, JSON body or multipart parts. */
class Req(
    val method: String,
    val segments: List<String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val parts: Map<String, Part>,
    /** "http://host:port/" as the client addressed us; relative seed URLs are expanded with it. */
    val base: String
) {
    var params: Map<String, String> = emptyMap()
    val path: String get() = segments.joinToString("/")

    fun param(name: String): String = params[name] ?: ""

    private fun raw(k: String): JsonElement? = body.get(k)?.takeIf { !it.isJsonNull }

    fun str(k: String): String? = query[k] ?: raw(k)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        ?: parts[k]?.takeIf { it.filename == null }?.text

    fun text(k: String): String = str(k)?.trim() ?: ""
    fun dbl(k: String): Double? = str(k)?.trim()?.toDoubleOrNull()
    fun int(k: String): Int? = dbl(k)?.toInt()
    fun bool(k: String): Boolean = str(k)?.trim()?.let { it == "true" || it == "1" } ?: false
    fun objOf(k: String): JsonObject? = raw(k)?.takeIf { it.isJsonObject }?.asJsonObject
    fun arr(k: String): JsonArray? = raw(k)?.takeIf { it.isJsonArray }?.asJsonArray

    /** Seed image paths are relative ("img/room-101-1.png"); make them absolute on this server. */
    fun abs(url: String?): String = when {
        url.isNullOrEmpty() -> ""
        url.startsWith("http://") || url.startsWith("https://") -> url
        else -> base + url.removePrefix("/")
    }

    fun absAll(urls: List<String>): List<String> = urls.map { abs(it) }

    companion object {
        fun parseQuery(q: String?): Map<String, String> = q.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate {
                val i = it.indexOf('=')
                val k = if (i < 0) it else it.substring(0, i)
                val v = if (i < 0) "" else it.substring(i + 1)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }

        /** Path segments, URL-decoded and trimmed (" v1/comment/NO" arrives as "/%20v1/comment/NO"). */
        fun segmentsOf(rawPath: String): List<String> = rawPath.split("/")
            .map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8").trim() }
            .filter { it.isNotEmpty() }

        fun parseBody(contentType: String, bytes: ByteArray): Pair<JsonObject, Map<String, Part>> {
            val ct = contentType.lowercase()
            if (ct.startsWith("multipart/")) {
                val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
                return JsonObject() to (if (boundary == null) emptyMap() else parseMultipart(bytes, boundary))
            }
            val text = String(bytes, Charsets.UTF_8).trim()
            if (text.startsWith("{")) {
                val e = JsonParser().parse(text)
                if (e.isJsonObject) return e.asJsonObject to emptyMap()
            }
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                return el(parseQuery(text)) as JsonObject to emptyMap()
            }
            return JsonObject() to emptyMap()
        }

        /** Small multipart/form-data reader: split on the boundary, read name/filename and bytes. */
        fun parseMultipart(body: ByteArray, boundary: String): Map<String, Part> {
            val s = String(body, Charsets.ISO_8859_1) // 1 byte = 1 char, so indexes are byte offsets
            val delim = "--$boundary"
            val out = LinkedHashMap<String, Part>()
            var pos = s.indexOf(delim)
            while (pos >= 0) {
                val start = pos + delim.length
                if (s.startsWith("--", start)) break
                val next = s.indexOf("\r\n$delim", start)
                if (next < 0) break
                val chunk = s.substring(start, next).removePrefix("\r\n")
                val headerEnd = chunk.indexOf("\r\n\r\n")
                if (headerEnd >= 0) {
                    val headers = String(chunk.substring(0, headerEnd).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
                    val disposition = headers.lines().firstOrNull { it.lowercase().startsWith("content-disposition") } ?: ""
                    val name = Regex(";\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val filename = Regex(";\\s*filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val type = headers.lines().firstOrNull { it.lowercase().startsWith("content-type") }
                        ?.substringAfter(":")?.trim()
                    if (name != null) {
                        out[name] = Part(name, filename, type, chunk.substring(headerEnd + 4).toByteArray(Charsets.ISO_8859_1))
                    }
                }
                pos = next + 2
            }
            return out
        }
    }
}

// ---- time ----

val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
val DOT_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")

fun LocalDateTime.fmt(): String = format(DATE_TIME)

/** Accepts "yyyy-MM-dd HH:mm[:ss]" (also with 'T' and "24:00"); null when empty or unreadable. */
fun parseTime(s: String?): LocalDateTime? {
    val t = s?.trim()?.replace('T', ' ') ?: return null
    val m = Regex("^(\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{2})(?::(\\d{2}))?").find(t) ?: return null
    val g = m.groupValues.drop(1).map { if (it.isEmpty()) 0 else it.toInt() }
    return try {
        LocalDateTime.of(g[0], g[1], g[2], 0, 0).plusHours(g[3].toLong()).plusMinutes(g[4].toLong()).plusSeconds(g[5].toLong())
    } catch (e: Exception) {
        null
    }
}

/** "HH:mm" → minutes after midnight ("24:00" → 1440). */
fun minutesOf(hhmm: String): Int = hhmm.trim().split(":").let { it[0].toInt() * 60 + (it.getOrNull(1)?.toInt() ?: 0) }

fun hhmm(minutes: Int): String = "%02d:%02d".format(minutes / 60, minutes % 60)

/** Rounds up to the next :00 or :30. */
fun ceil30(t: LocalDateTime): LocalDateTime {
    val base = t.withSecond(0).withNano(0)
    val extra = if (t.second > 0 || t.nano > 0) 1 else 0
    val m = base.minute + extra
    val up = (ceil(m / 30.0) * 30).toInt()
    return base.withMinute(0).plusMinutes(up.toLong())
}

fun hoursBetween(a: LocalDateTime, b: LocalDateTime): Double = java.time.Duration.between(a, b).toMinutes() / 60.0
