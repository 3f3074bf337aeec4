/*
 * Wraps an AdVideoPlayer view from the hosting Activity, turning its integer event flags into a
 * play-state machine and three optional callbacks. start sets STATE_START and arms a
 * once-per-second watchdog. Flag 1 then moves START to PREPARE, flag 2 moves PREPARE to PLAY and
 * shows the view, and most other flags end in stopPlayback. Each event resets the watchdog, so it
 * force-stops only a player that has gone silent.
 */
package com.welrario.mediaad.mma

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.quanebex.ad.videoplayer.AdVideoPlayer
import com.welrario.mediaad.AdState
import java.util.Timer
import java.util.TimerTask

class MMAPlayer(var ctx: Context, playerId: Int) {
    enum class PlayState {
        STATE_NONE,
        STATE_START,
        STATE_PREPARE,
        STATE_PLAY,
        STATE_HIDE,
        STATE_STOP
    }

    var player_state: PlayState = PlayState.STATE_NONE

    var adStart: (() -> Unit)? = null
    var adHide: ((url: String?) -> Unit)? = null
    var adClose: ((state: AdState) -> Unit)? = null

    val adVideoPlayer: AdVideoPlayer

    var playDog = Timer()
    var watchDogTime = 0

    init {
        // ctx must be an Activity, or this cast throws during construction.
        adVideoPlayer = (ctx as Activity).findViewById(playerId)
        adVideoPlayer.setEventListener { flag -> onPlayEvent(flag) }
    }

    fun setSkipEnable(enable: Boolean) {
        adVideoPlayer.setPlayerSkipAble(enable)
    }

    fun setSkipMotify(motifyValue: Int) {
        adVideoPlayer.setPlayerSkipMotify(motifyValue)
    }

    fun setLandEnable(enable: Boolean) {
        adVideoPlayer.setPlayerClickAble(enable)
    }

    fun start(adid: String) {
        adVideoPlayer.start(adid)
        player_state = PlayState.STATE_START
        startPlayDog()
    }

    fun hidePlayer(click_url: String? = null) {
        player_state = PlayState.STATE_HIDE
        adVideoPlayer.setMute(true)
        adVideoPlayer.visibility = View.INVISIBLE
        adHide?.invoke(click_url)
    }

    /**
     * The watchdog is cancelled first so it cannot post another stop. hidePlayer runs before
     * STATE_STOP is set, so adHide fires with a null url before adClose.
     */
    fun stopPlayback(ad_state: AdState) {
        stopPlayDog()
        hidePlayer()
        player_state = PlayState.STATE_STOP
        adVideoPlayer.stop()
        adVideoPlayer.visibility = View.GONE
        adClose?.invoke(ad_state)
    }

    fun startPlayDog() {
        resetPlayDog()
        // A cancelled Timer cannot be rescheduled, so each start runs the watchdog on a new one.
        playDog.cancel()
        playDog = Timer()
        playDog.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // 每秒 +1
                watchDogTime++
                // 如果超过 25 秒，就结束播放
                if (watchDogTime > 25) {
                    // This runs on the timer thread, so the stop is posted to the main looper.
                    // With no events after start, the count reaches 26 on the tick at 26 seconds,
                    // and that tick posts the stop.
                    Handler(Looper.getMainLooper()).post {
                        stopPlayback(AdState.AdPlayerError)
                    }
                }
            }
        }, 1000, 1000)
    }

    fun resetPlayDog() {
        watchDogTime = 0
    }

    fun stopPlayDog() {
        playDog.cancel()
    }

    /**
     * Flags 10 and 11 are tested before flag > 2 so that they are not terminal. Flag 10, flag 0
     * and negative flags only reset the watchdog.
     */
    fun onPlayEvent(flag: Int) {
        resetPlayDog()
        when {
            // 事件 10 不处理
            flag == 10 -> {

            }
            flag == 11 -> hidePlayer()
            flag > 2 -> {
                stopPlayback(
                    when (flag) {
                        3 -> AdState.AdPlaySkip
                        4 -> AdState.AdPlayClick
                        8 -> AdState.AdPlayOverTime
                        6, 9 -> AdState.AdPlayerError
                        7 -> AdState.AdResourceError
                        5 -> AdState.AdPlayFinish
                        else -> AdState.AdPlayFinish
                    }
                )
            }
            (flag==2) -> {
                if (player_state == PlayState.STATE_PREPARE) {
                    player_state = PlayState.STATE_PLAY
                    adVideoPlayer.visibility = View.VISIBLE
                }
                // adStart fires on every flag 2, even when no state transition happened.
                adStart?.invoke()
            }
            (flag==1) -> {
                if (player_state == PlayState.STATE_START) {
                    player_state = PlayState.STATE_PREPARE
                }

            }
            else -> {

            }
        }
    }

    /**
     * Landing keys are checked before skip keys. Both return true for the down and the up event so
     * the host ignores the key, but only ACTION_UP hides the player, and a skip does not stop
     * playback.
     */
    fun dispatchKeyEvent(event: KeyEvent?) :Boolean {
        if (event != null) {
            val click_url: String? = adVideoPlayer.canUserLandWithKeyCode(event.keyCode)
            if (!TextUtils.isEmpty(click_url)) {
                if (event.action == KeyEvent.ACTION_UP) {
                    hidePlayer(click_url)
                    adVideoPlayer.parentDealClicked()
                }
                return true
            } else if (adVideoPlayer.canUserSkipWithKeyCode(event.keyCode)) {
                if (event.action == KeyEvent.ACTION_UP) {
                    hidePlayer(null)
                }
                return true
            }
        }
        return false
    }
}
