/*
 * Stand-in for the four servers the app talks to, none of which can be reached here. One JDK
 * HttpServer on 127.0.0.1 answers:
 *  - /license  the licence server (verify_key.php). A licence server is not rebuilt: this one reads
 *              the request and always refuses the key.
 *  - /updates  the update host: update_info.json and the APK it names, served from a folder.
 *  - /audio/   the audio catalogue: audio_list.php pages the audio files of a folder,
 *              download.php redirects to the file under uploads/audio/, which is served with an
 *              audio content type and counted.
 *  - /remote   the remote-control server (server_mysql.php): register_code, check_status,
 *              disconnect_code, track_info; confirm_code is the chat bot's side, for a tester.
 * start() points the app's server settings (audioplayer.*_url) at it.
 */
package com.example.audioplayer.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

class StubServer(val audioDir: File, val updatesDir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    /** Downloads counted per file name. */
    val downloads = ConcurrentHashMap<String, Int>()
    /** Registered remote codes, and whether the bot has confirmed each. */
    val remoteCodes = ConcurrentHashMap<String, Boolean>()
    /** The last track_info report of each code. */
    val trackInfo = ConcurrentHashMap<String, JsonObject>()
    /** What each request to verify_key.php carried. */
    val licenseRequests = mutableListOf<JsonObject>()

    companion object {
        const val PAGE_SIZE = 10
    }

    init {
        server.createContext("/license/verify_key.php") { exchange ->
            val request = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            synchronized(licenseRequests) { licenseRequests.add(request) }
            sendJson(exchange, 200, mapOf("status" to "error", "message" to "Ключ не найден"))
        }
        server.createContext("/updates/") { exchange ->
            sendFile(exchange, File(updatesDir, exchange.requestURI.path.substringAfterLast('/')), "application/octet-stream")
        }
        server.createContext("/audio/api/audio_list.php") { exchange ->
            val files = audioFiles()
            val totalPages = maxOf(1, (files.size + PAGE_SIZE - 1) / PAGE_SIZE)
            val page = (query(exchange)["page"]?.toIntOrNull() ?: 1).coerceIn(1, totalPages)
            val list = files.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { file ->
                val description = File(audioDir, file.nameWithoutExtension + ".txt").takeIf { it.isFile }?.readText()?.trim()
                mapOf(
                    "title" to file.nameWithoutExtension,
                    "description" to description,
                    "downloads" to (downloads[file.name] ?: 0),
                    "download_url" to "$baseUrl/audio/api/download.php?id=${URLEncoder.encode(file.name, "UTF-8")}"
                )
            }
            sendJson(exchange, 200, mapOf("files" to list, "total_pages" to totalPages, "current_page" to page))
        }
        server.createContext("/audio/api/download.php") { exchange ->
            val file = audioFiles().firstOrNull { it.name == query(exchange)["id"] }
            if (file == null) {
                sendJson(exchange, 404, mapOf("error" to "not found"))
            } else {
                exchange.responseHeaders.add("Location", "$baseUrl/audio/uploads/audio/${URLEncoder.encode(file.name, "UTF-8")}")
                exchange.sendResponseHeaders(302, -1)
                exchange.close()
            }
        }
        server.createContext("/audio/uploads/audio/") { exchange ->
            val file = File(audioDir, URLDecoder.decode(exchange.requestURI.rawPath.substringAfterLast('/'), "UTF-8"))
            if (file.isFile) downloads.merge(file.name, 1, Int::plus)
            sendFile(exchange, file, audioType(file))
        }
        server.createContext("/remote/server_mysql.php") { exchange ->
            val params = query(exchange)
            val body = if (exchange.requestMethod == "POST") {
                gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            } else JsonObject()
            val code = body.get("code")?.asString ?: params["code"] ?: ""
            when (params["action"]) {
                "register_code" -> {
                    remoteCodes[code] = false
                    sendJson(exchange, 200, mapOf("success" to true))
                }
                "confirm_code" -> sendJson(exchange, 200, mapOf("success" to (remoteCodes.replace(code, true) != null)))
                "check_status" -> sendJson(exchange, 200, mapOf("connected" to (remoteCodes[code] == true)))
                "disconnect_code" -> sendJson(exchange, 200, mapOf("disconnected" to (remoteCodes.remove(code) != null)))
                "track_info" -> {
                    val known = remoteCodes[code] == true
                    if (known) trackInfo[code] = body
                    sendJson(exchange, if (known) 200 else 404, mapOf("success" to known))
                }
                else -> sendJson(exchange, 400, mapOf("error" to "unknown action"))
            }
        }
    }

    fun start(): StubServer {
        server.start()
        System.setProperty("audioplayer.license_url", "$baseUrl/license")
        System.setProperty("audioplayer.updates_url", "$baseUrl/updates")
        System.setProperty("audioplayer.audio_url", "$baseUrl/audio/")
        System.setProperty("audioplayer.remote_url", "$baseUrl/remote")
        return this
    }

    fun stop() = server.stop(0)

    private fun audioFiles() = (audioDir.listFiles() ?: emptyArray()).filter { it.isFile && audioType(it).startsWith("audio/") }.sortedBy { it.name }

    private fun audioType(file: File) = when (file.extension.lowercase()) {
        "mp3" -> "audio/mpeg"
        "ogg" -> "audio/ogg"
        "wav" -> "audio/wav"
        "m4a" -> "audio/mp4"
        else -> "application/octet-stream"
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun sendJson(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun sendFile(exchange: HttpExchange, file: File, contentType: String) {
        if (!file.isFile) {
            sendJson(exchange, 404, mapOf("error" to "not found"))
            return
        }
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
