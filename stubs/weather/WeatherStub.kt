/*
 * Stand-in for the Open-Meteo forecast server (GET /v1/forecast), which can't be reached here.
 * It answers WeatherService's request with the `current` fields it asks for, taken from the
 * nearest station in observations.csv beside this file, and 400 to a request without a usable
 * latitude/longitude. It listens on 127.0.0.1 only. The README says how to start it.
 */
package kr.belrodex.stubs.weather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.cos
import kotlin.math.hypot

class WeatherStub(port: Int = 0, observations: File = File("stubs/weather/observations.csv")) : AutoCloseable {
    private val columns: List<String>
    private val stations: List<List<String>>

    init {
        val lines = observations.readLines().filter { it.isNotBlank() }.map { it.split(',') }
        columns = lines.first()
        stations = lines.drop(1)
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/v1/forecast") { answer(it) }
        start()
    }

    /** Base address to put in the belrodex.weather.url system property. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private fun answer(exchange: HttpExchange) = exchange.use {
        val query = (it.requestURI.rawQuery ?: "").split('&').filter { p -> '=' in p }
            .associate { p -> p.substringBefore('=') to URLDecoder.decode(p.substringAfter('='), "UTF-8") }
        val lat = query["latitude"]?.toDoubleOrNull()?.takeIf { v -> v in -90.0..90.0 }
        val lon = query["longitude"]?.toDoubleOrNull()?.takeIf { v -> v in -180.0..180.0 }
        if (it.requestMethod != "GET" || lat == null || lon == null) {
            send(it, 400, """{"error":true,"reason":"latitude and longitude are required"}""")
            return@use
        }
        // Nearest station on an equirectangular projection, good enough for picking a neighbour.
        val station = stations.minBy { s ->
            hypot(s[0].toDouble() - lat, (s[1].toDouble() - lon) * cos(Math.toRadians(lat)))
        }
        val current = (query["current"] ?: "").split(',').filter { f -> f in columns.drop(2) }
            .joinToString(",") { f -> "\"$f\":${station[columns.indexOf(f)]}" }
        send(it, 200, """{"latitude":${station[0]},"longitude":${station[1]},"current":{$current}}""")
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

/** Starts the stub on the given port (8089 when none) and keeps it running. */
fun main(args: Array<String>) {
    val stub = WeatherStub(args.firstOrNull()?.toInt() ?: 8089)
    println("Weather stub listening at ${stub.url}")
    Thread.currentThread().join()
}
