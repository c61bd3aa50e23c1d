package com.brabenor.reading

/**
 * Built and read by the skill portal drawing in DiscoverCollections.kt.
 */
internal data class SkillDot(
    val x: Float,
    val y: Float,
    val depth: Float,
    val waveX: Float,
    val waveDepth: Float,
    val noise: Float
)
