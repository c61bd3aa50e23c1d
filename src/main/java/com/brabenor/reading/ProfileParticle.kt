/*
 * A 3D point. interpolate blends linearly, so x going from 2 toward 6 at amount 0.25 gives 3.
 */
package com.brabenor.reading

internal data class ProfileParticle(val x: Double, val y: Double, val z: Double) {
    fun interpolate(other: ProfileParticle, amount: Double) = ProfileParticle(
        x + (other.x - x) * amount,
        y + (other.y - y) * amount,
        z + (other.z - z) * amount
    )
}
