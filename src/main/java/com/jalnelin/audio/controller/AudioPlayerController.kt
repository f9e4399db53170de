/*
 * Fetches a playlist for a video key and, when it arrives, replaces the previous
 * MusicPlaybackController with a new one built from it. loadVideo tags the shared VtnMeta, and
 * fetchPlaylist adds the app key before handing both to PlaylistFetcher. The fetch callback uses
 * the paused, started and active flags to decide whether to start the new player. pause, resume
 * and stop set those flags and forward to the current player, so they also shape what happens when
 * a later fetch completes.
 */
package com.jalnelin.audio.controller

import com.jalnelin.core.util.AppLog
import com.jalnelin.core.util.NetworkUtils
import com.jalnelin.core.util.SdkError
import android.content.Context
import com.jalnelin.audio.controller.core.MusicPlaybackController
import com.jalnelin.audio.listener.PlayerUiController
import com.jalnelin.player.R
import com.jalnelin.player.playlist.PlayerParams
import com.jalnelin.player.playlist.PlaylistCallback
import com.jalnelin.player.playlist.PlaylistFetcher
import com.jalnelin.player.model.VideoItem
import com.jalnelin.utils.VtnMeta

class AudioPlayerController(mContext: Context) {
    private val tag = "VtnAudioPlayerController"

    private var paused: Boolean = false
    private var started: Boolean = false
    private var active: Boolean = true

    private var audioPlayer: MusicPlaybackController? = null
    private var appKey: String? = null

    val context: Context = mContext
    var audioListener: PlayerUiController? = null
    /**
     * setMeta swaps this object wholesale, and loadVideo writes into whichever instance is
     * current, so the caller's object is changed.
     */
    private var meta: VtnMeta = VtnMeta()

    fun setMeta(meta: VtnMeta) {
        this.meta = meta
    }

    fun loadVideo(videoKey: String) {
        // A new load may autoplay again; only a fetch still running at stop() is held back.
        active = true

        meta.meta("app_player_type", "VIDEOKEY")
        fetchPlaylist(videoKey, meta)
    }

    private fun fetchPlaylist(videoKey: String, meta: VtnMeta) {
        // With no network the load is dropped silently: no callback fires and the old player
        // stays.
        if (NetworkUtils.isNetworkAvailable(context)) {
            meta.meta("appKey", appKey)
            PlaylistFetcher(context, videoKey, meta, object : PlaylistCallback {
                override fun onPlaylistFetched(playlist: VideoItem) {
                    AppLog.info(tag, "Audio playlist fetched: " + playlist.playlistId)

                    // Each fetch pauses and lets go of the previous player before replacing it.
                    audioPlayer?.pausePlayback()
                    audioPlayer?.onStop()
                    audioPlayer = MusicPlaybackController(context, playlist, audioListener)
                    // The new player is started only while paused is true, which means after
                    // pause() and before resume(); otherwise it is created but left idle.
                    if (paused) {
                        audioPlayer?.onStart()
                        if (!started) {
                            // Without an explicit start, playback begins only on autoplay while still active
                            val params: PlayerParams = playlist.playerParams
                            if (!params.isAutoPlay || !active) {
                                return
                            }
                        }
                        audioPlayer?.startPlayback()
                    }
                }

                override fun onPlaylistError(error: SdkError) {
                    AppLog.error(tag, "onPlaylistError: " + error.errorMessage)
                }
            })
        }
    }

    fun setAppKey(JALNELIN_APP_KEY: String) {
        appKey = JALNELIN_APP_KEY

        // Logs only whether a key is set, showing asterisks for any non-empty key.
        AppLog.info(tag, "APP_KEY: " + (if (appKey.isNullOrEmpty()) "" else "****"))
        AppLog.info(tag, "JALNELIN SDK CODE NAME: " + context.getString(R.string.jalnelin_sdk_version_code))
    }

    fun pause() {
        paused = true
        audioPlayer?.onStart()
    }

    fun resume() {
        paused = false
        audioPlayer?.onStop()
    }

    fun stop() {
        started = false
        // Clearing both flags makes a fetch that completes later skip startPlayback, though it
        // still replaces the player.
        active = false
        audioPlayer?.pausePlayback()
    }
}
