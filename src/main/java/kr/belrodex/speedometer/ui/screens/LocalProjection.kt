package kr.belrodex.speedometer.ui.screens

import com.google.android.gms.maps.model.LatLng
import kotlin.math.cos

private const val METERS_PER_DEGREE = 111_320.0

// Flat east/north offsets in metres from an origin, using ~111,320 m per degree
internal class LocalProjection(private val origin: LatLng) {
    /**
     * The cosine is fixed at the origin latitude, so east offsets lose accuracy far north or south
     * of it.
     */
    private val cosLat: Double = cos(Math.toRadians(origin.latitude))

    fun east(point: LatLng): Float =
        ((point.longitude - origin.longitude) * METERS_PER_DEGREE * cosLat).toFloat()

    fun north(point: LatLng): Float =
        ((point.latitude - origin.latitude) * METERS_PER_DEGREE).toFloat()
}
