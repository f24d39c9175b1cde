// Stand-in for the spacebox app's REST server (not the real backend): a small JDK HttpServer with
// in-memory state seeded from stubs/server/seed.json. Start it, point the app's base URL at baseUrl.
package net.alrozo.spacebox.server

import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStreamReader
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class StubServer @JvmOverloads constructor(seedPath: String? = null) {
    /** All server data (users, orders, payments, coupons, notices, uploads); tests may read or change it. */
    val state: State = State(loadSeed(seedPath))
    private var server: HttpServer? = null
    private val routes = ArrayList<Triple<String, List<String>, (Req) -> Any>>()
    private val images = HashMap<String, ByteArray>()

    val port: Int get() = server?.address?.port ?: -1
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        accountRoutes()
        roomRoutes()
        orderRoutes()
        on("GET", "img/{name}") { r -> Raw(200, "image/png", placeholder(r.param("name"))) }
        on("GET", "files/{id}/{name}") { r ->
            state.uploads[r.param("id")]?.let { Raw(200, it.contentType, it.bytes) } ?: Raw(404, "text/plain", "not found".toByteArray())
        }
    }

    /** Binds host:port (port 0 = any free port) and starts serving; requests are handled one at a time. */
    @JvmOverloads
    fun start(port: Int = 0, host: String = "127.0.0.1"): StubServer {
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The SMS code last issued for a phone (the real one goes out through an SMS gateway). */
    fun smsCode(phone: String): String? = synchronized(state) { state.smsCodes[phone]?.code }

    /** Same as POST wxpay/notify {"prepayid": id}; true when the payment was applied. */
    fun confirmPayment(prepayId: String): Boolean = synchronized(state) {
        state.refresh()
        state.payments[prepayId]?.let { state.confirm(it) == null } ?: false
    }

    internal fun on(method: String, pattern: String, handler: (Req) -> Any) {
        routes += Triple(method, Req.segmentsOf(pattern), handler)
    }

    private fun dispatch(r: Req): Any {
        var pathMatched = false
        for ((method, pattern, handler) in routes) {
            if (pattern.size != r.segments.size) continue
            val params = HashMap<String, String>()
            val matches = pattern.indices.all { i ->
                val p = pattern[i]
                if (p.startsWith("{") && p.endsWith("}")) { params[p.substring(1, p.length - 1)] = r.segments[i]; true }
                else p == r.segments[i]
            }
            if (!matches) continue
            pathMatched = true
            if (method != r.method) continue
            r.params = params
            return handler(r)
        }
        return Raw(if (pathMatched) 405 else 404, "application/json; charset=utf-8",
            gson.toJson(fail(if (pathMatched) "method not allowed" else "no such endpoint: ${r.method} /${r.path}")).toByteArray())
    }

    private fun handle(ex: HttpExchange) {
        var code = 500
        var type = "application/json; charset=utf-8"
        var bytes: ByteArray
        var logLine = "${ex.requestMethod} ${ex.requestURI}"
        try {
            val raw = ex.requestBody.readBytes()
            val (body, parts) = Req.parseBody(ex.requestHeaders.getFirst("Content-Type") ?: "", raw)
            val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
            val r = Req(ex.requestMethod.uppercase(), Req.segmentsOf(ex.requestURI.rawPath),
                Req.parseQuery(ex.requestURI.rawQuery), body, parts, "http://$host/")
            if (body.size() > 0) logLine += " " + body.toString().take(300)
            if (parts.isNotEmpty()) logLine += " parts=" + parts.values.map { p -> if (p.filename != null) "${p.name}(${p.filename},${p.bytes.size}B)" else "${p.name}=${p.text}" }
            val result = synchronized(state) {
                state.refresh()
                dispatch(r)
            }
            when (result) {
                is Raw -> { code = result.code; type = result.type; bytes = result.bytes }
                is JsonElement -> { code = 200; bytes = gson.toJson(result).toByteArray() }
                else -> { code = 200; bytes = gson.toJson(el(result)).toByteArray() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            bytes = gson.toJson(fail("server error: $e")).toByteArray()
        }
        if (!type.startsWith("image")) state.log("$logLine -> $code ${String(bytes, Charsets.UTF_8).take(200)}")
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A generated PNG for seed image paths like img/room-101-1.png (no image files in the repo). */
    private fun placeholder(name: String): ByteArray = images.getOrPut(name) {
        val square = name.startsWith("avatar") || name.startsWith("icon") || name.startsWith("feature") || name.startsWith("amenity")
        val w = if (square) 120 else 640
        val h = if (square) 120 else 360
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.35f, 0.9f)
        g.fillRect(0, 0, w, h)
        g.color = Color.DARK_GRAY
        g.font = Font(Font.SANS_SERIF, Font.BOLD, if (square) 12 else 28)
        g.drawString(name.substringBeforeLast('.'), 8, h / 2)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    companion object {
        /** Seed file: the given path, -Dspacebox.stub.seed, stubs/server/seed.json, seed.json, or classpath /seed.json. */
        fun loadSeed(path: String?): Seed {
            val candidates = listOfNotNull(path, System.getProperty("spacebox.stub.seed"), "stubs/server/seed.json", "seed.json")
            val file = candidates.map { File(it) }.firstOrNull { it.isFile }
            val reader = when {
                file != null -> file.reader(Charsets.UTF_8)
                else -> StubServer::class.java.getResourceAsStream("/seed.json")?.let { InputStreamReader(it, Charsets.UTF_8) }
                    ?: error("seed.json not found (tried $candidates and classpath /seed.json)")
            }
            return reader.use { gson.fromJson(it, Seed::class.java) }
        }
    }
}

/** Usage: StubServer [port=8080] [seed.json path] [bind host=127.0.0.1] */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(1)).start(args.getOrNull(0)?.toIntOrNull() ?: 8080, args.getOrNull(2) ?: "127.0.0.1")
    println("Stand-in server at ${server.baseUrl}")
    Thread.currentThread().join()
}
