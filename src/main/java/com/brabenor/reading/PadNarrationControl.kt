package com.brabenor.reading

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The narration texts of one interface language, in the order of narrationCopy's columns. */
data class PadNarrationCopy(
    val read: String,
    val pause: String,
    val resume: String,
    val stop: String,
    val unavailableTitle: String,
    val unavailableDetail: String,
    val dismiss: String,
)

/**
 * Reads chunks aloud in order over Android's TextToSpeech, with an installed offline voice of the
 * reading language only. Pausing stops the engine and keeps the chunk being spoken; resuming starts
 * again at that chunk. Without such a voice narration stops and reports itself unavailable.
 */
class PadNarrationControl(
    private val context: Context,
    private val chunks: List<String>,
    private val readingLocale: String,
    interfaceLanguage: String,
) {
    val copy = narrationCopy[interfaceLanguage] ?: narrationCopy.getValue("en")
    private val main = Handler(Looper.getMainLooper())
    private var engine: TextToSpeech? = null
    private var next = 0

    var playing by mutableStateOf(false)
        private set

    /** Started and neither stopped nor finished, so paused narration is still active. */
    var active by mutableStateOf(false)
        private set
    var unavailable by mutableStateOf(false)
        private set

    val canRead: Boolean get() = chunks.isNotEmpty()
    val isReading: Boolean get() = playing
    val canStop: Boolean get() = active
    val label: String get() = if (playing) copy.pause else if (active) copy.resume else copy.read

    fun onToggle() = toggle()

    fun toggle() {
        if (playing) {
            playing = false
            engine?.stop()
        } else if (canRead) {
            playing = true
            active = true
            val current = engine
            if (current != null) {
                speak(current)
            } else {
                lateinit var created: TextToSpeech
                created = TextToSpeech(context) { status -> main.post { ready(created, status) } }
                engine = created
            }
        }
    }

    fun stop() {
        engine?.stop()
        engine?.shutdown()
        engine = null
        next = 0
        playing = false
        active = false
    }

    fun dismissUnavailable() {
        unavailable = false
    }

    private fun ready(tts: TextToSpeech, status: Int) {
        // An engine stopped before it was ready is left alone.
        if (tts !== engine) return
        val voice = if (status == TextToSpeech.SUCCESS) padNarrationVoice(tts.voices.orEmpty(), readingLocale) else null
        if (voice == null) {
            stop()
            unavailable = true
            return
        }
        tts.voice = voice
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) = Unit

            override fun onDone(utteranceId: String) {
                main.post {
                    if (tts !== engine || !playing) return@post
                    next = utteranceId.toInt() + 1
                    if (next > chunks.lastIndex) {
                        next = 0
                        playing = false
                        active = false
                    }
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) {
                main.post {
                    if (tts !== engine) return@post
                    stop()
                    unavailable = true
                }
            }
        })
        if (playing) speak(tts)
    }

    private fun speak(tts: TextToSpeech) {
        for (index in next..chunks.lastIndex) {
            tts.speak(chunks[index], if (index == next) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, index.toString())
        }
    }
}
