package com.brabenor.reading

/**
 * Only code in this file can build or read these dots.
 */
private data class SkillDot(
    val x: Float,
    val y: Float,
    val depth: Float,
    val waveX: Float,
    val waveDepth: Float,
    val noise: Float
)
