/*
 * Fetches the current weather for a coordinate over HTTP on the IO dispatcher and turns the JSON
 * reply into a WeatherInfo. fetch builds the query from a base address that a system property can
 * override, then checks the status. It decodes the body into the private Response/Current classes
 * with a shared lenient Json instance and copies the fields across.
 */
package kr.belrodex.speedometer.session

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Open-Meteo API 로 현재 좌표의 날씨를 조회.
 * 좌표는 소수점 둘째 자리까지 반올림해 요청한다.
 */
class WeatherService {
    suspend fun fetch(latitude: Double, longitude: Double): WeatherInfo = withContext(Dispatchers.IO) {
        // Locale.ROOT keeps a dot as the decimal separator, so 37.5665 becomes "37.57"; a
        // comma-decimal locale would produce "37,57" and corrupt the query.
        val lat = String.format(Locale.ROOT, "%.2f", latitude)
        val lng = String.format(Locale.ROOT, "%.2f", longitude)
        // wind_speed_unit=ms makes wind_speed_10m arrive in m/s, matching windSpeed.
        val url = (System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL) + "/v1/forecast" +
            "?latitude=$lat&longitude=$lng" +
            "&current=temperature_2m,apparent_temperature,weather_code," +
            "wind_speed_10m,wind_direction_10m,is_day,precipitation" +
            "&wind_speed_unit=ms" +
            "&timezone=auto"
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            conn.requestMethod = "GET"
            // Reading responseCode sends the request; any status other than 200, including other
            // 2xx codes, throws, for example "HTTP 429".
            val code = conn.responseCode
            if (code != 200) {
                throw IOException("HTTP $code")
            }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            // Decoding throws if any required field is missing; only precipitation may be absent,
            // and it then defaults to null.
            val resp = json.decodeFromString<Response>(body)
            val c = resp.current
            // isDay is true only when is_day equals 1; fetchedAt is epoch seconds with a
            // millisecond fraction.
            WeatherInfo(
                temperature = c.temperature_2m,
                apparentTemperature = c.apparent_temperature,
                code = c.weather_code,
                windSpeed = c.wind_speed_10m,
                windDirection = c.wind_direction_10m,
                isDay = c.is_day == 1,
                fetchedAt = System.currentTimeMillis() / 1000.0,
                precipitation = c.precipitation,
            )
        } finally {
            // Runs even when the status check or decoding throws.
            conn.disconnect()
        }
    }

    @Serializable
    private data class Response(val current: Current) {
        @Serializable
        data class Current(
            val temperature_2m: Double,
            val apparent_temperature: Double,
            val weather_code: Int,
            val wind_speed_10m: Double,
            val wind_direction_10m: Double,
            val is_day: Int,
            val precipitation: Double? = null,
        )
    }

    companion object {
        /** 예보 서버 주소. 시스템 속성 [BASE_URL_PROPERTY]로 다른 서버(예: 이 기기의 대역 서버)를 가리킬 수 있다. */
        const val DEFAULT_BASE_URL = "https://api.open-meteo.com"
        const val BASE_URL_PROPERTY = "belrodex.weather.url"

        /**
         * ignoreUnknownKeys lets extra fields in the reply pass without decode errors.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
