package com.obdera.assistant.uitls

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Plays a question's audio (a URL or a file path) and reports start and end through
 * OnAudioStatusUpdateListener. Only one sound plays at a time.
 */
class AudioRecorderUtils {

    private var listener: OnAudioStatusUpdateListener? = null
    private var player: MediaPlayer? = null

    fun setOnAudioStatusUpdateListener(listener: OnAudioStatusUpdateListener) {
        this.listener = listener
    }

    fun startPlayMusic(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        stopPlayMusic()
        try {
            player = MediaPlayer()
            player?.apply {
                setDataSource(context, Uri.parse(url))
                setOnPreparedListener {
                    it.start()
                    listener?.onStartPlay()
                }
                setOnCompletionListener { stopPlayMusic() }
                setOnErrorListener { _, _, _ ->
                    stopPlayMusic()
                    true
                }
                prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            stopPlayMusic()
        }
    }

    fun stopPlayMusic() {
        val p = player ?: return
        player = null
        try {
            if (p.isPlaying) p.stop()
        } catch (e: IllegalStateException) {
        }
        p.release()
        listener?.onFinishPlay()
    }

    interface OnAudioStatusUpdateListener {
        /** Recording stopped; filePath is the recorded file. */
        fun onStop(filePath: String?)

        /** Recording level (dB) and elapsed time (ms). */
        fun onUpdate(db: Double, time: Long)

        fun onFinishPlay()

        fun onStartPlay()
    }
}
