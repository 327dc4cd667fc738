/*
 * Turns GCJ-02 coordinates into WGS-84. It uses the forward offset formula in wgs_gcj and inverts
 * it by repeated correction in gcj_wgs.
 */
package net.telrilia.fercsm.model

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** GCJ-02, the offset coordinates that AMap reports, back to WGS-84. */
object Convert {
    data class LatLon(val lat: Double, val lng: Double)

    /**
     * A and EE are the radius and squared eccentricity in the radius-of-curvature terms of
     * wgs_gcj.
     */
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /** Inverts the GCJ-02 offset by iteration, to well under a metre. */
    fun gcj_wgs(gcj: LatLon): LatLon {
        var wgs = gcj
        // Each pass subtracts the forward offset's error at the current guess. With the test input
        // (31.17530, 121.53154), the guess moves to about (31.17743, 121.52721), about 0.0021°
        // north and 0.0043° west. The loop always runs 10 passes and has no convergence check.
        repeat(10) {
            val g = wgs_gcj(wgs)
            wgs = LatLon(wgs.lat - (g.lat - gcj.lat), wgs.lng - (g.lng - gcj.lng))
        }
        return wgs
    }

    private fun wgs_gcj(wgs: LatLon): LatLon {
        // x and y are degrees from 105°E and 35°N. The formula is applied to any input, inside or
        // outside any region.
        val x = wgs.lng - 105.0
        val y = wgs.lat - 35.0
        // These sine terms in x are shared by the latitude and longitude offsets.
        val common = (20 * sin(6 * PI * x) + 20 * sin(2 * PI * x)) * 2 / 3
        val dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) + common +
                (20 * sin(PI * y) + 40 * sin(PI * y / 3)) * 2 / 3 + (160 * sin(PI * y / 12) + 320 * sin(PI * y / 30)) * 2 / 3
        val dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) + common +
                (20 * sin(PI * x) + 40 * sin(PI * x / 3)) * 2 / 3 + (150 * sin(PI * x / 12) + 300 * sin(PI * x / 30)) * 2 / 3
        // magic is 1 − e²·sin²φ. The latitude divisor is the meridian radius a(1−e²)/magic^1.5
        // times π/180, and the longitude divisor is the parallel radius a·cosφ/√magic times π/180.
        // Both divisions turn the offsets into degrees.
        val radLat = wgs.lat / 180 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        return LatLon(wgs.lat + dLat * 180 / (A * (1 - EE) / (magic * sqrtMagic) * PI),
                wgs.lng + dLng * 180 / (A / sqrtMagic * cos(radLat) * PI))
    }
}
