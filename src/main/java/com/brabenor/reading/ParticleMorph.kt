package com.brabenor.reading

// A morph of the method particles from the source points to the selected shape, started at
// startTime on the particles' clock (seconds).
internal class ParticleMorph(val startTime: Double, val source: List<ProfileParticle>) {
    // 0 at the start and 1 once ParticleMorphSeconds have passed, eased at both ends.
    fun amount(time: Double): Double {
        val t = ((time - startTime) / ParticleMorphSeconds).coerceIn(0.0, 1.0)
        return t * t * (3 - 2 * t)
    }
}

private const val ParticleMorphSeconds = 1.4
