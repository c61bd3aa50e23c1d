/*
 * Lazily builds five fixed particle point clouds and supplies localized titles plus two
 * composables that pass a JSON profile page into ProfileReadingChapters. The delegate fills every
 * shape in one loop over the indices, drawing from one shared random state, so the order of
 * nextRandom calls fixes every coordinate. The two sections differ only in title and the isMethod
 * flag.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONObject

private val particleBands = listOf(0.18f, 0.27f, 0.38f, 0.51f, 0.65f, 0.81f)

// Five point clouds of 576 particles each; the seeded random sequence is consumed in a fixed
// per-index order across all shapes, so the layout is the same on every run.
internal val particleShapesDelegate = lazy {
    val count = 576
    // The golden angle is about 2.4 radians; turning by it at each index spreads points evenly
    // around the sphere.
    val goldenAngle = PI * (3.0 - sqrt(5.0))
    val shellRatios = listOf(0.8, 0.55, 0.28)
    var state = 71031L

    fun nextRandom(): Double {
        // Long arithmetic wraps on overflow, so this is a fixed sequence; the low 31 bits give a
        // value from 0 to 1.
        state = state * 6364136223846793005L + 1442695040888963407L
        val bits = (((state ushr 33) xor state) and Int.MAX_VALUE.toLong()).toDouble() / Int.MAX_VALUE.toDouble()
        return bits.coerceIn(0.0, 1.0)
    }

    val shapes = MutableList(5) { ArrayList<ProfileParticle>(count) }
    for (index in 0 until count) {
        val radial = index * goldenAngle

        // The height y runs from 1 - 1/576 down to -1 + 1/576, and ring is the circle radius at
        // that height, so each point lies on the unit sphere.
        val y = 1.0 - (index + 0.5) * 2.0 / count
        val ring = sqrt(1.0 - y * y)
        shapes[0].add(ProfileParticle(cos(radial) * ring, y, sin(radial) * ring))

        val band = index % 12
        // The scale cycles through the shell ratios every 12 indices; index 12, for example, uses
        // 0.55. The value band / 4 picks which axis gets the random coordinate, and bits of band
        // set the signs of the other two, giving edges of nested cubes.
        val scale = shellRatios[(index / 12) % shellRatios.size]
        val high = (nextRandom() * 2.0 - 1.0) * scale
        val low = if (band % 2 == 0) -scale else scale
        val third = if (band % 4 < 2) -scale else scale
        when (band / 4) {
            0 -> shapes[1].add(ProfileParticle(high, low, third))
            1 -> shapes[1].add(ProfileParticle(low, high, third))
            else -> shapes[1].add(ProfileParticle(low, third, high))
        }

        // The value side (0, 1 or 2) places three ellipses centred near x = -0.54, 0 and 0.54.
        val side = index % 3
        val spread = 0.5 + nextRandom() * 0.045
        shapes[2].add(
            ProfileParticle(
                (side - 1) * 0.54 + cos(radial) * spread,
                (if (side == 1) -0.18 else 0.14) + sin(radial) * spread * 0.74,
                (side - 1) * 0.18 + sin(radial) * spread * 0.65
            )
        )

        val x = nextRandom() * 2.0 - 1.0
        val z = nextRandom() * 1.5 - 0.75
        shapes[3].add(ProfileParticle(x, 0.17 * z + sin(x * 4.8 + z * 3.0) * 0.38, z))

        val helixY = nextRandom() * 2.0 - 1.0
        // Odd indices add PI to the angle, which puts alternating points on two opposite strands.
        val angle = helixY * PI * 2.4 + (index % 2) * PI
        // Every seventh index gets a radius from 0 to 0.52 inside the helix. Other points stay
        // within 0.0175 of radius 0.52. Either branch calls nextRandom once.
        val base = if (index % 7 == 0) nextRandom() * 0.52 else (nextRandom() - 0.5) * 0.035 + 0.52
        shapes[4].add(ProfileParticle(cos(angle) * base, helixY, sin(angle) * base))
    }
    shapes
}

fun profileJourneyTitle(language: String): String = localized(
    language, "经历", "Experience", "経歴", "경력", "ประสบการณ์", "Kinh nghiệm", "Pengalaman"
)

fun profileMethodTitle(language: String): String = localized(
    language, "工作方式", "Approach", "仕事の進め方", "업무 방식", "แนวทางการทำงาน", "Phương pháp làm việc", "Cara kerja"
)

@Composable
fun ProfileJourneySection(
    page: JSONObject,
    language: String,
    motionEnabled: Boolean,
    listState: LazyListState
) {
    ProfileReadingChapters(
        profile = page,
        sectionLabel = profileJourneyTitle(language),
        isMethod = false,
        motionEnabled = motionEnabled,
        state = listState
    )
}

@Composable
fun ProfileMethodSection(
    page: JSONObject,
    language: String,
    motionEnabled: Boolean,
    listState: LazyListState
) {
    // Identical to the journey section except for the method title and isMethod = true.
    ProfileReadingChapters(
        profile = page,
        sectionLabel = profileMethodTitle(language),
        isMethod = true,
        motionEnabled = motionEnabled,
        state = listState
    )
}
